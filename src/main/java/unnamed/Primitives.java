package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Flat-colour shapes and name tags on the game canvas. Every call draws with the clip set to the
 * whole view and leaves it so.
 */
public final class Primitives {

    /**
     * Resets the clip on every call, so a clip left by earlier drawing cannot cut this shape off.
     */
    private static Graphics begin(int color) {
        Graphics g = GameCanvas.graphics;
        g.setClip(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
        g.setColor(color);
        return g;
    }

    public static void fillRect(int x, int y, int w, int h, int color) {
        begin(color).fillRect(x, y, w, h);
    }

    /** A bar of length w; nothing is drawn when it has no length, as an empty HP bar has. */
    public static void fillBar(int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) {
            return;
        }
        fillRect(x, y, w, h, color);
    }

    /** A 1-pixel frame just outside the w x h cell, so a fill of the same cell keeps it. */
    public static void drawBox(int x, int y, int w, int h, int color) {
        // drawRect covers w+2 by h+2 pixels here, so a 10-wide cell at x=5 gets a frame from 4 to
        // 15.
        begin(color).drawRect(x - 1, y - 1, w + 1, h + 1);
    }

    public static void drawLine(int x1, int y1, int x2, int y2, int color) {
        begin(color).drawLine(x1, y1, x2, y2);
    }

    /**
     * A name tag centred on x with its top at y, outlined in black. Style 4 marks a character
     * that a current task is waiting on: its tag gets a bright outline instead.
     */
    public static void drawText(String text, int x, int y, int style, int color) {
        if (text == null) {
            return;
        }
        Graphics g = begin(style == 4 ? 0xE18A1D : 0);
        g.setFont(GameCanvas.font);
        int anchor = Graphics.TOP | Graphics.HCENTER;
        // Four copies, each one pixel off to a side, form the outline; the last draw puts the text
        // colour on top.
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
