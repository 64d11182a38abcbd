/*
 * Drives the in-game menu through key presses on the running device, the way a player would. It
 * checks the resulting GameUi, PlayerData and MessageBox state and a few screen pixels. Tests run
 * in name order and share one hero: only the first starts a new game, and later tests build on and
 * clean up after earlier ones, so reordering or skipping a test changes what the next one sees.
 * open, cell and close press single keys until the UI reaches the wanted state, and the quest
 * tests reuse them.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu, opened with the left soft key on the map, and Continue from its save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /** Opens the menu on the map and chooses a section by its row. */
    static void open(int row) {
        // SOFT1 on the map opens the menu; a menu that is already open is kept.
        if (!GameState.menuOpen) {
            press(SOFT1);
        }
        // Backs out of any section to the main list, screen mode 0.
        while (GameUi.screenMode != 0) {
            press(SOFT2);
        }
        // Counts DOWN presses from the top row, so it relies on the main list's cursor standing at
        // row 0 once mode 0 is reached.
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    static void close() {
        // Each SOFT2 goes back one level, so this ends on the map from any depth.
        while (GameState.menuOpen) {
            press(SOFT2);
        }
    }

    /** Moves the cursor to a cell of the current screen. */
    static void cell(int row, int col) {
        // Steps one press at a time toward the target, row first and then column.
        while (GameUi.selRow != row) {
            press(GameUi.selRow < row ? DOWN : UP);
        }
        while (GameUi.selCol != col) {
            press(GameUi.selCol < col ? RIGHT : LEFT);
        }
    }

    static String notice() {
        // Gives null when no tooltip exists or it has expired, so an old notice is not taken for a
        // new one.
        return MessageBox.tooltip != null && MessageBox.tooltip.alive ? MessageBox.tooltip.text : null;
    }

    @Test
    public void a_theMenuMovesOpensAndGoesBack() {
        newGame();
        press(SOFT1);
        assertTrue(GameState.menuOpen);
        press(DOWN);
        assertEquals(1, GameUi.selRow);
        press(UP);
        press(UP);
        // From row 1, two UPs pass row 0 and wrap to the last of seven rows.
        assertEquals("rows wrap", 6, GameUi.selRow);
        press(SELECT);
        assertEquals("System", 15, GameUi.screenMode);
        press(SOFT2);
        assertEquals(0, GameUi.screenMode);
        press(SOFT2);
        assertFalse(GameState.menuOpen);
    }

    @Test
    public void b_freePointsRaiseAttributes() {
        // Two free points; points[0] is attack and attributes[0] is strength.
        PlayerData.points[3] = 2;
        int attack = PlayerData.points[0];
        open(0);
        assertEquals(1, GameUi.screenMode);
        press(SELECT);
        // Strength is 5 on a new game, so one point makes it 6.
        assertEquals(6, PlayerData.attributes[0]);
        assertEquals(1, PlayerData.points[3]);
        assertTrue("attack follows strength", PlayerData.points[0] > attack);
        press(SELECT);
        press(SELECT);
        // Three presses with two points: the third is refused and strength stops at 7.
        assertEquals("no points left", 7, PlayerData.attributes[0]);
        assertEquals(0, PlayerData.points[3]);
    }

    @Test
    public void c_itemsAreUsedEquippedRemovedAndDiscarded() {
        // Level 5, so the Iron Sword in bag[0][1] can be equipped.
        PlayerData.stats[0] = 5;
        PlayerData.recalculate();
        short[][][] bag = PlayerData.inventory;
        bag[0][0] = new short[]{2, 0, 3};
        bag[0][1] = new short[]{102, 2, 1};
        bag[0][2] = new short[]{201, 0, 1};
        bag[0][3] = new short[]{600, 0, 1};
        // HP set low so the potion's healing shows.
        PlayerData.stats[1] = 10;
        open(1);
        assertEquals(2, GameUi.screenMode);
        // Bag rows start at screen row 3; row 0 holds the equipment, with the weapon in column 0
        // and the armour in column 1.
        cell(3, 0);
        press(SELECT);
        assertEquals("a potion heals", 90, PlayerData.stats[1]);
        assertEquals(2, bag[0][0][2]);
        int attack = PlayerData.points[0];
        cell(3, 1);
        press(SELECT);
        assertEquals(102, PlayerData.equipment[0][0]);
        assertEquals("the refine level goes with it", 2, PlayerData.equipment[0][1]);
        assertEquals("the old sword comes back", 101, bag[0][1][0]);
        assertTrue(PlayerData.points[0] > attack);
        // The hero's image in uiImages[5] must be the same object that loadIcon(5, 2) returns once
        // the sword changes.
        assertSame("the hero shows the new sword", ImageUtil.loadIcon(5, 2), UiAssets.uiImages[5]);
        cell(3, 2);
        press(SELECT);
        assertEquals(201, PlayerData.equipment[1][0]);
        cell(0, 0);
        // Selecting the equipped weapon tries to take it off; the slot refuses and keeps 102.
        press(SELECT);
        assertEquals("这是您最后的武器", notice());
        assertEquals(102, PlayerData.equipment[0][0]);
        cell(0, 1);
        press(SELECT);
        assertEquals("armour goes back into the bag", 0, PlayerData.equipment[1][0]);
        cell(0, 0);
        // '*' is the discard key; equipped pieces and task items (id 600 here) are refused.
        press('*');
        assertEquals("不能删除装备物品", notice());
        cell(3, 3);
        press('*');
        assertEquals("不能删除任务物品", notice());
        assertEquals(600, bag[0][3][0]);
        cell(3, 0);
        press('*');
        assertEquals("discarded", notice());
        assertEquals(0, bag[0][0][0]);
        // Re-equips the armour directly, then fills the bag with fillBag so that taking it off has
        // nowhere to go.
        PlayerData.equipment[1][0] = 201;
        fillBag(3);
        cell(0, 1);
        press(SELECT);
        assertEquals("items full", notice());
        assertEquals(201, PlayerData.equipment[1][0]);
        // Empties the bag for the tests that follow, since they share this hero.
        PlayerData.inventory = new short[5][10][3];
    }

    @Test
    public void d_descriptionsOpenAndReturnToTheCell() {
        // Bag row 1 is screen row 4, so cell (4, 4) is inventory[1][4].
        PlayerData.inventory[1][4] = new short[]{164, 3, 1};
        open(1);
        cell(4, 4);
        press(SOFT1);
        assertEquals(16, GameUi.screenMode);
        // The description's first line is the item name with its refine level.
        assertEquals("Seraph Staff +3", GameUi.textLines[0]);
        press(SOFT2);
        // Going back restores the section and the cursor cell that the description was opened
        // from.
        assertEquals(2, GameUi.screenMode);
        assertEquals(4, GameUi.selRow);
        assertEquals(4, GameUi.selCol);
        // Row 3 is the task list and row 4 the world map; SOFT1 opens the description screen from
        // both.
        open(3);
        press(SOFT1);
        assertEquals(16, GameUi.screenMode);
        assertEquals("Task：Has not yet accepted。", GameUi.textLines[0]);
        open(4);
        press(SOFT1);
        assertEquals(GameUi.mapHintText.substring(0, 4), GameUi.textLines[0].substring(0, 4));
        press(DOWN);
        // The map hint fits on the screen, so DOWN leaves the scroll offset at 0.
        assertEquals("text that fits does not scroll", 0, GameUi.scrollOffset);
        press(SOFT2);
        // Back from that description returns to the world map, mode 11.
        assertEquals(11, GameUi.screenMode);
        PlayerData.inventory[1][4] = new short[3];
    }

    @Test
    public void e_theSkillTreeLearnsAndOffersWhatIsMissing() {
        // One skill point, with the cursor starting on Smash.
        PlayerData.skillPoints = 1;
        open(2);
        assertEquals(9, GameUi.screenMode);
        frames(2);
        // Read after two frames so the drawn screen is current.
        assertEquals("the learn arrow", 0x40C040, screenshot().getRGB(120, 309) & 0xFFFFFF);
        press(SELECT);
        assertEquals("Smash learnt", 1, PlayerData.skills[0][0]);
        assertEquals(0, PlayerData.skillPoints);
        // With no points left, select switches the display to GameCanvas2 with AppState.state 4.
        press(SELECT);
        waitFor("the 5 skill points offer", () -> current() instanceof GameCanvas2 && AppState.state == 4, 3000);
        frames(2);
        press(SOFT2);
        // SOFT2 there returns to the game canvas with the skill tree still open.
        waitFor("back", () -> current() == com.MainMidlet.gameCanvas, 3000);
        assertEquals(9, GameUi.screenMode);
        PlayerData.skillPoints = 1;
        // A skill at level 20, with skillLevelCap at the 20 restored at the end, leads instead to
        // the state-19 offer.
        PlayerData.skills[0][0] = 20;
        press(SELECT);
        waitFor("the skill cap offer", () -> current() instanceof GameCanvas2 && AppState.state == 19, 3000);
        frames(2);
        press(SOFT2);
        waitFor("back", () -> current() == com.MainMidlet.gameCanvas, 3000);
        // With the cap raised to 30 and the skill at level 30 there is no offer, only a notice,
        // and the point is kept.
        PlayerData.skillLevelCap = 30;
        PlayerData.skills[0][0] = 30;
        press(SELECT);
        assertEquals("The highest level", notice());
        assertEquals(1, PlayerData.skillPoints);
        // Restores the cap and Smash's level for later tests.
        PlayerData.skillLevelCap = 20;
        PlayerData.skills[0][0] = 1;
    }

    @Test
    public void f_theWorldMapMarksTheCurrentMap() {
        open(4);
        assertEquals(11, GameUi.screenMode);
        assertEquals("Current Map:Riverside Town", GameUi.mapTitle);
        frames(2);
        java.awt.image.BufferedImage shot = screenshot();
        for (int i = 0; i < GameUi.worldMapCells.length; i++) {
            // Cells are 14 pixels apart from (66, 124); the centre pixel of each map's cell must
            // not be black.
            assertNotEquals("cell of map " + i, 0x2A2218 & 0, shot.getRGB(66 + GameUi.worldMapCells[i][0] * 14 + 8, 124 + GameUi.worldMapCells[i][1] * 14 + 8) & 0xFFFFFF);
        }
        assertEquals("the hero's dot", 0x40A0FF, shot.getRGB(71, 129 + 2 * 14) & 0xFFFFFF);
    }

    @Test
    public void g_shortcutsTakeSkillsAndItems() {
        // An MP potion (id 3) in bag[0][0] for the item bar.
        PlayerData.inventory[0][0] = new short[]{3, 0, 2};
        open(5);
        assertEquals(12, GameUi.screenMode);
        // Selecting a key in mode 12 opens the skill chooser, mode 13, and choosing there stores
        // the skill index and returns.
        press(SELECT);
        assertEquals(13, GameUi.screenMode);
        press(SELECT);
        assertEquals("Smash on key 1", 0, PlayerData.shortcuts[0]);
        assertEquals(12, GameUi.screenMode);
        // Row 5 is the item bar; its chooser, mode 14, shows the bag with its rows from screen row
        // 3.
        cell(5, 0);
        press(SELECT);
        assertEquals(14, GameUi.screenMode);
        cell(3, 0);
        press(SELECT);
        // shortcuts[5] holds an item id, while shortcuts[0] holds a skill index.
        assertEquals("MP potion on the item bar", 3, PlayerData.shortcuts[5]);
        close();
        frames(2);
        // After closing, the HUD slot for key 1 is drawn in Smash's colour.
        assertEquals("the HUD shows Smash", 0x30A0E0, screenshot().getRGB(112, 301) & 0xFFFFFF);
        // '#' uses the item bar, which starts its timer.
        press('#');
        assertTrue(PlayerData.itemBarTicks > 0);
    }

    @Test
    public void h_systemSoundAboutSaveExitContinueAndNewGame() throws Exception {
        open(6);
        assertEquals(15, GameUi.screenMode);
        // Row 0 of System opens the sound screen, mode 19.
        press(SELECT);
        assertEquals(19, GameUi.screenMode);
        press(LEFT);
        // LEFT then SELECT switches sound on at once and starts the current map's music.
        press(SELECT);
        assertTrue("sound on at once", ImageUtil.soundOn);
        waitFor("the map's music", () -> track() == GameData.mapMusic[0], 3000);
        assertEquals(15, GameUi.screenMode);
        cell(2, 0);
        press(SELECT);
        // Row 2 is About, mode 20, whose text is longer than the visible lines.
        assertEquals(20, GameUi.screenMode);
        assertTrue(GameUi.textLines.length > GameUi.visibleLines);
        press(DOWN);
        assertEquals("long text scrolls", 1, GameUi.scrollOffset);
        frames(2);
        java.awt.image.BufferedImage shot = screenshot();
        // Scrolled part way, both scroll arrows are drawn.
        assertEquals("arrow up", 0xAAAAAA, shot.getRGB(120, 303) & 0xFFFFFF);
        assertEquals("arrow down", 0xAAAAAA, shot.getRGB(120, 313) & 0xFFFFFF);
        press(SOFT2);
        // a hero worth saving, on map 1
        close();
        // Enters map 1 at tile (20, 7) and waits until the load has finished.
        GameState.enterMap(new short[]{1, 20, 7});
        waitFor("map 1", () -> GameState.pendingMapData == null && GameState.currentMap == 1, 10000);
        frames(2);
        // Non-default values for each saved part, plus timed effects that the record must not
        // keep.
        PlayerData.stats[8] = 4321;
        PlayerData.attributes[2] = 9;
        PlayerData.skills[5][0] = 2;
        PlayerData.equipment[3] = new short[]{251, 1};
        PlayerData.inventory[2][3] = new short[]{7, 0, 5};
        PlayerData.diaryPages[2] = 0;
        Physics.taskStages[0] = 1;
        PlayerData.stimulantTicks = 299;
        PlayerData.skillTimers[1] = 200;
        PlayerData.itemBarTicks = 30;
        // poisonTicks is a private field, so it is set through reflection.
        ticks("poisonTicks").setInt(GameState.player, 70);
        // a store without record 1 takes no save, and the game lets go of it
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("rmsGAME", true);
        store.addRecord(new byte[1], 0, 1);
        store.addRecord(new byte[1], 0, 1);
        store.deleteRecord(1);
        store.closeRecordStore();
        open(6);
        cell(1, 0);
        press(SELECT);
        assertEquals("Save failed", notice());
        javax.microedition.rms.RecordStore.deleteRecordStore("rmsGAME");
        // With the store deleted, the next save creates it afresh and succeeds.
        press(SELECT);
        assertEquals("Saved", notice());
        assertTrue(RmsUtil.hasRecord("rmsGAME"));
        // Row 3 of System exits to the title, screen 5, with the title music.
        cell(3, 0);
        press(SELECT);
        waitFor("title", () -> screen() == 5, 3000);
        assertEquals("the title music", 0, track());
        // Clears saved values in memory so that only Continue can bring them back.
        PlayerData.stats[8] = 0;
        PlayerData.inventory[2][3] = new short[3];
        Physics.taskStages[0] = -1;
        // RIGHT on the title moves to Continue, index 1, which is offered because the record now
        // exists.
        press(RIGHT);
        frames(2);
        assertEquals("Continue is offered now", 1, menuCursor());
        press(SELECT);
        waitFor("the saved map", () -> screen() == 6 && GameState.pendingMapData == null && GameState.currentMap == 1, 15000);
        frames(2);
        // The hero stands at the centre of the saved tile: 20 * 16 + 8 = 328 and 7 * 16 + 8 = 120.
        assertEquals(20 * 16 + 8, GameState.player.x);
        assertEquals(7 * 16 + 8, GameState.player.y);
        assertEquals(4321, PlayerData.stats[8]);
        assertEquals(9, PlayerData.attributes[2]);
        assertEquals(2, PlayerData.skills[5][0]);
        assertEquals(1, PlayerData.equipment[3][1]);
        assertEquals(5, PlayerData.inventory[2][3][2]);
        assertEquals(0, PlayerData.diaryPages[2]);
        assertEquals(1, Physics.taskStages[0]);
        assertEquals("effects are not kept", 0, PlayerData.stimulantTicks + PlayerData.skillTimers[1] + PlayerData.itemBarTicks);
        assertEquals(0, ticks("poisonTicks").getInt(GameState.player));
        // exit again and start a New game: the hero's ailments stay behind too
        ticks("poisonTicks").setInt(GameState.player, 70);
        ticks("slowTicks").setInt(GameState.player, 42);
        ticks("stunTicks").setInt(GameState.player, 14);
        open(6);
        cell(3, 0);
        press(SELECT);
        waitFor("title", () -> screen() == 5, 3000);
        // SELECT on the title this time starts a New game on map 0.
        press(SELECT);
        waitFor("map 0", () -> screen() == 6 && GameState.pendingMapData == null && GameState.currentMap == 0, 15000);
        assertEquals(0, ticks("poisonTicks").getInt(GameState.player) + ticks("slowTicks").getInt(GameState.player) + ticks("stunTicks").getInt(GameState.player));
    }

    /**
     * Looks up a private field of PlayerData by name and makes it accessible for reading and
     * writing.
     */
    static java.lang.reflect.Field ticks(String name) throws Exception {
        java.lang.reflect.Field f = PlayerData.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
