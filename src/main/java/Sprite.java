import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Спрайт, перемещаемый по игровому экрану.
 *
 */
public final class Sprite {
    /**
     * Ссылка на игровой экран, для которого предназначен спрайт.
     */
    private GameScreen owner;

    /**
     * Изображение спрайта.
     */
    private Image      image;

    /**
     * Ширина и высота спрайта.
     */
    private int        width, height;

    /**
     * Координаты спрайта на экране.
     */
    private int        x, y;

    /**
     * Конструктор спрайта.
     *
     * @param gameScreen Ссыдка на класс-владелец.
     * @param image      Изображение спрайта.
     */
    public Sprite(GameScreen gameScreen, Image image) {
        this.owner = gameScreen;
        setImage(image);
        centerOnScreen();
    }

    /**
     * Поместить спай в центр игрового экрана.
     * Установить значения полей x и y.
     */
    private void centerOnScreen() {
        // Centres within a 240x320 area offset by the owner's origin; a 40x20 image at origin 0,0
        // lands at 100,150.
        this.x = this.owner.originX + ((240 - this.width) / 2);
        this.y = this.owner.originY + ((320 - this.height) / 2);
    }

    /**
     * Меняет изображение спрайта и запоминает его размеры.
     *
     * @param image Изображение спрайта.
     */
    public final   void setImage(Image image) {
        this.image = image;
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
    }

    /**
     * Получить текущую коородинату x спрайта на игровом экране.
     *
     * @return Возвращает координату x спрайта.
     */
    public final   int getX() {
        // Reported coordinates are offset from the drawn position by 3 and 1 pixels.
        return (this.x + 3);
    }

    public final   int getY() {
        return (this.y + 1);
    }

    /**
     * Сдвигает спрайт на заданные в dx, dy, смещения координат спрайта
     * по осям x, y.
     *
     * @param dx Смещение по оси x.
     * @param dy Смещение по оси y.
     */
    public final   void move(int dx, int dy) {
        int maxX, maxY;

        // Largest top-left position that keeps the whole image inside the 240x320 area.
        maxX = this.owner.originX + (240 - this.width);
        maxY = this.owner.originY + (320 - this.height);

        this.x += dx;
        this.y += dy;
        // Проыерка на наличие спрайта в границах экрана.
        if (this.x < this.owner.originX) this.x = this.owner.originX;
        if (this.x > maxX) this.x = maxX;
        if (this.y < this.owner.originY) this.y = this.owner.originY;
        if (this.y > maxY) this.y = maxY;
    }
    
    /**
     * Нарисовать спрайт в заданном контексте.
     *
     * @param g Контекст устройтва текущего отображения.
     */
    public final   void draw(Graphics g) {
        g.drawImage(this.image, this.x, this.y, Graphics.LEFT | Graphics.TOP);
    }
}
