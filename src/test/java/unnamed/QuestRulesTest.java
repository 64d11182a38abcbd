/*
 * Checks the task rules by calling Physics and PlayerData directly, with no key presses. Events go
 * in through Physics.applyEvent, where event type 1 is talking to an NPC type and type 0 is
 * entering a map, and also through PlayerData.addItem and Physics.progress. taskStages holds -1
 * for a task not yet given and its stage afterwards; activeTypes, getTaskMap and the teleport list
 * from refreshLocations are checked against it after each change.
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

/** Rules under the tasks: stages, what moves them, the stages the map reads, and their record. */
public class QuestRulesTest {

    @BeforeClass
    public static void device() {
        GameDriver.launchDevice();
    }

    @Before
    public void newGame() {
        GameDriver.startOver();
        // Hides any dialog left over from an earlier test.
        MessageBox.visible = false;
    }

    static void talk(int npc) {
        Physics.applyEvent((short) 1, (short) npc, (short) 0);
        // Hides the dialog the talk opened, so the next call starts clean.
        MessageBox.visible = false;
    }

    @Test
    public void tasksAreOfferedInTurnAndMovedByTheirEvents() {
        talk(17);
        assertEquals(0, Physics.taskStages[6]);
        // Task 8 stays at -1 until task 6 is finished.
        assertEquals("the next extension task waits for this one", -1, Physics.taskStages[8]);
        assertEquals("the Guard has a task to give", 18, Physics.activeTypes[1]);
        assertEquals(29, Physics.getTaskMap((byte) 1));
        assertFalse(Physics.hasReachedStage(6, 1));
        talk(17);
        assertEquals("talking does not fetch the herbs", 0, Physics.taskStages[6]);
        // Picking up item 602 moves task 6 to stage 1 by itself.
        PlayerData.addItem(602);
        assertEquals(1, Physics.taskStages[6]);
        assertTrue(Physics.hasReachedStage(6, 1));
        assertEquals("the Villager waits", 17, Physics.activeTypes[1]);
        talk(17);
        assertEquals(2, Physics.taskStages[6]);
        // Handing over empties bag cell [0][1].
        assertEquals("the herbs are handed over", 0, PlayerData.inventory[0][1][0]);
        talk(17);
        // A third talk offers task 8.
        assertEquals(0, Physics.taskStages[8]);
        // A clear is reported as 100; 99 leaves the stage unchanged.
        Physics.progress((short) 99);
        assertEquals(0, Physics.taskStages[8]);
        Physics.progress((short) 100);
        assertEquals("a clear counts only on its own map", 0, Physics.taskStages[8]);
        // Map 36 is where task 8's clear counts; the current map is set back to 0 before
        // asserting.
        GameState.currentMap = 36;
        Physics.progress((short) 100);
        GameState.currentMap = 0;
        assertEquals("the cave is clear", 1, Physics.taskStages[8]);
        // Task 0 has not been given, so it has no map.
        assertEquals(-1, Physics.getTaskMap((byte) 0));
    }

    @Test
    public void theElderOffersHisTaskAndTheMerchantHisShop() {
        assertEquals(13, Physics.activeTypes[0]);
        talk(14);
        assertEquals("no task from the merchant", -1, Physics.taskStages[0]);
        // pollEvents returns true once for the queued shop and false after that.
        assertTrue(Physics.pollEvents());
        assertEquals("his shop opens after the talk", 3, GameUi.screenMode);
        assertFalse(Physics.pollEvents());
        talk(13);
        assertEquals(0, Physics.taskStages[0]);
        assertEquals(2, Physics.getTaskMap((byte) 0));
        assertFalse("no shop after a task", Physics.pollEvents());
    }

    @Test
    public void teleportPointsAreReachedByEnteringTheirMap() {
        Physics.applyEvent((short) 0, (short) 7, (short) 0);
        Physics.applyEvent((short) 0, (short) 8, (short) 0);
        Physics.refreshLocations();
        // refreshLocations builds five teleport points as {map, state}, where state 2 marks a
        // reached point and 1 one not yet reached.
        assertEquals(5, Physics.locations.length);
        assertArrayEquals(new byte[]{7, 2}, Physics.locations[1]);
        assertArrayEquals(new byte[]{15, 1}, Physics.locations[2]);
    }

    @Test
    public void progressSurvivesMapLoadsAndTheRecordButNotANewGame() {
        Physics.taskStages[6] = 2;
        Physics.taskStages[7] = 3;
        Physics.applyEvent((short) 0, (short) 15, (short) 0);
        // resetQuests runs on a map load and leaves the stages alone.
        Physics.resetQuests();
        assertEquals("a map load keeps the tasks", 3, Physics.taskStages[7]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Physics().save(new DataOutputStream(bytes));
        // Only the Physics record is saved here; newGame puts task 7 back to -1.
        newGame();
        assertEquals(-1, Physics.taskStages[7]);
        new Physics().read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(3, Physics.taskStages[7]);
        Physics.refreshLocations();
        // The reached point for map 15 comes back with the record.
        assertEquals(2, Physics.locations[2][1]);
        // The Guard's task is offered again from the restored stages.
        assertEquals(18, Physics.activeTypes[1]);
    }
}
