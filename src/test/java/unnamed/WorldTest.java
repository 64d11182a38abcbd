/*
 * Plays a new game through the emulator with key presses and checks the world as a player sees it.
 * Tests run in name order on one running game: a starts it from the title and loads map 0, the
 * next tests walk the same hero, sample screenshots and the draw order, cross to map 1 and back,
 * and the last one opens and closes the menu. place moves the hero directly and lets frames run so
 * that the camera and the sort order catch up. walkOut holds a key until a map load begins and
 * then waits for that load to finish.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game and the world: loading, walking, the camera, the HUD, map exits and the menu key. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

    static void place(int x, int y) {
        GameState.player.x = x;
        GameState.player.y = y;
        frames(3);
    }

    /** Walks toward the key until a map starts loading, then waits for it. */
    static void walkOut(int key) {
        MIDletDisplay.keyPressed(key);
        // The key is released only once the load has begun, so the hero keeps walking until he
        // reaches the exit.
        waitFor("map load", () -> GameState.pendingMapData != null, 5000);
        MIDletDisplay.keyReleased(key);
        waitFor("map loaded", () -> GameState.pendingMapData == null, 10000);
        frames(2);
    }

    @Test
    public void a_newGameLoadsMapZeroAtItsStartTile() {
        toTitle(true);
        press(SELECT);
        // Waiting for step 6 ensures the loading bar has drawn part of its length before the
        // screenshot.
        waitFor("loading", () -> GameState.pendingMapData != null && GameState.loadStep >= 6, 5000);
        // The bar sits 70% of the way down the space above a 6 px margin and one font line, plus
        // one font height; with a 12 px font that is (320 - 6 - 12) * 70 / 100 + 12 = 223.
        int barY = (320 - 6 - GameCanvas.fontHeight) * 70 / 100 + GameCanvas.fontHeight;
        assertEquals("the bar at 70% of the height", 0x001817, screenshot().getRGB(31, barY) & 0xFFFFFF);
        int[] steps = new int[2];
        // Polls while pendingMapData is set, keeping the highest step seen, and finishes once the
        // load clears it.
        waitFor("load", () -> {
            if (GameState.pendingMapData != null) {
                steps[0] = Math.max(steps[0], GameState.loadStep);
                return false;
            }
            return true;
        }, 10000);
        frames(2);
        // Polling can miss the last step, so one short of loadTotal is enough.
        assertTrue("the bar grows step by step to the end", steps[0] >= GameState.loadTotal - 1);
        assertEquals(0, GameState.currentMap);
        // Start tile (28, 32), centred: 28 * 16 + 8 = 456 and 32 * 16 + 8 = 520.
        assertEquals(28 * 16 + 8, GameState.player.x);
        assertEquals(32 * 16 + 8, GameState.player.y);
        assertTrue(MessageBox.titleVisible);
        assertEquals("Enter" + GameData.locationNames[0], MessageBox.title);
        assertEquals(GameData.mapMusic[0], track());
        // Soft-key commands on the map are 2 and 8; test f checks that they come back after the
        // menu.
        assertEquals(2, GameCanvas.leftCommand);
        assertEquals(8, GameCanvas.rightCommand);
    }

    @Test
    public void b_walkingAnimatesStopsAtWallsAndTheCameraFollows() {
        Actor hero = GameState.player;
        // Each row is {key, facing, x sign, y sign}: walking actions are the facing plus 4, and
        // standing ones equal the facing.
        int[][] ways = {{RIGHT, 3, 1, 0}, {DOWN, 1, 0, 1}, {LEFT, 2, -1, 0}, {UP, 0, 0, -1}};
        for (int[] way : ways) {
            int x = hero.x;
            int y = hero.y;
            MIDletDisplay.keyPressed(way[0]);
            sleep(300);
            assertEquals("walks facing the key", 4 + way[1], hero.action);
            MIDletDisplay.keyReleased(way[0]);
            frames(2);
            assertEquals("stands when the key is let go", way[1], hero.action);
            // The product is positive only if the hero moved the way the key points.
            assertTrue("moved " + way[1], way[2] * (hero.x - x) > 0 || way[3] * (hero.y - y) > 0);
        }
        // x 40 is near the west wall on row 32; holding LEFT must stop him at x 25, the wall edge
        // plus 9, with the camera still at 0.
        place(40, 520);
        hold(LEFT, 400);
        assertEquals("stops at the wall's edge", 16 + 9, hero.x);
        assertEquals("the camera stops at the map's edge", 0, TileMap.camX);
        hold(RIGHT, 3000);
        assertTrue(TileMap.camX > 0);
        // The camera trails the hero by at most one camera step from keeping him 120 px in, half
        // the 240 px view.
        assertTrue("the camera keeps the hero near the centre", Math.abs(hero.x - TileMap.camX - 120) <= TileMap.maxStep);
        place(TileMap.mapPixelW - 40, 520);
        frames(20);
        // Near the east edge the camera clamps to the map width minus the 240 px view.
        assertEquals(TileMap.mapPixelW - 240, TileMap.camX);
    }

    @Test
    public void c_hudShowsBarsAndSkillSlots() {
        PlayerData.skills[0][0] = 1;
        PlayerData.shortcuts[0] = 0;
        // This value of stats[5] fills the EXP bar to half, ending between x 121 and 123; it is
        // reset to 0 afterwards so later tests start with no EXP.
        PlayerData.stats[5] = PlayerData.stats[7] - PlayerData.stats[6] / 2;
        frames(3);
        java.awt.image.BufferedImage shot = screenshot();
        // The pixels 16 and 6 px above the bottom sample the HP and MP bars; (112, 301) lies on
        // the slot of shortcut key 1, drawn in the colour AssetGen gives the k_ skill icons.
        assertEquals("HP", 0xFF0000, shot.getRGB(32, 320 - 16) & 0xFFFFFF);
        assertEquals("MP", 0x0000FF, shot.getRGB(32, 320 - 6) & 0xFFFFFF);
        assertEquals("EXP half full", 0xFF9900, shot.getRGB(31 + 90, 320 - 26) & 0xFFFFFF);
        assertNotEquals(0xFF9900, shot.getRGB(31 + 92, 320 - 26) & 0xFFFFFF);
        assertEquals("the learnt skill on key 1", 0x30A0E0, shot.getRGB(112, 301) & 0xFFFFFF);
        PlayerData.stats[5] = 0;
    }

    @Test
    public void d_objectsLowerOnScreenAreDrawnInFront() {
        Actor elder = null;
        for (int i = 0; i < GameState.npcs.size; i++) {
            // AssetGen places NPC type 13 on map 0 at tile (20, 13); if there were several
            // matches, the loop would keep the last.
            if (((Actor) GameState.npcs.get(i)).typeId == 13) {
                elder = (Actor) GameState.npcs.get(i);
            }
        }
        // Standing 20 px above the elder must draw the hero first, and 20 px below must draw him
        // after.
        place(elder.x + 30, elder.y - 20);
        assertTrue(drawnBefore(GameState.player, elder));
        place(elder.x + 30, elder.y + 20);
        assertTrue(drawnBefore(elder, GameState.player));
    }

    static boolean drawnBefore(Object first, Object second) {
        int a = -1;
        int b = -1;
        // drawOrder rows hold indices into sortedObjects in drawing order; the result is true only
        // if both objects are found and first comes before second.
        for (int i = 0; i < GameState.sortedObjects.size; i++) {
            Object o = GameState.sortedObjects.get(GameState.drawOrder[i][0]);
            a = o == first ? i : a;
            b = o == second ? i : b;
        }
        return a >= 0 && b > a;
    }

    @Test
    public void e_anExitLoadsTheLinkedMapAndLeadsBack() {
        // Tile (26, 37) is just north of map 0's south opening, so walking DOWN leaves through it.
        place(26 * 16 + 8, 37 * 16 + 8);
        walkOut(DOWN);
        assertEquals("the world map links map 0 southward to map 1", 1, GameState.currentMap);
        assertEquals(26 * 16 + 8, GameState.player.x);
        // He arrives on map 1 at row 1, y 24, in the same column.
        assertEquals(16 + 8, GameState.player.y);
        walkOut(UP);
        assertEquals(0, GameState.currentMap);
        // Back on map 0 he lands on row 38, y 616, just inside the south wall.
        assertEquals(38 * 16 + 8, GameState.player.y);
    }

    @Test
    public void f_theLeftSoftKeyOpensTheMenuAndTheRightClosesIt() {
        press(SOFT1);
        assertTrue(GameState.menuOpen);
        // With the menu open, the left command becomes 0 and screen mode 0 shows.
        assertEquals(0, GameUi.screenMode);
        assertEquals(0, GameCanvas.leftCommand);
        press(SOFT2);
        assertFalse(GameState.menuOpen);
        assertEquals(2, GameCanvas.leftCommand);
        assertEquals(8, GameCanvas.rightCommand);
    }
}
