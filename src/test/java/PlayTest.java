/*
 * Plays real levels on one emulated phone, starting each from a new game and setting faces on the
 * board by hand so the outcome is fixed. Places 114 to 117 are the top layer's first row. 114 and
 * 117 are free at the row's ends, while 115 and 116 are blocked whenever both of their neighbours
 * hold tiles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    static GameScreen game;

    @BeforeClass
    public static void startPhone() throws Exception {
        game = Phone.start();
    }

    /** Each test begins at the main menu. */
    @Before
    public void backToMenu() {
        // Set directly because a previous test may have left the game mid-play.
        game.state = GameScreen.MENU;
        game.menuIndex = 0;
    }

    /** A new game at play, with the top layer's first row (places 114 to 117) set to faces. */
    private static void play(int... faces) throws Exception {
        Phone.newGame("Pat");
        // 5 leaves the intro.
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(GameScreen.PLAY, game.state);
        for (int i = 0; i < faces.length; i++) game.board[114 + i] = faces[i];
    }

    @Test
    public void newGameWithEmptyNameStartsLevelOneUnderTheDefault() throws Exception {
        game.score = 99;
        Phone.newGame("");
        assertEquals("Игрок", game.nameForm.getPlayerName());
        assertTrue(Phone.current() == game);
        assertEquals(GameScreen.INTRO, game.state);
        assertEquals(1, game.level);
        assertEquals(0, game.score);
        assertEquals(300000, game.timeLeft);
        Phone.press(GameScreen.SOFT_LEFT);
        assertEquals(GameScreen.PLAY, game.state);
    }

    @Test
    public void heldKeyMovesTheCursorUntilReleased() throws Exception {
        play();
        int x = game.cursor.getX();
        game.keyPressed(Canvas.KEY_NUM6);
        game.tick(50);
        // The press moves the cursor 4 pixels and the tick 4 more; the game loop may add more,
        // hence at least.
        assertTrue(game.cursor.getX() >= x + 8);
        game.keyReleased(Canvas.KEY_NUM6);
        x = game.cursor.getX();
        // Gives the game loop time to tick; with held cleared, the cursor must not move.
        Thread.sleep(200);
        assertEquals(x, game.cursor.getX());
    }

    @Test
    public void matchingFreePairIsRemovedAndScored() throws Exception {
        play(0, 1, 1, 0);
        Phone.pick(114);
        // Picking the selected tile again unselects it.
        Phone.pick(114);
        assertEquals("the selected tile is unselected", -1, game.selected);
        Phone.pick(114);
        Phone.pick(117);
        assertEquals(-1, game.board[114]);
        assertEquals(-1, game.board[117]);
        // One pair at level 1 is worth 10.
        assertEquals(10, game.score);
        game.paint(Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void tileThatIsNotFreeIsRefused() throws Exception {
        play(0, 1, 2, 0);
        Phone.pick(114);
        // 115 has tiles on both sides, so it is refused and 114 stays selected.
        Phone.pick(115);
        assertTrue("the message shows", game.messageTime > 0);
        assertEquals(114, game.selected);
        assertEquals(1, game.board[115]);
    }

    @Test
    public void groupFacesMatchEachOtherButNotTheOtherGroup() throws Exception {
        // 18 and 22 are in different groups of four, so picking 117 only moves the selection; 21
        // and 19 share a group.
        play(GameScreen.GROUP, 1, 1, GameScreen.GROUP + 4);
        Phone.pick(114);
        Phone.pick(117);
        assertEquals("a flower and a season do not match", 117, game.selected);
        game.board[114] = GameScreen.GROUP + 3;
        game.board[117] = GameScreen.GROUP + 1;
        Phone.pick(114);
        Phone.pick(117);
        assertEquals(-1, game.board[114]);
        assertEquals(-1, game.board[117]);
    }

    @Test
    public void clearedLevelAddsTimeSavesLevelAndGoesOn() throws Exception {
        play();
        Arrays.fill(game.board, -1);
        game.board[114] = 3;
        game.board[117] = 3;
        Phone.pick(114);
        Phone.pick(117);
        assertEquals(GameScreen.LEVEL_DONE, game.state);
        // The bonus uses timeLeft after the removal, which stops changing once the level is done.
        assertEquals(10 + game.timeLeft / 1000, game.score);
        assertEquals(1, new GameSettings().level);
        int score = game.score;
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(GameScreen.INTRO, game.state);
        assertEquals(2, game.level);
        // Level 2 gets 270 s and keeps the score.
        assertEquals(270000, game.timeLeft);
        assertEquals(score, game.score);
    }

    @Test
    public void timeOutAndNoMoreMatchesEndTheGame() throws Exception {
        play();
        synchronized (game) {
            game.timeLeft = 1;
            game.tick(1);
        }
        assertEquals(GameScreen.GAME_OVER, game.state);
        assertEquals(13, game.reason);
        Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertEquals(GameScreen.MENU, game.state);

        play();
        Arrays.fill(game.board, -1);
        game.board[114] = 0;
        game.board[117] = 0;
        // Two lone tiles at the bottom layer's corners are free but do not match, so removing the
        // pair leaves no move.
        game.board[0] = 2;
        game.board[7] = 3;
        Phone.pick(114);
        Phone.pick(117);
        assertEquals(GameScreen.GAME_OVER, game.state);
        assertEquals(10, game.reason);
    }

    @Test
    public void continueStartsAfterTheSavedLevel() {
        game.settings.level = 10;
        game.settings.save();
        game.score = 99;
        Phone.menu(0);
        assertEquals(GameScreen.INTRO, game.state);
        assertEquals(11, game.level);
        assertEquals(0, game.score);
        // Level 11 would get 300 - 300 = 0 s, which is raised to 60.
        assertEquals("never under 60 seconds", 60000, game.timeLeft);
    }
}
