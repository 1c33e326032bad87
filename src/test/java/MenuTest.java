/*
 * Drives the game from its start through the main menu and its pages on the emulated phone,
 * checking state fields, menu indices and painted pixels. Each test gets a fresh phone from
 * GameTest, so it begins at the intro. In the menu, row 1 opens instructions, 2 toggles sound, 3
 * opens top scores, 4 the Global Score page, 5 about and 6 exits.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the main menu and its pages. */
public class MenuTest extends GameTest
{
    @Test
    public void loadingBarFillsThenIntroAndFireFiveOrTapOpenTheMenu() throws Exception
    {
        // By the time the intro is reached, loadProgress has reached 150.
        assertEquals(150, phone.get("canvas.loadProgress"));
        phone.frames(2);
        // One painted colour confirms the intro is drawn, and another after FIRE confirms the
        // menu.
        assertEquals(0xc87828, phone.pixel(180, 320));
        phone.press(Phone.FIRE);
        phone.frames(2);
        assertEquals("menu", phone.get("canvas.state"));
        assertEquals(0xd7a050, phone.pixel(180, 240));

        phone.set("canvas.state", "intro");
        phone.press('5');
        assertEquals("menu", phone.get("canvas.state"));
        phone.set("canvas.state", "intro");
        phone.tap(100, 100);
        assertEquals("menu", phone.get("canvas.state"));
    }

    @Test
    public void menuSelectionWrapsAndOpensTheRowTapped() throws Exception
    {
        phone.press(Phone.FIRE);
        phone.press(Phone.UP);
        // UP from row 0 wraps to the last row, 6, and DOWN from 6 wraps back to 0.
        assertEquals(6, phone.get("canvas.menuIndex"));
        phone.press(Phone.DOWN);
        assertEquals(0, phone.get("canvas.menuIndex"));
        // '8' and '2' move like DOWN and UP: 0 to 1 to 2, then back to 1.
        phone.press('8');
        phone.press('8');
        phone.press('2');
        assertEquals(1, phone.get("canvas.menuIndex"));
        phone.press(Phone.FIRE);
        assertEquals("instruction", phone.get("canvas.state"));
        phone.press('#');
        assertEquals("menu", phone.get("canvas.state"));
        // A tap at y 380 selects row 3 and opens it at once.
        phone.tap(180, 380);
        assertEquals("topscore", phone.get("canvas.state"));
        assertEquals(3, phone.get("canvas.menuIndex"));
    }

    @Test
    public void soundButtonTogglesTheMusicAndItsImage() throws Exception
    {
        phone.frames(2);
        // Sound is on at start, so the music plays in the intro, and FIRE into the menu stops it.
        assertEquals(Player.STARTED, ((Player)phone.get("soundPlayer")).getState());
        phone.press(Phone.FIRE);
        phone.frames(2);
        assertNotEquals(Player.STARTED, ((Player)phone.get("soundPlayer")).getState());
        // Two DOWNs reach row 2, the sound row. '5' turns sound off, which changes the row's label
        // and the button image drawn.
        phone.press('8');
        phone.press('8');
        phone.press('5');
        assertEquals(false, phone.get("settings.soundEnabled"));
        assertEquals("Sound(off)", ((String[])phone.get("canvas.menuItems"))[2]);
        phone.frames(2);
        assertSame(phone.get("canvas.selectedSoundOffButton"), ((Object[])phone.get("canvas.selectedButtons"))[2]);
        assertEquals(0xb4b4b4, phone.pixel(180, 340));

        // Back at row 0 the game starts, and with sound off play stays silent.
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.startGame();
        phone.frames(2);
        assertNotEquals(Player.STARTED, ((Player)phone.get("soundPlayer")).getState());
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.tap(180, 340);
        // After these steps sound is on again, and starting play from row 0 brings the music back.
        assertEquals(true, phone.get("settings.soundEnabled"));
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.frames(2);
        assertEquals(Player.STARTED, ((Player)phone.get("soundPlayer")).getState());
    }

    @Test
    public void instructionsAndAboutShowTheirTextAndGoBack() throws Exception
    {
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.frames(2);
        assertTrue(phone.ink(0, 250, 360, 310) > 100);
        // Index 3 is the line about moving down.
        assertEquals("Press Down/8: to move Down", ((String[])phone.get("canvas.instructionLines"))[3]);
        // A tap in the lower-right corner goes back to the menu.
        phone.tap(340, 630);
        assertEquals("menu", phone.get("canvas.state"));

        phone.tap(180, 470);
        assertEquals("about", phone.get("canvas.state"));
        phone.frames(2);
        assertTrue(phone.ink(0, 250, 360, 450) > 300);
        phone.press(Phone.SOFT_RIGHT);
        assertEquals("menu", phone.get("canvas.state"));
    }

    @Test
    public void aboutScrollsWhileHeldAndStopsAtEitherEnd() throws Exception
    {
        // Thirty lines make the about page longer than the screen, so it can scroll.
        String lines[] = new String[30];
        java.util.Arrays.fill(lines, "line");
        phone.set("canvas.aboutLines", lines);
        phone.press(Phone.FIRE);
        phone.set("canvas.menuIndex", 5);
        phone.press(Phone.FIRE);
        phone.frames(2);
        assertEquals(0, phone.get("canvas.scrollOffset"));
        phone.hold('8', 100);
        // The last line stops where the page ends: 245 + 30 * 15 + offset <= 640 - 35.
        assertEquals(-90, phone.get("canvas.scrollOffset"));
        phone.hold(Phone.UP, 3);
        int offset = (Integer)phone.get("canvas.scrollOffset");
        // A short UP hold scrolls only part way. Three frames with no key held then leave the
        // offset unchanged, so scrolling moves only while a key is held.
        assertTrue(offset > -90 && offset < 0);
        phone.frames(3);
        assertEquals(offset, phone.get("canvas.scrollOffset"));
        phone.hold(Phone.UP, 100);
        // A long UP hold stops at 0, the top of the page.
        assertEquals(0, phone.get("canvas.scrollOffset"));
    }

    @Test
    public void exitInTheMenuOrTheSubmenuEndsTheMidlet() throws Exception
    {
        phone.press(Phone.FIRE);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        // UP to row 6 and FIRE end the frame loop and the MIDlet, which is then no longer current.
        assertEquals(false, phone.get("game.running"));
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());

        // start runs the MIDlet again in a new class loader. In play, '*' opens the submenu, and a
        // tap at y 380 there exits as well.
        phone.start();
        phone.startGame();
        phone.press('*');
        phone.tap(180, 380);
        assertEquals(false, phone.get("game.running"));
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
