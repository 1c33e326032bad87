/*
 * The MIDlet's entry point. startApp builds the display, settings, images, looping music player,
 * GameState and canvas once, then shows the canvas. It then starts a thread whose run repaints
 * whatever Canvas is current every 50 ms while game.running holds. destroyApp clears that flag,
 * which ends the loop, and stops the music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game's parts once and drives the frames by repainting the current
 * Canvas about every 50 ms while the game is running.
 */
public final class HungryBlocks_N360_640 extends MIDlet
    implements Runnable
{

    Display display;
    Settings settings;
    GameState game;
    HungryGameCanvas canvas;
    Player soundPlayer;
    Image splashImage;
    Image introImage;
    NameEntryForm nameEntryForm;
    CompeteScreen competeScreen;
    HallOfFameScreen hallOfFameScreen;

    protected final void startApp()
    {
        // Started again after pauseApp, the game goes on as it was.
        if(game != null)
            return;
        display = Display.getDisplay(this);
        settings = new Settings();
        try
        {
            // A missing image leaves its field null, and the failure is only printed.
            splashImage = Image.createImage("/splash.png");
            introImage = Image.createImage("/intro.png");
        }
        catch(Exception e)
        {
            System.out.println("Exception in Image " + e);
        }
        try
        {
            soundPlayer = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            // A loop count of -1 repeats the music without end. The player is created here but not
            // started.
            soundPlayer.setLoopCount(-1);
        }
        catch(Exception e)
        {
            System.out.println("snd create exception " + e);
        }
        game = new GameState(this);
        canvas = new HungryGameCanvas(this);
        game.setFullScreenMode(true);
        canvas.setFullScreenMode(true);
        display.setCurrent(canvas);
        (new Thread(this)).start();
    }

    protected final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
        // Clearing the flag ends run's loop after its current sleep.
        game.running = false;
        try
        {
            // A null soundPlayer, left when creating it failed, throws here and is caught below.
            soundPlayer.stop();
        }
        catch(Exception e)
        {
            System.out.println("snd stop exception in exit");
        }
    }

    public final void run()
    {
        while(game.running)
        {
            Displayable current = display.getCurrent();
            // Only a Canvas is repainted. A Form such as the compete screen paints itself.
            if(current instanceof Canvas)
                ((Canvas)current).repaint();
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException e)
            {
                // An interrupt ends the frame loop for good.
                return;
            }
        }
    }
}
