package unnamed;

import java.util.Vector;

/**
 * Every transient message that the game screen draws: rising notices, one boxed notice, the
 * paged dialog box and the centred banner. tick() runs once per game frame.
 */
public final class MessageBox {
    /** Rising notices (FloatingText), drawn each frame and dropped when their life ends. */
    public static Vector widgets = new Vector();
    /** One boxed notice that stays in place. */
    public static FloatingText tooltip = null;
    /** Dialog text, already wrapped, shown lineCount lines per page. */
    public static String[] lines = null;
    public static boolean visible = false;
    public static int width = 240;
    public static int lineCount = 4;
    public static int page = 0;
    /** One-line banner in the middle of the view. */
    public static String title = null;
    public static boolean titleVisible = false;
    private static int titleTicks = 0;

    /** A notice that rises from above the hero, or from the view centre when no hero is shown. */
    public static void show(String text) {
        int x = GameCanvas.clipWidth / 2;
        int y = GameCanvas.clipHeight / 2;
        // The notice rises above the hero only while one is on a loaded map with no menu open. The
        // hero's map position is turned into view coordinates and lifted 60 pixels.
        if (GameState.player != null && GameState.pendingMapData == null && !GameState.menuOpen) {
            x = GameState.player.x - TileMap.camX;
            y = GameState.player.y - TileMap.drawY - 60;
        }
        // Every call adds a new notice, so several can be rising at once.
        widgets.addElement(new FloatingText(text, x, y, 1, 0, 20));
    }

    /** The banner, shown for the given number of frames. */
    public static void showBanner(String text, int ticks) {
        title = text;
        titleTicks = ticks;
        titleVisible = true;
    }

    /** A boxed notice in the middle of the view that does not move. */
    static void showNotice(String text) {
        // There is only one boxed notice; a new one replaces the last.
        tooltip = new FloatingText(text, GameCanvas.clipWidth / 2, GameCanvas.clipHeight / 2, 0, 0, 20);
    }

    /** Opens the dialog box on its first page; '|' breaks lines. */
    public static void showDialog(String text) {
        width = GameCanvas.clipWidth;
        // Lines wrap 10 pixels narrower than the view.
        lines = ImageUtil.wrapText(text, '|', width - 10);
        page = 0;
        visible = true;
    }

    /**
     * Advances every message by one frame. While the dialog is open, select, 5 or the left soft
     * key turns its page and the last page closes it; the return value is true on every frame the
     * dialog was open, so the caller can drop the key.
     */
    public static boolean tick() {
        // The loop runs backwards so that removing element i does not skip the one after it.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            if (((FloatingText) widgets.elementAt(i)).update()) {
                widgets.removeElementAt(i);
            }
        }
        if (tooltip != null && tooltip.alive) {
            tooltip.update();
        }
        // showBanner(text, 3) stays visible for three ticks and hides on the third.
        if (titleVisible && --titleTicks <= 0) {
            titleVisible = false;
        }
        if (!visible) {
            return false;
        }
        int action = GameCanvas.pendingAction;
        // Actions 4 and 5 and action 14, which is digit 5, turn the page.
        if (action == 4 || action == 14 || action == 5) {
            page++;
            // With 4 lines a page and 9 lines, pages 0-2 show text. The press on page 2 makes page
            // 3, and 12 >= 9 closes the dialog.
            if (lines == null || page * lineCount >= lines.length) {
                visible = false;
                lines = null;
            }
        }
        // The result is true on the closing frame as well, so the key that closed the dialog is
        // not also handled by the game.
        return true;
    }

    /** Drops every message, as when the map is left. */
    static void clear() {
        widgets.removeAllElements();
        tooltip = null;
        lines = null;
        visible = false;
        // The banner text stays set but hidden.
        titleVisible = false;
    }
}
