/*
 * Exercises the paid shop while the SMS connection refuses every send, so each confirmed order
 * fails and grants nothing. inShop and inGame are the two waits all shop tests share: one for the
 * shop canvas showing a given page with its menu up, the other for the game canvas current and
 * unpaused. Tests run in name order and each starts from the screen the one before left behind.
 * The last one leaves through the title's entry that closes the MIDlet, so it must stay last in
 * name order.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import com.MainMidlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The paid shop with the billing stand-in as shipped: nothing is ever paid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    static void inShop(int page) {
        // state holds the shop page, with -1 for the menu of offers; the sleep after the wait
        // gives the page time before keys arrive.
        waitFor("shop page " + page, () -> current() instanceof GameCanvas2 && AppState.showMenu && AppState.state == page, 3000);
        sleep(200);
    }

    static void inGame() {
        // The game canvas can be current while still paused, so both are checked; two frames then
        // let the game run again before the caller asserts.
        waitFor("the game again", () -> current() == MainMidlet.gameCanvas && !GameCanvas.paused, 3000);
        frames(2);
    }

    /** The blacksmith's ultimate refine screen, from the map. */
    static void ultimateRefine() {
        MenuTest.close();
        // Talks to NPC type 15, reads through the dialog, then takes the fourth entry (three
        // DOWNs), which must open screen mode 8.
        QuestTest.talkTo(15);
        QuestTest.readDialog();
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(SELECT);
        assertEquals(8, GameUi.screenMode);
    }

    @Test
    public void a_theShopFromTheMapOffersElevenThingsAndNeverTakesAnUnpaidOrder() {
        newGame();
        ImageUtil.soundOn = true;
        press(SOFT2);
        inShop(-1);
        assertEquals(11, AppState.menuLabels.length);
        press(DOWN);
        assertEquals(1, AppState.selected);
        press(UP);
        press(UP);
        // UP from row 0 lands on row 10, the last of the eleven offers.
        assertEquals("the menu wraps", 10, AppState.selected);
        press(DOWN);
        press(DOWN);
        press(SOFT1);
        // Two DOWNs from row 10 wrap to row 1, which opens page 2, the 30000-gold offer.
        inShop(2);
        assertTrue(AppState.text.indexOf("30000") > 0);
        int gold = PlayerData.stats[8];
        int sent = org.microemu.cldc.sms.Connection.sent.size();
        press(SOFT1);
        // Right after confirming, the shop is either still sending or already showing the failure,
        // depending on how fast the refused send returns.
        assertTrue("Please wait", GameCanvas.smsSending || AppState.pendingClose);
        waitFor("the failure notice", () -> AppState.pendingClose, 3000);
        waitFor("the same page again", () -> !AppState.pendingClose && !AppState.busy, 5000);
        assertEquals(2, AppState.state);
        assertEquals("unpaid: no gold", gold, PlayerData.stats[8]);
        // Exactly one send was attempted, and the connection records it even though it throws.
        assertEquals(sent + 1, org.microemu.cldc.sms.Connection.sent.size());
        assertTrue(((String) org.microemu.cldc.sms.Connection.sent.lastElement()).endsWith("YXBY10 99EGAME_ID IF18"));
        sleep(200);
        press(SOFT2);
        inShop(-1);
        // Leaving an offer page returns to the menu with the cursor reset to row 0.
        assertEquals(0, AppState.selected);
        press(SOFT2);
        inGame();
        assertEquals("the map's music again", GameData.mapMusic[0], track());
        // SOFT1 opens the map menu only if the game takes keys again after the shop; SOFT2 closes
        // it for the next test.
        press(SOFT1);
        assertTrue("the map takes keys again", GameState.menuOpen);
        press(SOFT2);
    }

    @Test
    public void b_offersOpenedFromTheGameGoBackWhereTheyCameFrom() {
        MenuTest.open(0);
        press('0');
        inShop(17);
        press(SOFT2);
        inGame();
        assertEquals("the status screen", 1, GameUi.screenMode);
        MenuTest.open(2);
        press('0');
        inShop(18);
        press(SOFT2);
        inGame();
        assertEquals("the skill tree", 9, GameUi.screenMode);
        ultimateRefine();
        press(SELECT);
        // From the refine screen SELECT opens page 20, and SOFT2 from there must come back to the
        // blacksmith's screen mode 5 with the menu still open.
        inShop(20);
        press(SOFT2);
        inGame();
        assertEquals("the blacksmith's tabs", 5, GameUi.screenMode);
        assertTrue(GameState.menuOpen);
        MenuTest.close();
    }

    @Test
    public void z_moreGamesLeavesForThePortal() {
        MenuTest.open(6);
        MenuTest.cell(3, 0);
        press(SELECT);
        // Screen 5 is the title; LEFT moves its cursor to entry 5, which opens shop page 7.
        waitFor("title", () -> screen() == 5, 3000);
        press(LEFT);
        assertEquals(5, menuCursor());
        press(SELECT);
        inShop(7);
        assertEquals("Press OK exit game", AppState.text);
        press(SOFT2);
        inGame();
        // Declining the exit returns to the title with its music and the same cursor.
        assertEquals(5, screen());
        assertEquals("the title music", 0, track());
        assertEquals(5, menuCursor());
        press(SELECT);
        inShop(7);
        press(SOFT1);
        // Confirming closes the MIDlet, so neither the shop nor the game canvas stays current;
        // nothing can run on this game afterwards.
        waitFor("the MIDlet closes", () -> current() != GameCanvas.shop && current() != MainMidlet.gameCanvas, 3000);
    }
}
