/*
 * Checks the hero rules by calling PlayerData and Physics directly instead of pressing keys. Each
 * test starts from GameDriver.startOver with screen mode 2 set, so PlayerData.useSelectedItem acts
 * on the cell chosen through GameUi.selRow and selCol. The save tests write a PlayerData record
 * followed by a Physics record into one byte stream, and read them back in that same order so each
 * read meets the bytes its matching save wrote.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules under the menu: items and equipment, derived stats, the skill tree and the save record. */
public class MenuRulesTest {

    /**
     * The device is launched once for the whole class; each test only resets the hero.
     */
    @BeforeClass
    public static void device() {
        GameDriver.launchDevice();
    }

    @Before
    public void freshHero() {
        GameDriver.startOver();
        // Mode 2 is the bag screen, whose cursor useSelectedItem reads.
        GameUi.screenMode = 2;
    }

    static void use(int row, int col) {
        // Bag rows start at screen row 3, so bag row 0 is cursor row 3.
        GameUi.selRow = row + 3;
        GameUi.selCol = col;
        PlayerData.useSelectedItem();
    }

    @Test
    public void equipmentNeedsItsLevelAndCarriesItsRefine() {
        PlayerData.inventory[0][0] = new short[]{102, 3, 1};
        use(0, 0);
        // A fresh hero is level 1 in stats[0], so the level-5 sword stays in the bag and the
        // starting sword 101 stays equipped.
        assertEquals("Iron Sword needs level 5", 101, PlayerData.equipment[0][0]);
        PlayerData.stats[0] = 5;
        PlayerData.recalculate();
        // Taken before the swap so the new attack can be checked against it.
        int attack = PlayerData.points[0];
        use(0, 0);
        assertArrayEquals(new short[]{102, 3}, PlayerData.equipment[0]);
        assertArrayEquals(new short[]{101, 0, 1}, PlayerData.inventory[0][0]);
        // The starting sword gave 8, and Iron Sword gives 20 plus 10% of 20, that is 2, for each
        // of its 3 refine levels, so attack falls by 8 and rises by 26.
        assertEquals("20 and 10% of it per refine level", attack - 8 + 20 + 2 * 3, PlayerData.points[0]);
        PlayerData.inventory[0][1] = new short[]{7, 0, 4};
        use(0, 1);
        // Using a stone (id 7) leaves its count of 4 untouched.
        assertEquals("a stone does nothing by itself", 4, PlayerData.inventory[0][1][2]);
        PlayerData.inventory[0][2] = new short[]{4, 0, 1};
        use(0, 2);
        assertEquals("the stimulant's effect runs", 300, PlayerData.stimulantTicks);
        assertEquals("the last one empties its cell", 0, PlayerData.inventory[0][2][0]);
        // The stimulant lifts attack above what the equipment alone gives.
        assertTrue(PlayerData.points[0] > attack - 8 + 20 + 2 * 3);
    }

    @Test
    public void skillsAreLearnableWhenTheLevelAndTheSkillsBeforeThemAllow() {
        // Column 3 marks a skill as learnable and column 0 holds its learnt level.
        assertEquals(1, PlayerData.skills[0][3]);
        assertEquals("needs level 3", 0, PlayerData.skills[3][3]);
        PlayerData.stats[0] = 10;
        PlayerData.updateSkills();
        // Level 10 is enough, but skill 3 stays locked until Smash (skill 0) has a level.
        assertEquals("needs Smash first", 0, PlayerData.skills[3][3]);
        PlayerData.skills[0][0] = 1;
        PlayerData.skills[3][0] = 1;
        PlayerData.updateSkills();
        // With skills 0 and 3 learnt, skill 4 still waits until skills 1 and 2 are learnt.
        assertEquals("Iron Skin needs Guard too", 0, PlayerData.skills[4][3]);
        PlayerData.skills[1][0] = 1;
        PlayerData.skills[2][0] = 1;
        PlayerData.updateSkills();
        assertEquals(1, PlayerData.skills[4][3]);
        int defence = PlayerData.points[1];
        PlayerData.skills[2][0] = 3;
        PlayerData.updateSkills();
        // The expected defence is scaled by Guard's effect percentage: for example, an effect of
        // 10 on a defence of 50 gives 50 * 110 / 100 = 55.
        assertEquals("Guard raises defence by its effect", defence * (100 + PlayerData.skills[2][2]) / 100, PlayerData.points[1]);
    }

    /**
     * Builds a save record from a new PlayerData placed at pixel (168, 200), the centre of tile
     * (10, 12) with 16-pixel tiles, followed by the Physics record.
     */
    static byte[] saved() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        PlayerData hero = new PlayerData();
        hero.x = 10 * 16 + 8;
        hero.y = 12 * 16 + 8;
        hero.save(out);
        new Physics().save(out);
        return bytes.toByteArray();
    }

    @Test
    public void theSaveRecordRestoresWhatWasSavedOnItsMap() {
        GameState.currentMap = 3;
        PlayerData.stats[8] = 999;
        PlayerData.shortcuts[2] = 7;
        PlayerData.inventory[4][9] = new short[]{2, 0, 7};
        PlayerData.skillLevelCap = 30;
        Physics.taskStages[6] = 2;
        byte[] record = saved();
        // Resets everything, so each asserted value can only come back from the record.
        freshHero();
        GameState.currentMap = 0;
        // A map load already queued for map 0; reading the record must replace it.
        GameState.pendingMapData = new short[]{0, 28, 32};
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        new PlayerData().read(in);
        new Physics().read(in);
        assertEquals(999, PlayerData.stats[8]);
        assertEquals(7, PlayerData.shortcuts[2]);
        assertArrayEquals(new short[]{2, 0, 7}, PlayerData.inventory[4][9]);
        assertEquals(30, PlayerData.skillLevelCap);
        assertEquals(2, Physics.taskStages[6]);
        // The record carries the saved map and the hero's tile: 168 / 16 = 10 and 200 / 16 = 12.
        assertArrayEquals("the saved map loads instead", new short[]{3, 10, 12}, GameState.pendingMapData);
    }

    @Test
    public void aShortRecordLeavesAFreshHero() {
        PlayerData.stats[8] = 999;
        Physics.taskStages[0] = 1;
        byte[] record = saved();
        // Half the record cuts the stream mid-read, so both reads run out of data.
        byte[] part = new byte[record.length / 2];
        System.arraycopy(record, 0, part, 0, part.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(part));
        new PlayerData().read(in);
        new Physics().read(in);
        // The cut record leaves the fresh hero's 200 gold and the untaken task at -1, not the
        // saved 999 and stage 1.
        assertEquals(200, PlayerData.stats[8]);
        assertEquals(-1, Physics.taskStages[0]);
        // Reading the bytes readRecord returns for a store these tests never write also leaves a
        // fresh hero at level 1.
        new PlayerData().read(new DataInputStream(new ByteArrayInputStream(RmsUtil.readRecord("rmsNONE"))));
        assertEquals(1, PlayerData.stats[0]);
    }
}
