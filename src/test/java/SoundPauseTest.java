/*
 * Checks the sound item and the pause menu on one emulated phone. Music state is read from
 * AudioPlayer's private playing field, and the settings are checked again through a fresh
 * GameSettings that reads the stored values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundPauseTest {
    static GameScreen game;

    @BeforeClass
    public static void startPhone() throws Exception {
        game = Phone.start();
    }

    private static boolean musicPlaying() throws Exception {
        Field field = AudioPlayer.class.getDeclaredField("playing");
        field.setAccessible(true);
        return field.getBoolean(game.audio);
    }

    @Test
    public void soundItemSavesTheSettingAndStopsOrStartsTheMusic() throws Exception {
        boolean on = game.settings.soundOn;
        assertEquals(on, musicPlaying());
        for (int i = 0; i < 2; i++) {
            // Item 6 toggles sound; two passes bring it back to where it was.
            Phone.menu(6);
            on = !on;
            assertEquals(on, game.settings.soundOn);
            assertEquals(on, new GameSettings().soundOn);
            assertEquals(on, musicPlaying());
        }
    }

    @Test
    public void pauseHoldsTheTimeAndContinueReturnsToTheSameBoard() throws Exception {
        Phone.newGame("Pia");
        // 5 leaves the intro, then the right soft key pauses.
        Phone.press(Canvas.KEY_NUM5, GameScreen.SOFT_RIGHT);
        assertEquals(GameScreen.PAUSE, game.state);
        int time = game.timeLeft;
        int[] board = (int[]) game.board.clone();
        // The game loop keeps ticking during the sleep, but the clock runs only in PLAY.
        Thread.sleep(300);
        assertEquals(time, game.timeLeft);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(GameScreen.PLAY, game.state);
        assertArrayEquals(board, game.board);
        // Pauses again, moves down twice to the back-to-menu item and chooses it.
        Phone.press(GameScreen.SOFT_RIGHT, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(GameScreen.MENU, game.state);
    }

    @Test
    public void soundItemStillWorksWhenTheSettingsCannotBeStored() throws Exception {
        Phone.withoutStorage(() -> {
            // With no store, the settings read as sound on.
            assertEquals(true, new GameSettings().soundOn);
            for (int i = 0; i < 2; i++) {
                Phone.menu(6);
                assertEquals(game.settings.soundOn, musicPlaying());
            }
        });
    }
}
