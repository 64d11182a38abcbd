package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * State of the shop screen (GameCanvas2), and the sender that pays for an offer with a text
 * message. A completed send is paid (pendingAction); a refusal or any error is not
 * (pendingClose).
 */
public final class AppState implements Runnable {
    /** Page shown: -1 the menu of offers, otherwise the offer's page. */
    public static int state = -1;
    public static boolean showMenu = false;
    public static int selected = 0;
    public static int scroll = 0;
    public static String text = null;
    public static int width = 240;
    public static int height = 320;
    public static boolean hasUp = false;
    public static boolean hasMore = false;
    public static String[] menuLabels = {"Level up", "30000 Gold", "Double EXP", "5 Skill points", "Seraph Staff",
        "Seraph Blade", "Seraph Armour", "Seraph Shield", "Seraph Pauldrons", "Seraph Boots", "Seraph Ring"};
    /** The phone number typed on the page that recommends the game to a friend. */
    public static String title = "";
    /**
     * These are volatile because run() writes them and the canvas reads them, possibly on
     * different threads.
     */
    public static volatile boolean busy = false;
    public static volatile boolean pendingAction = false;
    public static volatile boolean pendingClose = false;
    public static boolean dismissable = false;
    public static AppState dialog = null;
    /** Page asked for by GameCanvas.openShop. */
    public static int nextState = -1;
    /** The game canvas ignores keys from the shop's request until the shop is up. */
    public static boolean inputBlocked = false;
    public static int bootStep = 0;
    public static int bootFlag = 0;

    /** Frames the result notice stays up. */
    private static final int NOTICE_FRAMES = 15;
    private static int noticeTicks = 0;

    private String number = null;
    private String message = null;

    public AppState() {
    }

    public void reset() {
        number = null;
        message = null;
    }

    /** Keeps the address and the text for run(); the shop is busy until the result is handled. */
    public void send(String number, String text) {
        this.number = number;
        this.message = text;
        busy = true;
    }

    public void run() {
        boolean paid = false;
        MessageConnection connection = null;
        try {
            // With no address or text nothing is sent, and the offer ends as not paid.
            if (number != null && message != null) {
                connection = (MessageConnection) Connector.open("sms://" + number);
                TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                sms.setPayloadText(message);
                connection.send(sms);
                // Set only after send returns, so any failure before it leaves the offer unpaid.
                paid = true;
            }
        } catch (Throwable e) {
            // Throwable also catches Errors, so every failure still reaches pendingClose below
            // instead of ending the thread.
            ImageUtil.log("sms: " + e, true);
        } finally {
            if (connection != null) {
                try {
                    // A failed close is ignored; the result was already decided by send.
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
        // The counter is written before the volatile flag. A reader that sees the flag also sees
        // the full notice time.
        noticeTicks = NOTICE_FRAMES;
        if (paid) {
            pendingAction = true;
        } else {
            pendingClose = true;
        }
    }

    /**
     * Opens the shop at the page asked for, once per request, when the shop screen is first
     * drawn; from then on the game canvas takes keys again.
     */
    public static void boot() {
        // Once bootFlag is 1, later calls change nothing until something sets it back to 0.
        if (bootFlag != 0) {
            return;
        }
        width = GameCanvas.clipWidth;
        height = GameCanvas.clipHeight;
        state = nextState;
        selected = 0;
        scroll = 0;
        hasUp = false;
        hasMore = false;
        busy = false;
        pendingAction = false;
        pendingClose = false;
        noticeTicks = 0;
        // Clears the canvas's sending flag along with the shop's own result flags, so a new
        // request starts with nothing pending.
        GameCanvas.smsSending = false;
        showMenu = true;
        // Keys from the request are ignored until this point.
        inputBlocked = false;
        bootFlag = 1;
    }

    /** Whether the result notice is still up; each call counts one frame. */
    public static boolean isActive() {
        // Post-decrement: with 15 frames this returns true 15 times, then false. The counter keeps
        // going below zero.
        return noticeTicks-- > 0;
    }

    public static void renderContent(Graphics g) {
        notice(g, "Purchase successful");
    }

    public static void renderPanel(Graphics g) {
        notice(g, "Not paid");
    }

    private static void notice(Graphics g, String line) {
        // The box is 10 pixels wider than the text on each side and 6 taller above and below,
        // centred in the shop view.
        int w = g.getFont().stringWidth(line) + 20;
        int h = g.getFont().getHeight() + 12;
        // Resets any smaller clip left by earlier drawing, so the box is never cut.
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect((width - w) / 2, (height - h) / 2, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect((width - w) / 2, (height - h) / 2, w, h);
        g.drawString(line, width / 2, (height - h) / 2 + 6, Graphics.TOP | Graphics.HCENTER);
    }

    /** A scroll triangle 10 pixels wide centred on x: dir 0 points up, 1 down. */
    public static void drawArrow(Graphics g, int x, int y, int dir, int color, int extra) {
        // Up: tip at y, base 5 below. Down: base at y, tip 5 below. Either way the triangle covers
        // y to y+5.
        int tip = dir == 0 ? y : y + 5;
        int base = dir == 0 ? y + 5 : y;
        g.setColor(color);
        g.drawLine(x, tip, x - 5, base);
        g.drawLine(x, tip, x + 5, base);
        g.drawLine(x - 5, base, x + 5, base);
    }
}
