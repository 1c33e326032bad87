/*
 * Shows the server's score list. The constructor starts a thread at once. Its run fetches "list"
 * through CompeteScreen.request and rewrites each "score name" line as "name  score", keeping the
 * server's order. Back returns to the canvas in its "menu" state while the thread may still set
 * the text.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Fetches the global score list from the score server and shows one name and score a line,
 * highest first.
 */
final class HallOfFameScreen extends Form
    implements CommandListener, Runnable
{

    HungryBlocks_N360_640 midlet;
    StringItem listItem;
    Command backCommand;

    HallOfFameScreen(HungryBlocks_N360_640 midlet)
    {
        super("Global Score");
        this.midlet = midlet;
        listItem = new StringItem(null, "Loading...");
        backCommand = new Command("Back", Command.BACK, 1);
        super.append(listItem);
        super.addCommand(backCommand);
        super.setCommandListener(this);
        (new Thread(this)).start();
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == backCommand)
        {
            midlet.canvas.state = "menu";
            midlet.display.setCurrent(midlet.canvas);
        }
    }

    public final void run()
    {
        try
        {
            // Each line of the answer is "score name".
            String lines = CompeteScreen.request(midlet, "list", null);
            StringBuffer text = new StringBuffer();
            // Only text ending in '\n' is taken, so anything after the last newline is dropped.
            // "700 bob\n200 ann\n" gives "bob  700\nann  200\n".
            for(int start = 0, end; (end = lines.indexOf('\n', start)) != -1; start = end + 1)
            {
                // The first space after start splits the score from the name, and the name runs to
                // the end of the line.
                int space = lines.indexOf(' ', start);
                text.append(lines.substring(space + 1, end)).append("  ").append(lines.substring(start, space)).append('\n');
            }
            // An empty answer, or one with no newline, shows "No scores yet."
            listItem.setText(text.length() == 0 ? "No scores yet." : text.toString());
        }
        catch(Exception e)
        {
            listItem.setText("The score server can't be reached.");
        }
    }
}
