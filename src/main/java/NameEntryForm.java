/*
 * A top-score name entry screen for the midlet. Pressing OK with an empty name shows an error
 * alert and returns to this form. Pressing OK with a name writes the current game score and that
 * name into slot 5 of the shared HighScores arrays, saves them, and returns to the canvas in the
 * "wannacompete" state with menu index 0. Cancel returns to the canvas in that same state without
 * saving anything.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NameEntryForm extends Form
    implements CommandListener
{

    HungryBlocks_N360_640 midlet;
    TextField nameField;
    Command okCommand;
    Command cancelCommand;
    Alert errorAlert;

    NameEntryForm(HungryBlocks_N360_640 midlet)
    {
        super("Top Score");
        this.midlet = midlet;
        errorAlert = new Alert("Top Score");
        errorAlert.setString("Please enter your name.");
        errorAlert.setType(AlertType.ERROR);
        errorAlert.setTimeout(1000);
        // Input is capped at 8 characters with no constraint on which characters are allowed.
        nameField = new TextField("Enter your name", "", 8, TextField.ANY);
        okCommand = new Command("OK", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        super.append(nameField);
        super.addCommand(okCommand);
        super.addCommand(cancelCommand);
        super.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand)
        {
            if(nameField.getString().equals(""))
            {
                // The two-argument setCurrent shows the alert, then shows this form again once the
                // 1000 ms timeout ends.
                midlet.display.setCurrent(errorAlert, this);
            } else
            {
                // The score is written before the name, and both go into index 5 of the parallel
                // arrays, so save receives them as a pair.
                HighScores.scores[5] = midlet.game.score;
                HighScores.names[5] = nameField.getString();
                HighScores.save(HighScores.names, HighScores.scores);
                nameField = null;
                okCommand = null;
                midlet.display.setCurrent(midlet.canvas);
                midlet.canvas.state = "wannacompete";
                midlet.canvas.menuIndex = 0;
            }
        } else
        if(command == cancelCommand)
        {
            okCommand = null;
            cancelCommand = null;
            nameField = null;
            midlet.canvas.state = "wannacompete";
            midlet.canvas.menuIndex = 0;
            midlet.display.setCurrent(midlet.canvas);
        }
    }
}
