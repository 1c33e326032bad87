/*
 * Lets the player send the current score with a name to the score server and shows the rank it
 * returns. Submit checks the name, then starts a thread whose run posts "score\nname" through
 * request and writes the answer or an error message into resultItem, so the network wait stays off
 * the UI thread. Back returns to the canvas in its "menu" state. HallOfFameScreen uses request
 * too, to fetch the list.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Sends the last game's score with a name to the global score server and shows the rank that it
 * answers.
 */
final class CompeteScreen extends Form
    implements CommandListener, Runnable
{

    HungryBlocks_N360_640 midlet;
    TextField nameField;
    StringItem resultItem;
    Command submitCommand;
    Command backCommand;
    Alert errorAlert;

    CompeteScreen(HungryBlocks_N360_640 midlet)
    {
        super("Compete");
        this.midlet = midlet;
        errorAlert = new Alert("Compete");
        errorAlert.setString("Please enter your name.");
        errorAlert.setType(AlertType.ERROR);
        errorAlert.setTimeout(1000);
        // The name can be at most 8 characters.
        nameField = new TextField("Enter your name", "", 8, TextField.ANY);
        resultItem = new StringItem(null, "");
        submitCommand = new Command("Submit", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        // The label takes the score when the form is built, but run reads midlet.game.score again
        // when it sends, so the two differ if the score changes in between.
        super.append(new StringItem("Your score ", String.valueOf(midlet.game.score)));
        super.append(nameField);
        super.append(resultItem);
        super.addCommand(submitCommand);
        super.addCommand(backCommand);
        super.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == submitCommand)
        {
            // An empty name shows errorAlert for 1000 ms, then returns to this form, the second
            // argument, and nothing is sent.
            if(nameField.getString().equals(""))
            {
                midlet.display.setCurrent(errorAlert, this);
            } else
            {
                // run replaces this text once the answer or the failure comes.
                resultItem.setText("Sending...");
                (new Thread(this)).start();
            }
        } else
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
            // The body is the score and the name on two lines: 300 and "ann" give "300\nann". trim
            // drops whitespace around the answer, such as a trailing newline.
            String rank = request(midlet, "submit", midlet.game.score + "\n" + nameField.getString());
            resultItem.setText("Your global rank: " + rank.trim());
        }
        catch(Exception e)
        {
            // Every failure ends here, including a status other than 200, which request throws as
            // an IOException.
            resultItem.setText("The score server can't be reached.");
        }
    }

    /**
     * Asks the global score server, whose address is the JAD's Score-Server-URL, for path, with
     * body as a POST when it is given, and returns the answer.
     */
    static String request(HungryBlocks_N360_640 midlet, String path, String body)
        throws IOException
    {
        // The path is appended to the property value as it stands, so the value must end where
        // "submit" or "list" can follow directly.
        HttpConnection connection = (HttpConnection)Connector.open(midlet.getAppProperty("Score-Server-URL") + path);
        try
        {
            if(body != null)
            {
                // The method is set before the output stream is opened. A null body leaves the
                // request a GET.
                connection.setRequestMethod(HttpConnection.POST);
                OutputStream out = connection.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Reading the response code sends the request. Any status other than 200 becomes an
            // IOException that carries the server's message.
            if(connection.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException(connection.getResponseMessage());
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Bytes are read one at a time until -1, so the whole answer is gathered before it is
            // decoded as UTF-8.
            for(int b; (b = in.read()) != -1;)
                bytes.write(b);
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        }
        finally
        {
            // The connection closes on both the normal path and the exception path.
            connection.close();
        }
    }
}
