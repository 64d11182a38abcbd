/*
 * Drives real purchases through the shop after telling the SMS connection to accept sends, and
 * checks that each paid offer changes the player's data as it promises. Test a starts a new game
 * and buys every row of the shop menu from the map in turn. Test b runs after a, because methods
 * run in name order, and uses the game a left behind to buy the offers reached from the status
 * screen, the skill tree and the blacksmith. buy walks from the map into the menu and hands over
 * to pay, which confirms on the expected page and waits for the game to return.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Each offer's reward, once the test itself has told the billing stand-in to accept. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopRewardTest {

    /** Confirms the offer on the shop page shown and waits for the game to come back. */
    static void pay(int page) {
        // Waiting for the exact page first means the confirm key is never pressed on the menu or
        // on a page that is still opening.
        ShopTest.inShop(page);
        press(SOFT1);
        ShopTest.inGame();
    }

    /** Buys the offer on the given row of the shop's menu, from the map. */
    static void buy(int row, int page) {
        MenuTest.close();
        press(SOFT2);
        // Page -1 is the shop's menu; row 0 starts selected, so row presses of DOWN reach the
        // wanted row.
        ShopTest.inShop(-1);
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(SOFT1);
        pay(page);
    }

    @Test
    public void a_offersOfTheShopMenu() {
        newGame();
        org.microemu.cldc.sms.Connection.accept(true);
        int level = PlayerData.stats[0];
        buy(0, 1);
        assertEquals(level + 1, PlayerData.stats[0]);
        int gold = PlayerData.stats[8];
        buy(1, 2);
        assertEquals(gold + 30000, PlayerData.stats[8]);
        buy(2, 3);
        assertEquals("double exp", 2, PlayerData.expMultiplier);
        int points = PlayerData.skillPoints;
        buy(3, 4);
        assertEquals(points + 5, PlayerData.skillPoints);
        assertEquals("back on the skill tree", 9, GameUi.screenMode);
        int[] items = {164, 165, 234, 269, 304, 339, 414};
        for (int i = 0; i < items.length; i++) {
            // Rows 4 to 10 open pages 10 to 16, one seraph piece each, so row 4 + i pairs with
            // page 10 + i.
            buy(4 + i, 10 + i);
            assertEquals("item " + items[i], 1, CombatTest.count(items[i]));
        }
        assertEquals(1, CombatTest.count(164));
    }

    @Test
    public void b_offersOpenedFromTheGame() {
        // Attributes and points start away from the reset values, so the reset shows: every
        // attribute back at 5 and three points per level above 1.
        PlayerData.attributes[1] = 12;
        PlayerData.points[3] = 0;
        MenuTest.open(0);
        press('0');
        pay(17);
        assertArrayEquals(new int[]{5, 5, 5, 5, 5}, PlayerData.attributes);
        assertEquals((PlayerData.stats[0] - 1) * 3, PlayerData.points[3]);
        PlayerData.skillPoints = 0;
        // Two learnt skills, 3 and 2 levels, are refunded as the 5 points checked below, and the
        // shortcut that held skill 0 is cleared to -1.
        PlayerData.skills[0][0] = 3;
        PlayerData.skills[5][0] = 2;
        PlayerData.shortcuts[0] = 0;
        MenuTest.open(2);
        press('0');
        pay(18);
        assertEquals("levels come back as points", 5, PlayerData.skillPoints);
        assertEquals(0, PlayerData.skills[0][0]);
        assertEquals(-1, PlayerData.shortcuts[0]);
        PlayerData.skills[0][0] = 20;
        press(SELECT);
        pay(19);
        assertEquals("the skill cap", 30, PlayerData.skillLevelCap);
        ShopTest.ultimateRefine();
        int refine = PlayerData.equipment[0][1];
        press(SELECT);
        pay(20);
        assertEquals(refine + 4, PlayerData.equipment[0][1]);
    }
}
