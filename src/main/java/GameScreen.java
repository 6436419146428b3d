/*
 * Runs a tile-matching game on a 240x320 play area centred on the phone's screen. A thread started
 * by start runs run, which builds the settings, score table, audio and cursor behind the splash,
 * then calls tick about every 50 ms and repaints. Key events go through action and keyPressed,
 * which switch on state, and paint draws whichever screen state names. tick, keyPressed,
 * keyReleased, paint and nameEntered are synchronized on this object, so the board, score, time
 * and state they share change under one lock. The board is one flat array of layered places, dealt
 * by startLevel and emptied pair by pair in select.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Игровой экран: заставка, меню, уровни, рекорды, пауза и информационные экраны.
 *
 */
public final class GameScreen extends Canvas implements Runnable {
    /**
     * Состояния экрана.
     */
    static final int SPLASH = 0, MENU = 1, INTRO = 2, PLAY = 3, LEVEL_DONE = 4, GAME_OVER = 5,
            SCORES = 6, PAUSE = 7, CONTROLS = 8, ABOUT = 9;

    /**
     * Коды левой и правой софт-клавиш.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Places of the board: LAYERS layers of ROWS x COLS; layer l holds columns l..COLS-1-l and
     * rows l..ROWS-1-l, so a place p lies on the place p - PLACES.
     */
    static final int COLS = 8, ROWS = 6, LAYERS = 3, PLACES = COLS * ROWS;

    /**
     * Размеры плитки, сдвиг каждого следующего слоя и положение нижнего слоя.
     */
    static final int TILE_W = 28, TILE_H = 36, SHIFT = 4, BOARD_X = 8, BOARD_Y = 62;

    /**
     * Faces 0..GROUP-1 come four times each; the faces from GROUP on come once each and form
     * groups of four (flowers and seasons) whose faces all match each other.
     */
    static final int GROUP = 18, FACES = 26;

    /**
     * Координаты левого верхнего угла игровой области 240x320 на экране.
     */
    public int originX, originY;

    private StackMatchMIDlet midlet;
    private Display display;
    /**
     * Set by start and cleared by stop on other threads; volatile so the loop in run sees the
     * change and ends.
     */
    private volatile boolean running;
    private Random random = new Random();
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Read on the game thread and drawn on the splash; paint leaves the line out while it is null.
     */
    private String vendor;

    GameSettings settings;
    NameEntryForm nameForm;
    HighScores highScores;
    AudioPlayer audio;
    /**
     * Its position is in screen coordinates, so callers subtract originX and originY before asking
     * tileAt.
     */
    Sprite cursor;
    private Image cursorFree, cursorBlocked;
    /**
     * Rebuilt by startLevel for each level; tick and paint use it only in PLAY, after a level has
     * started.
     */
    private ProgressBar timeBar;

    /**
     * One of the screen constants. Most changes go through show, which also resets menuIndex, but
     * leaving the intro, continuing from pause, LEVEL_DONE and GAME_OVER set it directly.
     */
    int state = SPLASH;
    int menuIndex;
    int level, score;
    /**
     * Оставшееся время уровня в миллисекундах.
     */
    int timeLeft;
    /**
     * Лицо плитки на каждом месте или -1, если место пусто.
     */
    int[] board = new int[LAYERS * PLACES];
    /**
     * Place of the tile picked first for a pair, or -1 when none is picked.
     */
    int selected = -1;
    /**
     * Строка причины конца игры и время показа сообщения о несвободной плитке.
     */
    int reason, messageTime;
    /**
     * Удерживаемое направление курсора или 0.
     */
    private int held;

    public GameScreen(StackMatchMIDlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        setFullScreenMode(true);
        // The origin is set here from the current size, since paint and the cursor checks need it
        // before any later size change is reported.
        sizeChanged(getWidth(), getHeight());
    }

    protected void sizeChanged(int w, int h) {
        // A 176x208 screen, for example, gives originX (176 - 240) / 2 = -32 and originY -56, so
        // the area is drawn partly off screen.
        originX = (w - 240) / 2;
        originY = (h - 320) / 2;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
        // audio stays null until run has built it, so a stop before that only ends the loop.
        if (audio != null) {
            audio.release();
        }
    }

    /**
     * The splash stays while the parts are made and for about two seconds; then the menu shows
     * and the loop moves the game on and repaints.
     */
    public void run() {
        // last first holds the moment the splash may end, two seconds from now; after the sleep it
        // serves as the start of the first tick.
        long last = System.currentTimeMillis() + 2000;
        vendor = midlet.getAppProperty("MIDlet-Vendor");
        // Shows the splash at once while the parts below are still being made; in SPLASH, paint
        // reads only vendor and strings.
        repaint();
        settings = new GameSettings();
        nameForm = new NameEntryForm(display, this);
        highScores = new HighScores(nameForm, 240, 320, font);
        audio = new AudioPlayer();
        cursorFree = StackMatchMIDlet.loadImage("cursor");
        cursorBlocked = StackMatchMIDlet.loadImage("cursor_blocked");
        cursor = new Sprite(this, cursorFree);
        // Sleeps for what is left of the two seconds; if building took longer, the wait falls to
        // sleep's 1 ms floor.
        sleep(last - System.currentTimeMillis());
        playMusic();
        show(MENU);
        while (running) {
            long now = System.currentTimeMillis();
            // The real elapsed time is passed, so the clock keeps pace even when a pass takes
            // longer than the 50 ms sleep.
            tick((int) (now - last));
            last = now;
            repaint();
            sleep(50);
        }
    }

    private void sleep(long ms) {
        try {
            // Math.max keeps the wait at least 1 ms, so a negative remainder never reaches
            // Thread.sleep, which rejects negative values.
            Thread.sleep(Math.max(ms, 1));
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Moves the game on by ms milliseconds: the held cursor moves and the time runs only in play.
     */
    synchronized void tick(int ms) {
        // Counts down on every screen; select sets it to 1500, so the banner lasts about one and a
        // half seconds, after which the value only goes further negative.
        messageTime -= ms;
        if (state != PLAY) return;
        // Repeats the held direction once per tick, 4 pixels each time; held 0 moves nothing.
        moveCursor(held);
        timeLeft -= ms;
        // Whole seconds rounded up: 1500 ms shows 2, 1 ms shows 1 and 0 shows 0.
        timeBar.setValue((timeLeft + 999) / 1000);
        // 13 is the string id shown as the reason on the game over screen.
        if (timeLeft <= 0) gameOver(13);
    }

    private void moveCursor(int action) {
        cursor.move(action == LEFT ? -4 : action == RIGHT ? 4 : 0,
                action == UP ? -4 : action == DOWN ? 4 : 0);
    }

    private void show(int newState) {
        state = newState;
        // Each new screen starts its menu highlight at the first item.
        menuIndex = 0;
        repaint();
    }

    /**
     * Пункты меню текущего экрана как номера строк.
     */
    private int[] menuItems() {
        // The pause menu: continue, the sound item whose label follows soundOn, and back to the
        // menu; choose acts on these ids.
        if (state == PAUSE) return new int[] {37, settings.soundOn ? 34 : 33, 30};
        // Eight items, indexes 0 to 7; index 6 is the sound item and index 7, id 6, exits.
        return new int[] {0, 1, StringTable.PLAYERS_ITEM_STRING_ID, 3, 4, 5, settings.soundOn ? 32 : 31, 6};
    }

    /**
     * Digits count as the directions and fire; the soft keys stay their own codes.
     */
    private int action(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2: return UP;
            case KEY_NUM8: return DOWN;
            case KEY_NUM4: return LEFT;
            case KEY_NUM6: return RIGHT;
            case KEY_NUM5: return FIRE;
            // Soft key codes are returned unchanged so keyPressed can compare them with SOFT_LEFT
            // and SOFT_RIGHT.
            case SOFT_LEFT: case SOFT_RIGHT: return keyCode;
            // Other keys go through the device's game action mapping, which gives 0 for keys with
            // no game action.
            default: return getGameAction(keyCode);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int action = action(keyCode);
        switch (state) {
            case MENU:
            case PAUSE:
                int count = menuItems().length;
                // Wraps both ways, with count added first so the left operand stays non-negative:
                // with 8 items, UP from 0 gives (0 + 7) % 8 = 7, and DOWN from 7 gives 0.
                if (action == UP) menuIndex = (menuIndex + count - 1) % count;
                else if (action == DOWN) menuIndex = (menuIndex + 1) % count;
                else if (action == FIRE) choose(menuItems()[menuIndex]);
                break;
            case INTRO:
                // The clock runs only in PLAY, so the level's time starts once the intro is left.
                if (action == FIRE || action == SOFT_LEFT) state = PLAY;
                break;
            case PLAY:
                if (action == FIRE) select();
                else if (action == SOFT_RIGHT) show(PAUSE);
                else if (action != 0) {
                    // Any other action is kept as held, so tick repeats the move until keyReleased
                    // clears it.
                    held = action;
                    moveCursor(action);
                }
                break;
            case LEVEL_DONE:
                // The next level keeps the score; only choose and nameEntered reset it.
                if (action == FIRE) startLevel(level + 1);
                break;
            case GAME_OVER:
                if (action == FIRE) show(SCORES);
                break;
            case SCORES:
            case CONTROLS:
            case ABOUT:
                if (action == FIRE || action == SOFT_RIGHT) show(MENU);
                break;
        }
        repaint();
    }

    protected synchronized void keyReleased(int keyCode) {
        // Any release clears held, whichever key was pressed.
        held = 0;
    }

    /**
     * Выполнить пункт меню с номером строки id.
     */
    private void choose(int id) {
        switch (id) {
            case 0:
                score = 0;
                // settings.level is the last level cleared, saved by select, so continuing starts
                // at the one after it.
                startLevel(settings.level + 1);
                break;
            // The form calls nameEntered once the name is read, and that starts level 1.
            case 1: display.setCurrent(nameForm); break;
            case StringTable.PLAYERS_ITEM_STRING_ID: show(SCORES); break;
            case 3: show(CONTROLS); break;
            case 4: AlertHelper.show(display); break;
            case 5: show(ABOUT); break;
            case 6: midlet.exitApp(); break;
            // Returns to play without show, leaving the board and timeLeft as they were at the
            // pause.
            case 37: state = PLAY; break;
            case 30: show(MENU); break;
            // Every id not listed above, that is the sound items 31 to 34, toggles sound, saves
            // it, and starts or stops the music.
            default:
                settings.soundOn = !settings.soundOn;
                settings.save();
                if (settings.soundOn) playMusic();
                else audio.stop();
        }
    }

    private void playMusic() {
        if (settings.soundOn) {
            audio.play("/music.mid");
            audio.start(true);
        }
    }

    /**
     * Called by NameEntryForm once the name is read: a new game from level 1.
     */
    public synchronized void nameEntered() {
        // Synchronized like the key handlers, since it changes the board and state that the game
        // thread reads.
        score = 0;
        startLevel(1);
    }

    /**
     * Deals the level's board at random and shows its intro; the time is 300 seconds at level 1,
     * 30 fewer for each level after, never under 60.
     */
    private void startLevel(int n) {
        // 80 cards: faces 0 to 17 four times each (72) plus faces 18 to 25 once each (8).
        int[] deck = new int[4 * GROUP + FACES - GROUP];
        int count = 0;
        for (int face = 0; face < FACES; face++) {
            for (int k = face < GROUP ? 4 : 1; k > 0; k--) deck[count++] = face;
        }
        for (int p = 0; p < board.length; p++) {
            // Place p splits as l * PLACES + r * COLS + c; for 114 that is layer 2, row 2, column
            // 2.
            int l = p / PLACES, r = p / COLS % ROWS, c = p % COLS;
            board[p] = -1;
            // Only places inside the layer's footprint get a tile: 48 on layer 0, 24 on layer 1
            // and 8 on layer 2, 80 in all, so the deck is used up exactly.
            if (c >= l && c < COLS - l && r >= l && r < ROWS - l) {
                int i = random.nextInt(count);
                board[p] = deck[i];
                // The drawn card is replaced by the last one and count shrinks, so each card is
                // dealt once.
                deck[i] = deck[--count];
            }
        }
        level = n;
        selected = -1;
        // Level 1 gets 300 s, level 2 gets 270 and level 9 gets 60; from level 10 on, 300 - 30 *
        // (n - 1) falls to 30 or less and the floor of 60 holds.
        int seconds = Math.max(60, 300 - 30 * (n - 1));
        timeLeft = seconds * 1000;
        // A new bar for each level, given the level's seconds, the unit that tick feeds it in.
        timeBar = new ProgressBar(140, 5, 94, 8, 255, 255, 255, 0, 192, 0, seconds);
        show(INTRO);
    }

    int tileX(int p) {
        // Each higher layer is drawn 4 pixels left of the one below; place 114 sits at x = 8 + 2 *
        // 28 - 2 * 4 = 56.
        return BOARD_X + p % COLS * TILE_W - p / PLACES * SHIFT;
    }

    int tileY(int p) {
        // Likewise 4 pixels up per layer; place 114 sits at y = 62 + 2 * 36 - 2 * 4 = 126.
        return BOARD_Y + p / COLS % ROWS * TILE_H - p / PLACES * SHIFT;
    }

    /**
     * Верхняя плитка под точкой игровой области или -1.
     */
    int tileAt(int x, int y) {
        // Scans from the highest place down, so where a higher layer's tile overlaps a lower one,
        // the higher tile is found first.
        for (int p = board.length - 1; p >= 0; p--) {
            if (board[p] >= 0 && x >= tileX(p) && x < tileX(p) + TILE_W
                    && y >= tileY(p) && y < tileY(p) + TILE_H) return p;
        }
        return -1;
    }

    /**
     * A tile is free when no tile lies on it and its left or right place is empty.
     */
    boolean isFree(int p) {
        int c = p % COLS;
        // p + PLACES is the place directly above, and the top layer has none. Columns 0 and COLS-1
        // count as open sides. Places outside a layer's footprint stay -1, so 114's left neighbour
        // 113 is always empty.
        return (p + PLACES >= board.length || board[p + PLACES] < 0)
                && (c == 0 || board[p - 1] < 0 || c == COLS - 1 || board[p + 1] < 0);
    }

    static boolean matches(int a, int b) {
        // Faces from GROUP on match within their group of four: 21 and 19 both give group 0, while
        // 18 and 22 give groups 0 and 1.
        return a == b || (a >= GROUP && b >= GROUP && (a - GROUP) / 4 == (b - GROUP) / 4);
    }

    private boolean hasMoves() {
        // Tries every pair of filled, free places, 144 * 143 / 2 = 10296 pairs at most; select
        // calls it only after removing a pair.
        for (int p = 0; p < board.length; p++) {
            for (int q = p + 1; q < board.length; q++) {
                if (board[p] >= 0 && board[q] >= 0 && isFree(p) && isFree(q)
                        && matches(board[p], board[q])) return true;
            }
        }
        return false;
    }

    /**
     * 5 over a tile: selects, unselects, or removes a matching pair.
     */
    private void select() {
        // The cursor is in screen coordinates and tileAt works in play area coordinates.
        int p = tileAt(cursor.getX() - originX, cursor.getY() - originY);
        if (p < 0) return;
        if (!isFree(p)) {
            // A blocked tile keeps the current selection and only starts the 1500 ms banner that
            // tick counts down.
            messageTime = 1500;
        } else if (p == selected) {
            selected = -1;
        } else if (selected >= 0 && matches(board[p], board[selected])) {
            board[p] = -1;
            board[selected] = -1;
            selected = -1;
            // Each pair is worth 10 points times the level.
            score += 10 * level;
            int left = 0;
            for (int q = 0; q < board.length; q++) {
                if (board[q] >= 0) left++;
            }
            if (left == 0) {
                // Whole seconds left are added as a bonus; 123456 ms adds 123.
                score += timeLeft / 1000;
                // The cleared level is saved so the menu's continue item starts after it.
                settings.level = level;
                settings.save();
                state = LEVEL_DONE;
            } else if (!hasMoves()) {
                // Tiles remain but no free pair matches, so the game ends with reason string 10.
                gameOver(10);
            }
        } else {
            // A free tile that does not match the selection replaces it.
            selected = p;
        }
    }

    private void gameOver(int reasonId) {
        reason = reasonId;
        state = GAME_OVER;
        // The score goes to the table and is saved at once, whichever way the game ended.
        highScores.submitScore(score);
        highScores.saveRecords();
    }

    private void center(Graphics g, String s, int y) {
        // x 120 is the middle of the 240 pixel wide area.
        g.drawString(s, 120, y, Graphics.TOP | Graphics.HCENTER);
    }

    private void softKeys(Graphics g, int leftId, int rightId) {
        g.setColor(0xFFFFFF);
        // A negative id leaves that side blank.
        if (leftId >= 0) g.drawString(StringTable.getString(leftId), 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        if (rightId >= 0) g.drawString(StringTable.getString(rightId), 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected synchronized void paint(Graphics g) {
        g.setColor(0x000040);
        // Clears the whole screen before translating, including the border outside the play area.
        g.fillRect(0, 0, getWidth(), getHeight());
        // From here on, everything is drawn in play area coordinates.
        g.translate(originX, originY);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        int h = font.getHeight() + 6;
        switch (state) {
            case SPLASH:
                if (vendor != null) center(g, vendor, 110);
                center(g, StringTable.getString(8), 110 + h);
                center(g, StringTable.getString(7), 200);
                break;
            case MENU:
            case PAUSE:
                int[] items = menuItems();
                // Centres the list vertically; with 8 items and a line height of 20, it starts at
                // (320 - 160) / 2 = 80.
                int y = (320 - items.length * h) / 2;
                if (state == PAUSE) center(g, StringTable.getString(29), y - 2 * h);
                for (int i = 0; i < items.length; i++) {
                    if (i == menuIndex) {
                        g.setColor(0x3060C0);
                        g.fillRect(10, y + i * h - 3, 220, h);
                        g.setColor(0xFFFFFF);
                    }
                    center(g, StringTable.getString(items[i]), y + i * h);
                }
                break;
            case INTRO:
                center(g, StringTable.getString(9) + " " + level, 120);
                center(g, StringTable.getString(14), 120 + 2 * h);
                softKeys(g, 36, -1);
                break;
            case PLAY:
                g.drawString(StringTable.getString(9) + " " + level, 2, 2, Graphics.TOP | Graphics.LEFT);
                g.drawString(Integer.toString(score), 134, 2, Graphics.TOP | Graphics.RIGHT);
                timeBar.paint(g);
                // Ascending order draws lower layers first, so upper tiles cover them.
                for (int p = 0; p < board.length; p++) {
                    if (board[p] >= 0) paintTile(g, p);
                }
                softKeys(g, -1, 23);
                if (messageTime > 0) {
                    g.setColor(0x800000);
                    g.fillRect(0, 140, 240, h);
                    g.setColor(0xFFFFFF);
                    center(g, StringTable.getString(28), 143);
                }
                break;
            case LEVEL_DONE:
            case GAME_OVER:
                // On game over, reason is itself the string id: 13 for time out and 10 for no
                // moves.
                center(g, StringTable.getString(state == LEVEL_DONE ? 12 : reason), 100);
                if (state == GAME_OVER) center(g, StringTable.getString(11), 100 + h);
                center(g, StringTable.getString(27) + ": " + score, 100 + 3 * h);
                break;
            case SCORES:
                highScores.draw(g);
                softKeys(g, -1, 35);
                break;
            case CONTROLS:
                paintControls(g, h);
                break;
            case ABOUT:
                center(g, StringTable.getString(5), 40);
                center(g, midlet.getAppProperty("MIDlet-Name"), 40 + 2 * h);
                center(g, midlet.getAppProperty("MIDlet-Version"), 40 + 3 * h);
                center(g, midlet.getAppProperty("MIDlet-Vendor"), 40 + 4 * h);
                softKeys(g, -1, 35);
                break;
        }
        // Undoes the translation, since the cursor is drawn in screen coordinates.
        g.translate(-originX, -originY);
        if (state == PLAY) {
            int p = tileAt(cursor.getX() - originX, cursor.getY() - originY);
            // The blocked image shows only over a tile that is not free.
            cursor.setImage(p < 0 || isFree(p) ? cursorFree : cursorBlocked);
            cursor.draw(g);
        }
    }

    /**
     * A tile: a face-coloured short label, its group letter and number.
     */
    private void paintTile(Graphics g, int p) {
        int x = tileX(p), y = tileY(p), face = board[p];
        // Faces 0 to 17 fall into suits 0 to 2 of six numbers each; 18 to 21 are suit 3 and 22 to
        // 25 are suit 4, with four numbers each. Face 20 gives suit 3, number 3, label F3; face 13
        // gives suit 2, number 2, label C2.
        int suit = face < GROUP ? face / 6 : 3 + (face - GROUP) / 4;
        int number = face < GROUP ? face % 6 + 1 : (face - GROUP) % 4 + 1;
        // The selected tile gets a yellow fill.
        g.setColor(p == selected ? 0xFFE060 : 0xF0E8D0);
        g.fillRect(x, y, TILE_W - 1, TILE_H - 1);
        g.setColor(0x604020);
        g.drawRect(x, y, TILE_W - 2, TILE_H - 2);
        g.setColor(new int[] {0xC00000, 0x008000, 0x0000C0, 0xC000C0, 0x008080}[suit]);
        g.drawString("ABCFS".charAt(suit) + "" + number, x + TILE_W / 2, y + (TILE_H - font.getHeight()) / 2,
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Таблица управления: клавиша и действие; правая софт-клавиша нарисована значком.
     */
    private void paintControls(Graphics g, int h) {
        center(g, StringTable.getString(15), 20);
        g.drawString(StringTable.getString(16), 4, 20 + 2 * h, Graphics.TOP | Graphics.LEFT);
        g.drawString(StringTable.getString(17), 70, 20 + 2 * h, Graphics.TOP | Graphics.LEFT);
        // The digits that action maps to up, down, left, right and fire, in row order.
        String keys = "28465";
        for (int i = 0; i < 6; i++) {
            int y = 20 + (i + 3) * h;
            // Rows 0 to 4 show a digit; row 5 draws a rounded box in its place for the right soft
            // key.
            if (i < 5) g.drawString(keys.substring(i, i + 1), 24, y, Graphics.TOP | Graphics.LEFT);
            else g.fillRoundRect(16, y + 2, 24, h - 10, 6, 6);
            // Row i takes its text from string 18 + i, that is strings 18 to 23.
            g.drawString(StringTable.getString(18 + i), 70, y, Graphics.TOP | Graphics.LEFT);
        }
        softKeys(g, -1, 35);
    }
}
