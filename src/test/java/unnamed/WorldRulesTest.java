/*
 * Checks world rules by calling the game's static code directly, without pressing keys: tile
 * collision, camera clamping, map exits, animation cycling and the defaults of a new game. The
 * device is launched once for the class so resources can load. map loads one map file into TileMap
 * and derives its pixel size from the tile grid; most tests call it first because all of them
 * share TileMap's static state.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules under the world: collision, the camera, exits, animation and the new-game hero. */
public class WorldRulesTest {

    @BeforeClass
    public static void device() {
        GameDriver.launchDevice();
    }

    static void map(int m) {
        GameState.currentMap = m;
        TileMap.mapLayers = ImageUtil.loadMapLayers("/data/map/map_" + m + ".dat");
        // Tiles are 16 px, so shifting by 4 multiplies by 16: a 52-column, 40-row map becomes 832
        // by 640 px.
        TileMap.mapPixelW = TileMap.mapLayers[0].length << 4;
        TileMap.mapPixelH = TileMap.mapLayers.length << 4;
    }

    @Test
    public void collisionFollowsTileEdgesAndNothingOutsideIsFree() {
        map(0);
        // Column 0 is wall, so pixel 15 is blocked and pixel 16, the first of column 1, is free;
        // anything outside the map, such as x -1 or y equal to the height, counts as blocked.
        assertFalse("the border wall", TileMap.isFree(15, 100));
        assertTrue(TileMap.isFree(16, 100));
        assertFalse(TileMap.isFree(-1, 100));
        assertFalse(TileMap.isFree(16, TileMap.mapPixelH));
        // Column 26 of the bottom row is inside the three-tile opening, columns 25 to 27, that
        // AssetGen cuts for map 0's southern link.
        assertTrue("the opening in the south wall", TileMap.isFree(26 * 16, TileMap.mapPixelH - 1));
    }

    @Test
    public void cameraStaysInsideTheMap() {
        map(0);
        TileMap.camX = -5;
        TileMap.camY = 10000;
        TileMap.clampCamera();
        assertEquals(0, TileMap.camX);
        // Both coordinates are pulled back: x up to 0, y down to the map height minus the view
        // height.
        assertEquals(TileMap.mapPixelH - GameCanvas.clipHeight, TileMap.camY);
        TileMap.camX = 10000;
        TileMap.clampCamera();
        assertEquals(TileMap.mapPixelW - GameCanvas.clipWidth, TileMap.camX);
        // With the map narrower than the view, the upper bound turns negative, and the clamp must
        // still end at 0.
        TileMap.mapPixelW = 100;
        TileMap.clampCamera();
        assertEquals("a map narrower than the view shows from its corner", 0, TileMap.camX);
    }

    /** Walks the hero toward the key until a map load starts, or for 40 frames. */
    static short[] walk(PlayerData hero, int action) {
        // Cleared first so that a load left from an earlier walk is not taken for this one; the
        // action is set again before every update.
        GameState.pendingMapData = null;
        for (int i = 0; i < 40 && GameState.pendingMapData == null; i++) {
            GameCanvas.pendingAction = action;
            hero.update();
        }
        return GameState.pendingMapData;
    }

    @Test
    public void exitsLeadToTheLinkedMapJustInsideItsOppositeBorder() {
        map(1);
        PlayerData hero = new PlayerData();
        hero.frameSet = UiAssets.getFrameSet(0);
        hero.x = 49 * 16 + 8;
        hero.y = 20 * 16 + 8;
        // An exit holds {map, column, row}: leaving map 1 eastward lands in map 2 at column 1,
        // just inside its west wall, on the same row 20.
        assertArrayEquals("east to map 2", new short[]{2, 1, 20}, walk(hero, 1));
        hero.x = 26 * 16 + 8;
        hero.y = 3 * 16 + 8;
        // Leaving northward lands on map 0's row 38, one tile inside its south wall, in the same
        // column 26.
        assertArrayEquals("north to map 0", new short[]{0, 26, 38}, walk(hero, 2));
        map(0);
        hero.x = 3 * 16 + 8;
        hero.y = 20 * 16 + 8;
        assertNull("the town has no way west", walk(hero, 0));
        // With no exit he walks until he is stopped at x 25, 9 px into column 1.
        assertEquals("he stands against the wall", 16 + 9, hero.x);
    }

    @Test
    public void animationsRunTheirCycleWithoutRestarting() {
        PlayerData hero = new PlayerData();
        hero.frameSet = UiAssets.getFrameSet(0);
        // Replaying the same action each tick must not restart it, so animate reports the end of
        // the cycle after 2 * frames - 1 ticks.
        hero.playAnimation(7);
        assertEquals("the action sets the facing", 3, hero.direction);
        int ticks = 0;
        while (!hero.animate()) {
            ticks++;
            hero.playAnimation(7);
        }
        assertEquals("a cycle is every frame of the action", 2 * hero.frameSet[7].length - 1, ticks);
        map(0);
        hero.x = 16 + 9;
        hero.y = 320;
        hero.direction = 2;
        // stepForward returns true when the step is refused, and x stays at 25.
        assertTrue("a step into the wall is refused", hero.stepForward());
        assertEquals(16 + 9, hero.x);
    }

    @Test
    public void aNewGameStartsAFreshHeroButAnyOtherLoadKeepsHim() {
        PlayerData.stats[8] = 777;
        // loadDefaults rebuilds the hero only when a new game was requested; otherwise the 777
        // gold in stats[8] survives.
        RmsUtil.newGameRequested = false;
        PlayerData.loadDefaults();
        assertEquals(777, PlayerData.stats[8]);
        RmsUtil.newGameRequested = true;
        PlayerData.loadDefaults();
        assertEquals(1, PlayerData.stats[0]);
        assertNotEquals(777, PlayerData.stats[8]);
        // The HUD divides by stats 2, 4 and 6, so a fresh hero must have all three above zero.
        assertTrue("no zero divisor for the HUD", PlayerData.stats[2] > 0 && PlayerData.stats[4] > 0 && PlayerData.stats[6] > 0);
        assertEquals(101, PlayerData.equipment[0][0]);
    }
}
