/*
 * Runs the game against a local HTTP score server on a free port and drives the compete and Global
 * Score pages with keys, taps and commands. Each test gets a new server and a new phone. compete
 * and globalScores wait for the text to change from "Sending..." or "Loading..." before reading
 * it, so the checks don't depend on network timing. The last test counts dark pixels where the
 * canvas draws its key labels.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The compete and Global Score pages, with the score server's stand-in on this machine. */
public class GlobalScoresTest
{
    HttpServer server;
    Phone phone;

    @Before
    public void start() throws Exception
    {
        // Port 0 lets the system pick a free port, and the phone's JAD is then pointed at it.
        server = ScoreServer.start(0);
        phone = new Phone(server.getAddress().getPort());
    }

    @After
    public void close() throws Exception
    {
        phone.close();
        // The phone closes first. stop(0) does not wait for open exchanges.
        server.stop(0);
    }

    private void command(String screen, String command) throws Exception
    {
        // The command goes straight to the display, as a soft key choice would. settle then waits
        // for it and for any screen change it causes.
        phone.display().commandAction((Command)phone.get(screen + "." + command), (Displayable)phone.get(screen));
        phone.settle();
    }

    /**
     * Submits the score given under a name from the compete page, goes back, and returns the
     * answer that was shown.
     */
    private String compete(int score, String name) throws Exception
    {
        // Setting the state and score directly lets '*' open the compete page without playing a
        // round.
        phone.set("canvas.state", "wannacompete");
        phone.set("game.score", score);
        phone.press('*');
        assertSame(phone.get("competeScreen"), phone.current());
        ((TextField)phone.get("competeScreen.nameField")).setString(name);
        command("competeScreen", "submitCommand");
        StringItem result = (StringItem)phone.get("competeScreen.resultItem");
        // result is the StringItem that run writes into, so its text changes when the answer
        // arrives.
        phone.waitFor("the answer", () -> !result.getText().equals("Sending..."));
        command("competeScreen", "backCommand");
        return result.getText();
    }

    /** Opens the Global Score page from the menu, and returns the list shown. */
    private String globalScores() throws Exception
    {
        // Row 4 with FIRE sets the "HOF" state, and the tap in the lower-left corner opens the
        // Global Score page.
        phone.set("canvas.menuIndex", 4);
        phone.press(Phone.FIRE);
        assertEquals("HOF", phone.get("canvas.state"));
        phone.tap(20, 630);
        assertSame(phone.get("hallOfFameScreen"), phone.current());
        StringItem list = (StringItem)phone.get("hallOfFameScreen.listItem");
        phone.waitFor("the list", () -> !list.getText().equals("Loading..."));
        return list.getText();
    }

    @Test
    public void competeSendsTheScoreAndShowsTheRankThatTheServerAnswers() throws Exception
    {
        phone.startGame();
        phone.loseGame(0);
        phone.press(Phone.SOFT_RIGHT);
        assertEquals("wannacompete", phone.get("canvas.state"));
        // The score is changed after the loss but before the tap builds the page.
        phone.set("game.score", 300);
        phone.tap(20, 630);
        // The name field is still empty, so Submit shows the error alert, which times out back to
        // the page.
        command("competeScreen", "submitCommand");
        assertTrue(phone.current() instanceof Alert);
        phone.waitFor("the compete screen again", () -> phone.current() == phone.get("competeScreen"));
        command("competeScreen", "backCommand");
        assertEquals("menu", phone.get("canvas.state"));
        assertSame(phone.get("canvas"), phone.current());

        // The server starts each test empty, so ann's 300 ranks 1, and bob's 900 then beats it and
        // also ranks 1.
        assertEquals("Your global rank: 1", compete(300, "ann"));
        assertEquals("Your global rank: 1", compete(900, "bob"));
        phone.set("canvas.state", "wannacompete");
        // '#' in the "wannacompete" state returns to the menu without opening the page.
        phone.press('#');
        assertEquals("menu", phone.get("canvas.state"));
    }

    @Test
    public void globalScoreListsTheSubmissionsHighestFirst() throws Exception
    {
        assertEquals("Your global rank: 1", compete(200, "ann"));
        // cy's 100 is below ann's 200, so it ranks 2. bob's 700 then leads, and the list shows
        // each name, two spaces and the score.
        assertEquals("Your global rank: 2", compete(100, "cy"));
        assertEquals("Your global rank: 1", compete(700, "bob"));
        assertEquals("bob  700\nann  200\ncy  100\n", globalScores());
        command("hallOfFameScreen", "backCommand");
        assertEquals("menu", phone.get("canvas.state"));
        assertSame(phone.get("canvas"), phone.current());
    }

    @Test
    public void bothScreensSayWhenTheServerCannotBeReached() throws Exception
    {
        // With the server stopped before any request, both requests fail and both pages show their
        // error text.
        server.stop(0);
        assertEquals("The score server can't be reached.", compete(100, "ann"));
        assertEquals("The score server can't be reached.", globalScores());
    }

    @Test
    public void competeAndGlobalScorePagesDrawTheirKeysInTheirCorners() throws Exception
    {
        phone.set("canvas.state", "wannacompete");
        phone.frames(2);
        // More than 300 dark pixels across the middle band show the question is drawn.
        assertTrue(phone.ink(0, 220, 360, 370) > 300);
        // Yes(*) starts at x 5; No(#) starts at x 330.
        assertEquals(0, phone.ink(0, 625, 5, 640));
        // An empty strip left of x 5 and ink just after it mark where Yes starts. The empty strip
        // 300 to 330 does the same for No.
        assertTrue(phone.ink(5, 625, 40, 640) > 20);
        assertTrue(phone.ink(330, 625, 360, 640) > 20);
        assertEquals(0, phone.ink(300, 625, 330, 640));
        phone.set("canvas.state", "HOF");
        phone.frames(2);
        // Back(#) is centred on x 335.
        assertTrue(phone.ink(310, 625, 335, 640) > 10);
        // Ink on both sides of x 335 shows that the label straddles it.
        assertTrue(phone.ink(335, 625, 360, 640) > 10);
    }
}
