import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * Утилитный класс для показа предупреждения.
 *
 */
public final class AlertHelper {
    /**
     * Текст предупреждения.
     */
    private static String message = StringTable.getString(38);

    /**
     * Конструктор утилитного класса.
     */
    private AlertHelper() {
    }
    
    /**
     * Показать предупреждение.
     *
     * @param display Устройство отображения.
     */
    public static void show(Display display) {
        // The message text is read once when the class loads; the title is read on every call.
        Alert alert;

        alert = new Alert(StringTable.getString(4));
        // The alert stays until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        alert.setString(message);
        display.setCurrent(alert);
    }
}
