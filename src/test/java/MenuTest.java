/*
 * Drives the main menu on one emulated phone: how the highlight wraps, the controls and about
 * screens, and the how-to-play alert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    static GameScreen game;

    @BeforeClass
    public static void startPhone() throws Exception {
        game = Phone.start();
    }

    @Test
    public void splashLeadsToMenuWhereKeysMoveTheHighlight() {
        assertEquals(GameScreen.MENU, game.state);
        while (game.menuIndex != 0) Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8);
        assertEquals(2, game.menuIndex);
        // From 2, UP and two presses of 2 go to 1, then 0, then wrap to 7.
        Phone.press(game.getKeyCode(Canvas.UP), Canvas.KEY_NUM2, Canvas.KEY_NUM2);
        assertEquals("the highlight wraps to Выход", 7, game.menuIndex);
        Phone.press(game.getKeyCode(Canvas.DOWN));
        assertEquals(0, game.menuIndex);
    }

    @Test
    public void controlsAndAboutReturnToMenu() {
        Image screen = Image.createImage(240, 320);
        // Item 3 opens the controls screen; painting it runs paintControls.
        Phone.menu(3);
        assertEquals(GameScreen.CONTROLS, game.state);
        game.paint(screen.getGraphics());
        Phone.press(GameScreen.SOFT_RIGHT);
        assertEquals(GameScreen.MENU, game.state);
        Phone.menu(5);
        assertEquals(GameScreen.ABOUT, game.state);
        game.paint(screen.getGraphics());
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(GameScreen.MENU, game.state);
    }

    @Test
    public void howToPlayAlertIsDismissedBackToMenu() throws Exception {
        Phone.menu(4);
        Alert alert = (Alert) Phone.current();
        assertEquals(StringTable.getString(4), alert.getTitle());
        // Fires the alert's dismiss command as the phone would, which should bring back the game
        // canvas.
        MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
        assertTrue(Phone.current() == game);
        assertEquals(GameScreen.MENU, game.state);
    }
}
