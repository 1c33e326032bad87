import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The game in MicroEmulator's host with no window, set up as org.microemu.app.Headless does, at
 * 360x640 from the project's JAD. Each repaint the game asks for is painted into an image, so its
 * frame loop runs as on a phone. The game's classes come from the emulator's MIDlet class loader,
 * a new one at each start, so they are reached by their field names.
 */
final class Phone implements EmulatorContext, DisplayComponent
{
    /**
     * These are negative key codes for the arrow, fire and soft keys. Digits, '*' and '#' are
     * passed as their chars.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private final InputMethod inputMethod = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fontManager = new J2SEFontManager();
    private final Common emulator = new Common(this);
    private J2SEMutableImage screen;
    private int frames;
    MIDlet midlet;
    private DisplayAccess display;

    /** Starts the game with the JAD's score server address pointed at this machine's port. */
    Phone(int scorePort) throws Exception
    {
        String jad = new String(Files.readAllBytes(new File("src/main/resources/HungryBlocks.jad").toPath()), StandardCharsets.UTF_8);
        File testJad = File.createTempFile("HungryBlocks", ".jad");
        testJad.deleteOnExit();
        // Every "localhost:<port>" in the JAD is pointed at the given port.
        Files.write(testJad.toPath(), jad.replaceAll("localhost:\\d+", "localhost:" + scorePort).getBytes(StandardCharsets.UTF_8));
        // Record stores are kept in memory, not on disk.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "360", "640", "HungryBlocks_N360_640", "--propertiesjad", testJad.getPath())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        start();
    }

    Phone() throws Exception
    {
        // This is port 1, where no score server is started.
        this(1);
    }

    /** Starts the MIDlet anew in a new class loader, with the record store kept. */
    void start() throws Exception
    {
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Tests begin on the intro, once the canvas has reached it.
        waitFor("the intro", () -> "intro".equals(get("canvas.state")));
    }

    /** Ends the MIDlet unless it has ended itself. */
    void close() throws Exception
    {
        // An exit from the game has already destroyed the MIDlet, so it is not destroyed again.
        if(MIDletBridge.getCurrentMIDlet() == midlet)
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    }

    /** The value at a dotted path of fields from the MIDlet, such as "game.score". */
    Object get(String path)
    {
        return get(midlet, path);
    }

    void set(String path, Object value)
    {
        set(midlet, path, value);
    }

    /** The value at a dotted path of fields from an object, or from a class's static fields. */
    static Object get(Object target, String path)
    {
        for(String name : path.split("\\."))
            try
            {
                // A Class as the target reads a static field.
                target = field(target, name).get(target instanceof Class ? null : target);
            }
            catch(ReflectiveOperationException e)
            {
                throw new AssertionError(e);
            }
        return target;
    }

    static void set(Object target, String path, Object value)
    {
        // Every path segment but the last is resolved with get, and the last one is set.
        int dot = path.lastIndexOf('.');
        if(dot >= 0)
            target = get(target, path.substring(0, dot));
        try
        {
            field(target, path.substring(dot + 1)).set(target instanceof Class ? null : target, value);
        }
        catch(ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** A static class of the game's, for get and set: staticOf("HighScores"). */
    Class<?> staticOf(String className) throws ClassNotFoundException
    {
        // The class is loaded through the MIDlet's own loader. A plain Class.forName would load a
        // separate copy whose statics the game never uses.
        return Class.forName(className, true, midlet.getClass().getClassLoader());
    }

    private static Field field(Object target, String name) throws NoSuchFieldException
    {
        Class<?> type = target instanceof Class ? (Class<?>)target : target.getClass();
        // The search climbs the superclasses for fields declared higher up, and throws once Object
        // has no such field either.
        for(; ; type = type.getSuperclass())
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            }
            catch(NoSuchFieldException e)
            {
                if(type.getSuperclass() == null)
                    throw e;
            }
    }

    /** From the intro through the menu and the game text into play. */
    void startGame() throws Exception
    {
        press(FIRE);
        press(FIRE);
        press(FIRE);
        // Play starts when the game is the current display and a block exists.
        waitFor("play", () -> current() == get("game") && !((Vector<?>)get("game.blocks")).isEmpty());
    }

    /**
     * Leaves one block, of the kind given (0 green, 1 red), right on the player, where the next
     * frame meets it, and lets no other block come.
     */
    synchronized Object blockOnPlayer(int kind)
    {
        Vector<?> blocks = (Vector<?>)get("game.blocks");
        Object block = blocks.firstElement();
        // Only the first block is kept.
        blocks.retainAll(Collections.singleton(block));
        set("game.maxBlockCount", 1);
        set(block, "kind", (byte)kind);
        set(block, "x", get("game.playerX"));
        set(block, "y", get("game.playerY"));
        return block;
    }

    /** Ends the round on a red block with the score given, and waits for the game over panel. */
    void loseGame(int score) throws Exception
    {
        waitFor("a block", () -> !((Vector<?>)get("game.blocks")).isEmpty());
        // The score and the red block change together, between two frames.
        synchronized(this)
        {
            set("game.score", score);
            blockOnPlayer(1);
        }
        // The wait ends when the panel is shown and gameOverX has reached 0.
        waitFor("the game over panel", () -> (Boolean)get("game.gameOverShown") && (Integer)get("game.gameOverX") == 0);
    }

    DisplayAccess display()
    {
        return display;
    }

    Object current()
    {
        return display().getCurrent();
    }

    void press(int keyCode) throws InterruptedException
    {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        settle();
    }

    /** Holds a key down for some frames. */
    void hold(int keyCode, int frameCount) throws InterruptedException
    {
        display.keyPressed(keyCode);
        settle();
        frames(frameCount);
        display.keyReleased(keyCode);
        settle();
    }

    void tap(int x, int y) throws InterruptedException
    {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        settle();
    }

    /**
     * Waits until the display has handled the events given so far, which it does in turn, and the
     * ones that they gave in their turn, such as a new screen.
     */
    void settle() throws InterruptedException
    {
        // A second round catches the events that the first round's events queued, such as a new
        // screen. It stops once the MIDlet has ended.
        for(int round = 0; round < 2 && MIDletBridge.getCurrentMIDlet() == midlet; round++)
        {
            CountDownLatch handled = new CountDownLatch(1);
            // callSerially runs the countdown after the events queued before it.
            display.getDisplay().callSerially(handled::countDown);
            // The events end with the MIDlet.
            for(int wait = 0; !handled.await(20, TimeUnit.MILLISECONDS) && MIDletBridge.getCurrentMIDlet() == midlet; wait++)
                if(wait == 500)
                    throw new AssertionError("the display handles no events");
        }
    }

    /** Waits until the game has painted some more frames. */
    synchronized void frames(int count) throws InterruptedException
    {
        int until = frames + count;
        // The deadline is 20 s plus 200 ms a frame; for 100 frames that is 40 s.
        long deadline = System.currentTimeMillis() + 20000 + count * 200L;
        while(frames < until)
        {
            if(System.currentTimeMillis() > deadline)
                throw new AssertionError("no frames painted");
            wait(100);
        }
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    void waitFor(String what, Condition condition) throws Exception
    {
        // This gives up after 30 s.
        long deadline = System.currentTimeMillis() + 30000;
        while(!condition.holds())
        {
            if(System.currentTimeMillis() > deadline)
                throw new AssertionError("waited in vain for " + what);
            Thread.sleep(20);
        }
    }

    /** The colour painted at a point of the screen, as 0xRRGGBB. */
    synchronized int pixel(int x, int y)
    {
        // The mask drops the alpha byte.
        return ((BufferedImage)screen.getImage()).getRGB(x, y) & 0xffffff;
    }

    /** How many pixels in the box are near black, as the pages' text is. */
    synchronized int ink(int left, int top, int right, int bottom)
    {
        int count = 0;
        for(int y = top; y < bottom; y++)
            for(int x = left; x < right; x++)
                if((pixel(x, y) & 0xc0c0c0) == 0)
                    count++;
        return count;
    }

    public synchronized void repaintRequest(int x, int y, int width, int height)
    {
        // Only Canvas repaints are painted and counted, so frames ignores Forms.
        if(MIDletBridge.getMIDletAccess() == null || !(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof Canvas))
            return;
        if(screen == null)
            screen = new J2SEMutableImage(deviceDisplay.getFullWidth(), deviceDisplay.getFullHeight());
        ((J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay()).paintDisplayable(screen.getImage().getGraphics(), x, y, width, height);
        frames++;
        // This wakes frames() so it can check its count.
        notifyAll();
    }

    public MutableImage getDisplayImage()
    {
        return screen;
    }

    public void addDisplayRepaintListener(DisplayRepaintListener listener)
    {
    }

    public void removeDisplayRepaintListener(DisplayRepaintListener listener)
    {
    }

    public DisplayComponent getDisplayComponent()
    {
        return this;
    }

    public InputMethod getDeviceInputMethod()
    {
        return inputMethod;
    }

    public DeviceDisplay getDeviceDisplay()
    {
        return deviceDisplay;
    }

    public FontManager getDeviceFontManager()
    {
        return fontManager;
    }

    public InputStream getResourceAsStream(String name)
    {
        // Resources come through the current MIDlet's class loader, where its JAR lives.
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
    }

    public boolean platformRequest(String url)
    {
        // No URL is ever opened.
        return false;
    }
}
