/*
 * Checks the score table end to end on one emulated phone. Games are ended by force, then the
 * table is read back from the record store through a fresh HighScores. The tests share the stored
 * table, so each one sees the rows that earlier ones left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoresTest {
    static GameScreen game;

    @BeforeClass
    public static void startPhone() throws Exception {
        game = Phone.start();
    }

    /** Plays a new game under name until its time runs out with score, then back to the menu. */
    private static void endGame(String name, int score) throws Exception {
        Phone.newGame(name);
        // 5 leaves the intro, so tick acts on PLAY.
        Phone.press(Canvas.KEY_NUM5);
        // Held on the game's lock so the game loop's tick cannot run between these steps; tick(1)
        // takes timeLeft from 0 to -1, ending the game and submitting the score.
        synchronized (game) {
            game.score = score;
            game.timeLeft = 0;
            game.tick(1);
        }
        assertEquals(GameScreen.GAME_OVER, game.state);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(GameScreen.SCORES, game.state);
        // Draws the table once so its painting runs.
        game.paint(Image.createImage(240, 320).getGraphics());
        Phone.press(GameScreen.SOFT_RIGHT);
        assertEquals(GameScreen.MENU, game.state);
    }

    @Test
    public void finishedGameLandsInTheStoredTableShownFromTheMenu() throws Exception {
        endGame("Ann", 5000);
        assertTrue(Phone.storedTable().contains("Ann=5000;"));
        Phone.menu(2);
        assertEquals(GameScreen.SCORES, game.state);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(GameScreen.MENU, game.state);
    }

    @Test
    public void scoreBelowTheLastRowLeavesTheTable() throws Exception {
        String table = Phone.storedTable();
        endGame("Bob", 100);
        assertEquals(table, Phone.storedTable());
    }

    @Test
    public void sameNameKeepsOneRowWithItsHighestScore() throws Exception {
        endGame("Cid", 6000);
        endGame("Cid", 9000);
        endGame("Cid", 7000);
        String table = Phone.storedTable();
        // Three games under one name leave only the best score, 9000.
        assertTrue(table.contains("Cid=9000;"));
        assertFalse(table.contains("Cid=6000;"));
        assertFalse(table.contains("Cid=7000;"));
    }

    @Test
    public void storageThatCannotBeOpenedGivesTheBuiltInTableAndAGameStillEnds() throws Exception {
        Phone.withoutStorage(() -> {
            // With no store, the table falls back to its built-in rows, six of them.
            assertEquals(6, Phone.storedTable().split(";").length);
            endGame("Dan", 9500);
        });
    }
}
