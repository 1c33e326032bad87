/**
 * The player's settings: the sound flag that the menu's sound button toggles, on at start as its
 * "Sound(on)" label is.
 */
final class Settings
{

    /**
     * This is set to true each time startApp builds Settings.
     */
    boolean soundEnabled = true;
}
