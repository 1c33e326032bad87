import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service's VservManager, which is not available here: it shows no ad, and
 * showAtEnd() only ends the MIDlet, as the real one does after its end-of-session ad.
 */
public class VservManager
{

    MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config)
    {
        this.midlet = midlet;
    }

    public void showAtEnd()
    {
        midlet.notifyDestroyed();
    }
}
