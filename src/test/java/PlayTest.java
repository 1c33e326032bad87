/*
 * Drives the game through the GameTest phone helper: it presses keys, taps or holds the screen,
 * runs frames, then reads game and canvas fields by dotted name and samples pixels. Several tests
 * first empty the blocks vector and set maxBlockCount to 0 so no block interferes with the player.
 * Others place a block on the player with blockOnPlayer. Stages that take an unknown number of
 * frames are awaited with waitFor rather than counted.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The game text, play, levels, pause and the in-game submenu. */
public class PlayTest extends GameTest
{
    @Test
    public void startGameShowsTheGameTextAndATapStartsPlay() throws Exception
    {
        // From launch, two FIRE presses reach the gametext state.
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        assertEquals("gametext", phone.get("canvas.state"));
        phone.frames(2);
        // The lower band must show more than 300 units of ink, so the text is drawn before the
        // tap.
        assertTrue(phone.ink(0, 230, 360, 360) > 300);
        phone.tap(180, 100);
        // A single tap makes the game the current displayable and sets started to 1.
        assertSame(phone.get("game"), phone.current());
        assertEquals(1, phone.get("game.started"));
        phone.frames(2);
        assertEquals(0x1e2846, phone.pixel(100, 100));
    }

    @Test
    public void playerMovesWhileAKeyOrTouchIsHeldAndStaysInsideTheFrame() throws Exception
    {
        phone.startGame();
        synchronized(phone)
        {
            // Both changes are made while holding the phone's monitor, so any code that also locks
            // on the phone sees them together.
            phone.set("game.maxBlockCount", 0);
            ((Vector<?>)phone.get("game.blocks")).clear();
        }
        int x = (Integer)phone.get("game.playerX");
        phone.hold(Phone.LEFT, 3);
        int left = (Integer)phone.get("game.playerX");
        assertTrue(left < x);
        // Position stays fixed for two frames after the release, so movement lasts only while a
        // key is held.
        phone.frames(2);
        assertEquals(left, phone.get("game.playerX"));
        assertEquals((byte)4, phone.get("game.direction"));

        // Forty frames of LEFT would pass the edge, but playerX stops at 10.
        phone.hold(Phone.LEFT, 40);
        assertEquals(10, phone.get("game.playerX"));
        assertEquals(0xf0c800, phone.pixel(12, 315));

        int y = (Integer)phone.get("game.playerY");
        // A press below the player's centre, held for three frames, moves it down and records
        // direction 8.
        phone.display().pointerPressed(30, 630);
        phone.frames(3);
        phone.display().pointerReleased(30, 630);
        phone.settle();
        assertEquals((byte)8, phone.get("game.direction"));
        int down = (Integer)phone.get("game.playerY");
        assertTrue(down > y);
        phone.frames(2);
        assertEquals(down, phone.get("game.playerY"));
    }

    @Test
    public void touchPicksTheLongerAxisFromThePlayersCentre() throws Exception
    {
        phone.startGame();
        synchronized(phone)
        {
            phone.set("game.maxBlockCount", 0);
            ((Vector<?>)phone.get("game.blocks")).clear();
        }
        // With the player at (167, 307) its centre is (180, 320); a tap on a diagonal is ignored.
        assertEquals((byte)4, touch(100, 300));
        // Each case compares the horizontal and vertical distances from (180, 320). Here dx is 10
        // and dy is -120, so the vertical axis wins and the result is up, 2.
        assertEquals((byte)2, touch(190, 200));
        assertEquals((byte)6, touch(300, 330));
        assertEquals((byte)8, touch(170, 500));
        // dx 20 and dy 20 tie, so pendingDirection is -1.
        assertEquals((byte)-1, touch(200, 340));
    }

    private Object touch(int x, int y) throws Exception
    {
        // The player is put back at the same spot each call, so a tap that moved it does not shift
        // the next centre.
        phone.set("game.playerX", 167);
        phone.set("game.playerY", 307);
        phone.display().pointerPressed(x, y);
        phone.settle();
        // The value is read while the touch is still held, before the release.
        Object direction = phone.get("game.pendingDirection");
        phone.display().pointerReleased(x, y);
        phone.settle();
        return direction;
    }

    @Test
    public void eatingAGreenBlockScoresReplacesItAndTurnsThePlayerToIt() throws Exception
    {
        phone.startGame();
        Object block;
        synchronized(phone)
        {
            block = phone.blockOnPlayer(0);
            // The block is moved 10 px to the player's right, so the eat turns the player to
            // direction 6.
            Phone.set(block, "x", (Integer)phone.get("game.playerX") + 10);
        }
        phone.frames(2);
        assertEquals(100, phone.get("game.score"));
        Vector<?> blocks = (Vector<?>)phone.get("game.blocks");
        // The eaten block is replaced, so the count stays 1. The width stays at its starting 26.
        assertEquals(1, blocks.size());
        assertFalse(blocks.contains(block));
        assertEquals((byte)6, phone.get("game.direction"));
        assertEquals(26, phone.get("game.playerWidth"));
    }

    @Test
    public void playerGrowsAtTwelveAndAtTwentyFiveEaten() throws Exception
    {
        phone.startGame();
        // Setting comboCount alone changes nothing. The next eat takes it to 12 and grows the
        // width by 7, from 26 to 33.
        phone.set("game.comboCount", 11);
        phone.frames(2);
        assertEquals(26, phone.get("game.playerWidth"));
        phone.blockOnPlayer(0);
        phone.frames(2);
        assertEquals(33, phone.get("game.playerWidth"));
        // Likewise, 24 plus one eat reaches 25: the width goes from 33 to 40 and sizeLevel becomes
        // 2.
        phone.set("game.comboCount", 24);
        phone.frames(2);
        assertEquals(33, phone.get("game.playerWidth"));
        phone.blockOnPlayer(0);
        phone.frames(2);
        assertEquals(40, phone.get("game.playerWidth"));
        assertEquals(2, phone.get("game.sizeLevel"));
    }

    @Test
    public void aRedBlockAttacksThenTheOthersLeaveAndTheGameOverPanelSlidesIn() throws Exception
    {
        phone.startGame();
        Object red;
        synchronized(phone)
        {
            red = phone.blockOnPlayer(1);
            phone.set("game.maxBlockCount", 4);
        }
        // gameOver and blockHit are already set when the attack starts. attackFrame then reaches
        // 1, and after the attack playerY is -100.
        phone.waitFor("the attack", () -> (Boolean)Phone.get(red, "attacking"));
        assertEquals(true, phone.get("game.gameOver"));
        assertEquals(true, phone.get("game.blockHit"));
        phone.waitFor("the second attack frame", () -> (Byte)phone.get("game.attackFrame") == 1);
        phone.waitFor("the attack's end", () -> !(Boolean)Phone.get(red, "attacking"));
        assertEquals(-100, phone.get("game.playerY"));
        phone.waitFor("the blocks to leave", () -> ((Vector<?>)phone.get("game.blocks")).isEmpty());
        phone.frames(2);
        assertEquals(true, phone.get("game.gameOverShown"));
        // Once the panel is shown, gameOverX is already below 360 and is awaited until it reaches
        // 0.
        int x = (Integer)phone.get("game.gameOverX");
        assertTrue(x < 360);
        phone.waitFor("the panel in place", () -> (Integer)phone.get("game.gameOverX") == 0);
        assertEquals(0xbee1ff, phone.pixel(30, 290));
    }

    @Test
    public void every1600FramesTheNextBlocksAreFasterAndMore() throws Exception
    {
        phone.startGame();
        synchronized(phone)
        {
            phone.set("game.playerY", -100);
            // 1599 puts the next frame on the 1600 boundary.
            phone.set("game.frameCount", 1599);
            phone.set("game.maxBlockCount", 1);
            ((Vector<?>)phone.get("game.blocks")).setSize(1);
        }
        phone.frames(2);
        // Crossing the boundary only sets levelUpPending; blockSpeed stays 1 until new blocks
        // arrive.
        assertEquals(true, phone.get("game.levelUpPending"));
        assertEquals(1, phone.get("game.blockSpeed"));
        phone.set("game.maxBlockCount", 2);
        // The wait starts with maxBlockCount 2 and ends at 4 blocks. By then blockSpeed is 2,
        // maxBlockCount is 4 and the pending flag is cleared.
        phone.waitFor("more blocks", () -> ((Vector<?>)phone.get("game.blocks")).size() == 4);
        assertEquals(2, phone.get("game.blockSpeed"));
        assertEquals(4, phone.get("game.maxBlockCount"));
        assertEquals(false, phone.get("game.levelUpPending"));
        Object first = ((Vector<?>)phone.get("game.blocks")).elementAt(1);
        assertTrue((Byte)Phone.get(first, "speed") >= 5);
    }

    @Test
    public void rightSoftKeyOrHashPausesAndResumes() throws Exception
    {
        phone.startGame();
        phone.press(Phone.SOFT_RIGHT);
        phone.frames(2);
        // SOFT_RIGHT pauses: frameCount holds over three frames and the sound player is not
        // STARTED. Pressing '#' resumes.
        int frame = (Integer)phone.get("game.frameCount");
        phone.frames(3);
        assertEquals(frame, phone.get("game.frameCount"));
        assertEquals(0x350000, phone.pixel(10, 315));
        assertNotEquals(javax.microedition.media.Player.STARTED, ((javax.microedition.media.Player)phone.get("soundPlayer")).getState());
        phone.press('#');
        phone.frames(3);
        assertTrue((Integer)phone.get("game.frameCount") > frame);
        assertEquals(false, phone.get("game.paused"));
    }

    @Test
    public void submenuContinuesStartsANewGameOrGoesToTheMenuWhereContinueReturns() throws Exception
    {
        phone.startGame();
        phone.set("game.score", 700);
        // SOFT_LEFT opens the submenu on the canvas, and FIRE on it returns to the same game with
        // the score kept.
        phone.press(Phone.SOFT_LEFT);
        assertEquals("submenu", phone.get("canvas.state"));
        assertSame(phone.get("canvas"), phone.current());
        phone.press(Phone.FIRE);
        assertSame(phone.get("game"), phone.current());
        assertEquals(700, phone.get("game.score"));

        // '*' also opens the submenu. The tap at (180, 290) starts a new game with score 0.
        phone.press('*');
        phone.tap(180, 290);
        assertSame(phone.get("game"), phone.current());
        assertEquals(0, phone.get("game.score"));

        phone.set("game.score", 300);
        phone.press('*');
        // Two DOWNs and '5' go to the menu, whose first entry then reads Continue. FIRE on it
        // resumes with score 300.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press('5');
        assertEquals("menu", phone.get("canvas.state"));
        phone.frames(2);
        assertEquals("Continue", ((String[])phone.get("canvas.menuItems"))[0]);
        phone.press(Phone.FIRE);
        assertSame(phone.get("game"), phone.current());
        assertEquals(300, phone.get("game.score"));
    }

    @Test
    public void afterAFinishedGameMenuSlotZeroPlaysAgainFromScratch() throws Exception
    {
        phone.startGame();
        phone.loseGame(400);
        // SOFT_RIGHT opens name entry; cancelling it and pressing '#' leads to the menu.
        phone.press(Phone.SOFT_RIGHT);
        phone.display().commandAction((javax.microedition.lcdui.Command)phone.get("nameEntryForm.cancelCommand"), (javax.microedition.lcdui.Displayable)phone.get("nameEntryForm"));
        phone.settle();
        phone.press('#');
        assertEquals("menu", phone.get("canvas.state"));
        phone.frames(2);
        // After a finished game, slot zero reads Play Again. Choosing it clears score, gameEnded
        // and both game-over flags, and blocks spawn again.
        assertEquals("Play Again", ((String[])phone.get("canvas.menuItems"))[0]);
        phone.tap(180, 240);
        assertSame(phone.get("game"), phone.current());
        assertEquals(0, phone.get("game.score"));
        assertEquals(0, phone.get("game.gameEnded"));
        assertEquals(false, phone.get("game.gameOver"));
        assertEquals(false, phone.get("game.gameOverShown"));
        phone.waitFor("new blocks", () -> ((Vector<?>)phone.get("game.blocks")).size() > 3);
    }
}
