import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the pages' text in the system fonts.
 */
final class TextRenderer
{

    static Font font;
    static Font defaultFont;
    static Font titleFont;

    static void init()
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        defaultFont = Font.getDefaultFont();
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    /**
     * Draws text with its top at y. An alignment of 20 centres it on x, 0 starts it at x.
     */
    static void drawText(Graphics g, String text, int x, int y, int alignment, int color, Font textFont)
    {
        // Only alignment 20 centres the text. Text 60 px wide at x 180 starts at x 150.
        if(alignment == 20)
            x -= textFont.stringWidth(text) / 2;
        g.setFont(textFont);
        g.setColor(color);
        // The anchor is always TOP|LEFT, since any centring has already moved x.
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
