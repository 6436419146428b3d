import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts the real MIDlet in MicroEmulator, as the phone does, and presses its keys.
 */
final class Phone {
    static StackMatchMIDlet midlet;
    static GameScreen game;

    /**
     * Starts the emulator on a 240x320 device with in-memory storage. It then waits up to 5 s (100
     * x 50 ms) for the menu, which covers the 2 s splash.
     */
    static GameScreen start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "240", "320", "StackMatchMIDlet", "--propertiesjad", "target/stackmatch.jad"});
        midlet = (StackMatchMIDlet) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 100 && (game == null || game.state != GameScreen.MENU); i++) {
            Thread.sleep(50);
            game = (GameScreen) Display.getDisplay(midlet).getCurrent();
        }
        return game;
    }

    static void press(int... keys) {
        for (int key : keys) {
            // Both handlers lock the game, so each runs whole even while the game thread ticks.
            // Releasing at once means no held movement.
            game.keyPressed(key);
            game.keyReleased(key);
        }
    }

    /** The screen the phone shows, once a change of screen has taken effect. */
    static Displayable current() throws InterruptedException {
        // A change of screen takes effect later, so 200 ms is allowed for it.
        Thread.sleep(200);
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Chooses the main menu's item at index with 2, 8 and 5. */
    static void menu(int index) {
        while (game.menuIndex != 0) press(Canvas.KEY_NUM2);
        // Needs the main menu to be on screen.
        for (int i = 0; i < index; i++) press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
    }

    /** New game: the name typed into the form, then the form's command (OK) as the phone fires it. */
    static void newGame(String name) throws InterruptedException {
        menu(1);
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(name);
        DisplayAccess phone = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The form's first command is taken to be OK.
        CommandUI ok = (CommandUI) phone.getCurrentUI().getCommandsUI().elementAt(0);
        phone.commandAction(ok.getCommand(), form);
    }

    /** Points the cursor at place p and presses 5. */
    static void pick(int p) {
        // Aims at a point 8 px inside the tile's top-left corner, in screen coordinates. Where an
        // upper-layer tile also covers that point, the upper one is picked.
        game.cursor.move(game.originX + game.tileX(p) + 8 - game.cursor.getX(),
                game.originY + game.tileY(p) + 8 - game.cursor.getY());
        press(Canvas.KEY_NUM5);
    }

    /** The rows of the table that a new HighScores reads from the record store. */
    static String storedTable() throws Exception {
        // The table is only read here and never drawn, so no font is passed.
        HighScores scores = new HighScores(game.nameForm, 240, 320, null);
        Field field = HighScores.class.getDeclaredField("entries");
        field.setAccessible(true);
        StringBuffer rows = new StringBuffer();
        // entries is private, so it is read by reflection. Rows come out as name=score;.
        Vector entries = (Vector) field.get(scores);
        for (int i = 0; i < entries.size(); i++) {
            HighScoreEntry entry = (HighScoreEntry) entries.elementAt(i);
            rows.append(entry.name).append('=').append(entry.score).append(';');
        }
        return rows.toString();
    }

    /** Runs steps while no record store can be opened, then gives the phone its storage back. */
    static void withoutStorage(Steps steps) throws Exception {
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager storage = phone.getRecordStoreManager();
        // Every open fails, as on a phone with no storage.
        phone.setRecordStoreManager(new MemoryRecordStoreManager() {
            public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                throw new RecordStoreNotFoundException(name);
            }
        });
        try {
            steps.run();
        } finally {
            // Restored even when the steps fail, so later tests get their storage back.
            phone.setRecordStoreManager(storage);
        }
    }

    interface Steps {
        void run() throws Exception;
    }
}
