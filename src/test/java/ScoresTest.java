/*
 * Checks the scores flow: losing a round with loseGame, acting on the game-over panel, filling or
 * cancelling the name entry form, and reading the HighScores static fields names, scores and
 * bestScore. Tables are seeded through the class's private static save, reached by reflection.
 * Calling close then start checks that saved values are read back after a restart.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** The game over panel, name entry, the top-score table and the best score. */
public class ScoresTest extends GameTest
{
    /** Stores a top-score table through the game's own save, as name entry does. */
    private void store(String names[], int scores[]) throws Exception
    {
        // save is private, so setAccessible is needed. invoke gets null as its target because the
        // method is static.
        Method save = phone.staticOf("HighScores").getDeclaredMethod("save", String[].class, int[].class);
        save.setAccessible(true);
        save.invoke(null, names, scores);
    }

    private Object highScores(String field) throws Exception
    {
        return Phone.get(phone.staticOf("HighScores"), field);
    }

    private void command(String form, String command) throws Exception
    {
        // Fires the command as the display would, with the form as its source, then settles before
        // the caller checks state.
        phone.display().commandAction((Command)phone.get(form + "." + command), (Displayable)phone.get(form));
        phone.settle();
    }

    @Test
    public void playAgainKeepsANewBestAndStartsANewRoundWhileThePanelSlidesOut() throws Exception
    {
        phone.startGame();
        phone.set("game.comboCount", 25);
        phone.loseGame(500);
        assertEquals(40, phone.get("game.playerWidth"));
        // Setting animStep to 2 before Play Again lets the test see it reset to 0.
        phone.set("game.animStep", (byte)2);
        phone.press(Phone.SOFT_LEFT);
        // SOFT_LEFT plays again. 500 becomes bestScore, the score resets, the player returns to
        // (167, 307), and gameOverPhase 1 slides the panel out to x 360 while the new round
        // already has blocks.
        assertEquals(500, highScores("bestScore"));
        assertEquals(0, phone.get("game.score"));
        assertEquals(167, phone.get("game.playerX"));
        assertEquals(307, phone.get("game.playerY"));
        assertEquals((byte)0, phone.get("game.animStep"));
        assertEquals(1, phone.get("game.gameOverPhase"));
        assertEquals(true, phone.get("game.gameOverShown"));
        phone.waitFor("the panel to slide out", () -> !(Boolean)phone.get("game.gameOverShown"));
        assertEquals(360, phone.get("game.gameOverX"));
        assertFalse(((java.util.Vector<?>)phone.get("game.blocks")).isEmpty());

        phone.loseGame(200);
        // '*' also plays again, and 200 leaves bestScore at 500. The tap at (40, 630) does the
        // same, and 800 replaces the best.
        phone.press('*');
        assertEquals(500, highScores("bestScore"));
        phone.loseGame(800);
        phone.tap(40, 630);
        assertEquals(800, highScores("bestScore"));
        assertEquals(0, phone.get("game.score"));
    }

    @Test
    public void submitGoesToNameEntryOnlyForAScoreThatBeatsOneOfTheFive() throws Exception
    {
        // A score of 500 only ties the fifth entry, so '#' goes to wannacompete instead of name
        // entry and sets gameEnded to 1.
        store(new String[] {"a", "b", "c", "d", "e", "f"}, new int[] {900, 800, 700, 600, 500, 0});
        phone.startGame();
        phone.loseGame(500);
        phone.press('#');
        assertSame(phone.get("canvas"), phone.current());
        assertEquals("wannacompete", phone.get("canvas.state"));
        assertEquals(1, phone.get("game.gameEnded"));

        phone.press('#');
        phone.press(Phone.FIRE);
        phone.loseGame(501);
        // 501 beats 500, so this tap opens name entry.
        phone.tap(330, 630);
        assertSame(phone.get("nameEntryForm"), phone.current());
    }

    @Test
    public void nameEntryNeedsANameThenStoresItInOrderAndCancelStoresNothing() throws Exception
    {
        store(new String[] {"a", "b", "c", "d", "e", "f"}, new int[] {900, 800, 700, 600, 500, 0});
        phone.startGame();
        phone.loseGame(650);
        phone.press(Phone.SOFT_RIGHT);
        // OK with an empty name shows an Alert, after which the form returns.
        command("nameEntryForm", "okCommand");
        assertTrue(phone.current() instanceof Alert);
        assertEquals("Please enter your name.", ((Alert)phone.current()).getString());
        phone.waitFor("the form again", () -> phone.current() == phone.get("nameEntryForm"));

        Object form = phone.get("nameEntryForm");
        ((javax.microedition.lcdui.TextField)phone.get("nameEntryForm.nameField")).setString("ann");
        command("nameEntryForm", "okCommand");
        assertSame(phone.get("canvas"), phone.current());
        assertEquals("wannacompete", phone.get("canvas.state"));
        // 650 lands between 700 and 600. ann takes index 3, d moves to 4, and 500 shifts into the
        // sixth slot of scores.
        assertEquals(Arrays.asList("a", "b", "c", "ann", "d"), Arrays.asList((String[])highScores("names")).subList(0, 5));
        assertArrayEquals(new int[] {900, 800, 700, 650, 600, 500}, (int[])highScores("scores"));

        phone.press('#');
        phone.press(Phone.FIRE);
        phone.loseGame(750);
        phone.press(Phone.SOFT_RIGHT);
        // Each submit builds a new form rather than reusing the earlier one.
        assertNotSame(form, phone.get("nameEntryForm"));
        command("nameEntryForm", "cancelCommand");
        assertEquals("wannacompete", phone.get("canvas.state"));
        // After cancelling, this navigation leaves the scores unchanged, so 750 was not stored.
        phone.press('#');
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.frames(2);
        assertArrayEquals(new int[] {900, 800, 700, 650, 600, 500}, (int[])highScores("scores"));
    }

    @Test
    public void topScoreListsTheFiveBestHighestFirstAcrossRestarts() throws Exception
    {
        // The entries are saved out of order and come back after the restart sorted highest first.
        // The 10 stays in scores but is not drawn.
        store(new String[] {"low", "top", "mid", "d", "e", "cut"}, new int[] {100, 900, 500, 50, 40, 10});
        phone.close();
        phone.start();
        phone.press(Phone.FIRE);
        phone.tap(180, 380);
        assertEquals("topscore", phone.get("canvas.state"));
        phone.frames(2);
        assertEquals(Arrays.asList("top", "mid", "low", "d", "e"), Arrays.asList((String[])highScores("names")).subList(0, 5));
        assertArrayEquals(new int[] {900, 500, 100, 50, 40, 10}, (int[])highScores("scores"));
        // Each of the five rows, 20 px apart from y 260, must have ink, and the band for a sixth
        // row has none.
        for(int row = 0; row < 5; row++)
            assertTrue(phone.ink(100, 260 + row * 20, 260, 275 + row * 20) > 10);
        assertEquals(0, phone.ink(100, 360, 260, 380));
        phone.press('#');
        assertEquals("menu", phone.get("canvas.state"));
        // The tap at (180, 380) opens the table again, and the tap at (340, 630) returns to the
        // menu.
        phone.tap(180, 380);
        phone.tap(340, 630);
        assertEquals("menu", phone.get("canvas.state"));
    }

    @Test
    public void bestScoreIsDrawnInPlayAndKeptAcrossRestarts() throws Exception
    {
        phone.startGame();
        phone.loseGame(1200);
        phone.press(Phone.SOFT_LEFT);
        phone.close();
        phone.start();
        assertEquals(1200, highScores("bestScore"));
        phone.startGame();
        phone.frames(2);
        // Counts pixels of one colour in the strip from x 70 to 119 and y 15 to 29. More than 20
        // shows the best score is drawn after the restart.
        int light = 0;
        for(int x = 70; x < 120; x++)
            for(int y = 15; y < 30; y++)
                if(phone.pixel(x, y) == 0xffffe1)
                    light++;
        assertTrue(light > 20);
    }
}
