package unnamed;

/**
 * Short player notices for the menus, the shop and pickups. All their state is in MessageBox.
 */
public final class Message {

    public static void show(String text) {
        MessageBox.show(text);
    }

    /** A rising notice for a number of items; a count above one is added to the text. */
    public static void show(String text, int count) {
        // A count of 1 or less shows the plain text; 3 shows "text x3".
        MessageBox.show(count > 1 ? text + " x" + count : text);
    }

    /** A boxed notice over the menus. The heading is optional and shown above the text. */
    public static void show(byte type, String heading, String text) {
        // The heading and the text share one line, joined by a colon.
        MessageBox.showNotice(heading == null ? text : heading + ":" + text);
    }

    /**
     * This uses the same single boxed notice, so it replaces any notice shown.
     */
    public static void showHint(String text) {
        MessageBox.showNotice(text);
    }
}
