/*
 * Plays the town's tasks and shops through key presses on the running device, checking stages,
 * gold, bag contents, screen modes and notices. Tests run in name order on one shared hero: only
 * the first starts a new game, and later ones rely on what earlier ones left, such as the map the
 * hero stands on. go, talkTo and readDialog are the steps most tests repeat: load a map and wait
 * for it, place the hero next to an NPC and press select, then page the dialog shut.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The people of the town: tasks, the merchant, the blacksmith, teleports, the diary and the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest {

    static PlayerData hero() {
        return GameState.player;
    }

    /**
     * Queues the load of a map with the hero at tile (col, row), then waits up to ten seconds for
     * pendingMapData to clear on that map.
     */
    static void go(int map, int col, int row) {
        GameState.enterMap(new short[]{(short) map, (short) col, (short) row});
        frames(2);
        waitFor("map " + map, () -> GameState.pendingMapData == null && GameState.currentMap == map, 10000);
        frames(2);
    }

    /** Stands below the NPC of the type, facing it, and presses select. */
    static void talkTo(int type) {
        // When several NPCs share the type the hero ends at the last one; with none, the hero
        // stays put and the dialog check fails.
        for (int i = 0; i < GameState.npcs.size; i++) {
            Actor npc = (Actor) GameState.npcs.get(i);
            if (npc instanceof Pickup && npc.typeId == type) {
                hero().x = npc.x;
                hero().y = npc.y + 20;
                hero().direction = 0;
            }
        }
        frames(2);
        press(SELECT);
        assertTrue("a dialog opens", MessageBox.visible);
    }

    /** Pages through the dialog until it closes. */
    static void readDialog() {
        while (MessageBox.visible) {
            press(SELECT);
        }
        frames(2);
    }

    static String notice() {
        return MessageBox.tooltip != null && MessageBox.tooltip.alive ? MessageBox.tooltip.text : null;
    }

    static void cell(int row, int col) {
        MenuTest.cell(row, col);
    }

    /** Kills every monster of the map with one strong blow each. */
    static void clearMonsters() {
        // Attack is raised through strength and recalculate, then brought back to strength 5 at
        // the end.
        PlayerData.attributes[0] = 999;
        PlayerData.recalculate();
        for (int i = 0; i < GameState.enemies.size; i++) {
            Enemy monster = (Enemy) GameState.enemies.get(i);
            while (monster.active && !monster.isDead()) {
                // The hero is placed again before every blow, 24 pixels to the left and facing
                // direction 3, in case the monster has moved.
                hero().x = monster.x - 24;
                hero().y = monster.y;
                hero().direction = 3;
                press(SELECT);
            }
        }
        PlayerData.attributes[0] = 5;
        PlayerData.recalculate();
    }

    @Test
    public void a_theElderGivesATaskThatKillingAndFetchingComplete() {
        newGame();
        talkTo(13);
        assertTrue(MessageBox.lines[0].startsWith("Elder:"));
        readDialog();
        // Reading the Elder's dialog accepts task 0.
        assertEquals("accepted", 0, Physics.taskStages[0]);
        MenuTest.open(3);
        assertEquals(10, GameUi.screenMode);
        press(DOWN);
        frames(2);
        java.awt.image.BufferedImage shot = screenshot();
        boolean blue = false;
        // The second list row starts below the header image with text centred in it: for example,
        // a 30-pixel header and a 12-pixel font give 14 + 9 + 12 = 35.
        int top = 14 + (GameUi.uiImages[0].getHeight() - GameCanvas.fontHeight) / 2 + GameCanvas.fontHeight;
        // Any pure blue pixel in that row passes.
        for (int x = 58; x < 200; x++) {
            for (int y = top; y < top + GameCanvas.fontHeight; y++) {
                blue |= (shot.getRGB(x, y) & 0xFFFFFF) == 0x0000FF;
            }
        }
        assertTrue("the active task is listed in blue", blue);
        MenuTest.close();
        go(1, 26, 20);
        clearMonsters();
        // Task 0 counts clears only on map 2.
        assertEquals("kills on another map leave the road", 0, Physics.taskStages[0]);
        go(2, 26, 20);
        clearMonsters();
        assertEquals("the road is clear", 1, Physics.taskStages[0]);
        go(0, 26, 20);
        talkTo(13);
        readDialog();
        assertEquals("done", 2, Physics.taskStages[0]);
        talkTo(13);
        readDialog();
        assertEquals("the next task", 0, Physics.taskStages[1]);
        go(4, 8, 35);
        // Walking down from tile (8, 35) on map 4 picks up the charm, item 600.
        hold(DOWN, 500);
        assertEquals("the charm is found", 1, Physics.taskStages[1]);
        assertEquals(1, CombatTest.count(600));
        go(0, 26, 20);
        talkTo(13);
        readDialog();
        assertEquals(2, Physics.taskStages[1]);
        assertEquals("the charm is handed over", 0, CombatTest.count(600));
    }

    @Test
    public void b_theMerchantSellsAndBuys() {
        // 100 gold, and the first ware costs 30.
        PlayerData.stats[8] = 100;
        talkTo(14);
        readDialog();
        assertEquals(3, GameUi.screenMode);
        assertTrue(GameState.menuOpen);
        cell(0, 0);
        press(SELECT);
        assertEquals(70, PlayerData.stats[8]);
        assertEquals("BuyHP Potion", notice());
        PlayerData.stats[8] = 10;
        press(SELECT);
        assertEquals("Lack of money", notice());
        PlayerData.stats[8] = 1000;
        PlayerData.inventory[0][1] = new short[]{600, 0, 1};
        // Row 2 lists the bag for selling; the task item in column 1 cannot be sold.
        cell(2, 1);
        press(SELECT);
        assertEquals("can not discarded", notice());
        cell(2, 0);
        int potions = PlayerData.inventory[0][0][2];
        press(SELECT);
        assertEquals("selled", notice());
        // Each potion sells for 30% of its price of 30, that is 9 gold, so with 3 potions 1000
        // becomes 1027.
        assertEquals("30% of the price for each", 1000 + potions * 30 * 30 / 100, PlayerData.stats[8]);
        fillBag(101);
        cell(0, 0);
        press(SELECT);
        assertEquals("items full", notice());
        // A fresh empty bag for the later tests.
        PlayerData.inventory = new short[5][10][3];
        press(SOFT2);
        assertFalse(GameState.menuOpen);
    }

    @Test
    public void c_theBlacksmithSellsArmsAndRefines() {
        PlayerData.stats[8] = 1000;
        talkTo(15);
        readDialog();
        // The blacksmith's dialog opens its choice screen, mode 5: row 0 is the equipment shop,
        // row 1 refining with stones (id 7) and row 2 refining with high stones (id 8).
        assertEquals(5, GameUi.screenMode);
        press(SELECT);
        assertEquals("the equipment shop", 4, GameUi.screenMode);
        press(SELECT);
        // The first arm costs 100 and lands in bag[0][0] as sword 101.
        assertEquals(900, PlayerData.stats[8]);
        assertEquals(101, PlayerData.inventory[0][0][0]);
        press(SOFT2);
        PlayerData.inventory[1][0] = new short[]{7, 0, 40};
        PlayerData.inventory[1][1] = new short[]{8, 0, 1};
        PlayerData.inventory[2][0] = new short[]{7, 0, 5};
        PlayerData.inventory[2][1] = new short[]{8, 0, 1};
        talkTo(15);
        readDialog();
        press(DOWN);
        press(SELECT);
        assertEquals(6, GameUi.screenMode);
        press(SELECT);
        // The refine applies to the equipped weapon in equipment[0], which goes from +0 to +1.
        assertEquals("+1 at the first try", 1, PlayerData.equipment[0][1]);
        assertEquals(39, PlayerData.inventory[1][0][2]);
        assertEquals("one stone a refine, when stones lie in two rows", 5, PlayerData.inventory[2][0][2]);
        // From +9 the presses repeat, at most 30 times, until a failure resets the refine level to
        // 0.
        PlayerData.equipment[0][1] = 9;
        for (int i = 0; i < 30 && PlayerData.equipment[0][1] > 0; i++) {
            press(SELECT);
        }
        assertEquals("a failure drops the piece to +0", 0, PlayerData.equipment[0][1]);
        assertEquals("强化失败", notice());
        PlayerData.inventory[1][0] = new short[3];
        PlayerData.inventory[2][0] = new short[3];
        frames(20);
        press(SELECT);
        assertEquals("精炼石已用完", notice());
        press(SOFT2);
        talkTo(15);
        readDialog();
        press(DOWN);
        press(DOWN);
        press(SELECT);
        assertEquals(7, GameUi.screenMode);
        press(SELECT);
        // A high stone adds 2, taking the weapon from 0 to +2.
        assertEquals("+2 with a high stone", 2, PlayerData.equipment[0][1]);
        assertEquals(0, PlayerData.inventory[1][1][0]);
        assertEquals("one high stone a refine", 1, PlayerData.inventory[2][1][2]);
        PlayerData.inventory[2][1] = new short[3];
        press(SOFT2);
    }

    @Test
    public void d_theTeleporterSendsToReachedPoints() {
        talkTo(16);
        readDialog();
        assertEquals(17, GameUi.screenMode);
        // Each teleport entry is {map, state}, and state 2 means reached.
        assertEquals(0, Physics.locations[0][0]);
        assertEquals("the town is reached", 2, Physics.locations[0][1]);
        cell(4, 0);
        press(SELECT);
        // Point 4 (map 34) stays unreached until the hero has entered map 34.
        assertEquals("Has not been sent to arrive", notice());
        press(SOFT2);
        go(34, 26, 20);
        go(0, 26, 20);
        talkTo(16);
        readDialog();
        cell(4, 0);
        press(SELECT);
        waitFor("map 34", () -> GameState.pendingMapData == null && GameState.currentMap == 34, 10000);
        frames(2);
        // The hero arrives at the centre of the column that GameData.mapMarkers gives for map 34.
        assertEquals(GameData.mapMarkers[34][0] * 16 + 8, hero().x);
        assertFalse(GameState.menuOpen);
    }

    /**
     * Returns whether any pixel in the text area, x 3 to 236 and y 60 to 279, has colour 0xBBBBBB.
     */
    static boolean textShown() {
        frames(2);
        java.awt.image.BufferedImage shot = screenshot();
        for (int y = 60; y < 280; y++) {
            for (int x = 3; x < 237; x++) {
                if ((shot.getRGB(x, y) & 0xFFFFFF) == 0xBBBBBB) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void e_diaryPagesShowOnceFound() {
        // Empties the bag so the diary lands in bag[0][0], screen cell (3, 0).
        PlayerData.inventory = new short[5][10][3];
        go(1, 10, 12);
        // Walking up from tile (10, 12) on map 1 finds page 1, and diaryPages[0] becomes 0.
        hold(UP, 300);
        assertEquals("page 1 is found", 0, PlayerData.diaryPages[0]);
        MenuTest.open(1);
        cell(3, 0);
        press(SELECT);
        assertEquals("the diary opens", 23, GameUi.screenMode);
        assertTrue(textShown());
        press(RIGHT);
        assertEquals(24, GameUi.screenMode);
        // Page 2 has not been found, so none of its text is drawn.
        assertFalse("page 2 shows its title only", textShown());
        press(LEFT);
        press(LEFT);
        // Pages are modes 23 to 30, so LEFT from page 1 wraps to page 8.
        assertEquals("pages wrap", 30, GameUi.screenMode);
        press(SOFT2);
        assertEquals(2, GameUi.screenMode);
        MenuTest.close();
    }

    @Test
    public void f_theLastTaskEndsTheGame() {
        go(0, 26, 20);
        // With tasks 0 to 4 done and task 5 at stage 1, the Elder's talk ends the game in mode 18.
        for (int t = 0; t < 5; t++) {
            Physics.taskStages[t] = 2;
        }
        Physics.taskStages[5] = 1;
        talkTo(13);
        readDialog();
        assertEquals(18, GameUi.screenMode);
        // pendingMenu turns true once the thanks text has scrolled, and SELECT then goes to the
        // title and clears it.
        waitFor("the thanks have scrolled", () -> GameState.pendingMenu, 20000);
        press(SELECT);
        waitFor("title", () -> screen() == 5, 3000);
        assertFalse(GameState.pendingMenu);
        press(SELECT);
        waitFor("a new game", () -> screen() == 6 && GameState.pendingMapData == null, 10000);
        frames(5);
        assertEquals("the new game does not quit at once", 6, screen());
    }
}
