/*
 * Checks the fight and bag rules by calling PlayerData and Enemy directly on an emulated device
 * with no game loop running. The class setup loads the tables once and sets the current map to 2,
 * the map whose first monster type the damage test reads. Before each test the hero and the tasks
 * are reset to a new game, and a fresh PlayerData with frame set 0 at (100, 100) becomes
 * GameState.player.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules under the fights: hit rolls, damage and effects, the bag and level-ups. */
public class CombatRulesTest {
    PlayerData hero;

    @BeforeClass
    public static void device() {
        GameDriver.launchDevice();
        GameState.currentMap = 2;
    }

    @Before
    public void freshHero() {
        GameDriver.startOver();
        hero = new PlayerData();
        hero.frameSet = UiAssets.getFrameSet(0);
        hero.x = 100;
        hero.y = 100;
        GameState.player = hero;
    }

    @Test
    public void theHitRollWeighsHitAgainstTheMonstersDefence() {
        Enemy monster = new Enemy((byte) 19, 200, 200);
        assertFalse("out of reach", monster.tryHitRoll(0, 0, 10, 10, 50));
        // points[2] is forced far below, then far above, what the roll could need, so the first
        // roll must fail and the second must land.
        PlayerData.points[2] = -200;
        assertFalse("never hits", monster.tryHitRoll(190, 170, 20, 20, 10));
        PlayerData.points[2] = 500;
        assertTrue(monster.tryHitRoll(190, 170, 20, 20, 10));
        assertTrue(monster.isHurt());
        assertFalse("a hurt monster cannot be hit again at once", monster.tryHit(190, 170, 20, 20, 50, 0));
    }

    @Test
    public void blowsLoseTheirDefenceAndCarryTheirEffect() {
        Enemy monster = new Enemy((byte) 19, 100, 100);
        monster.hitEffect = 1;
        int hp = PlayerData.stats[1];
        // The expected damage is this value less the hero's points[1], with 1 as the floor: a blow
        // of 12 against 15 still takes 1.
        int blow = GameData.monsterStats[GameData.mapMonsters[2][0] - 1][1];
        assertTrue(hero.checkHit(95, 70, 20, 20, monster));
        assertEquals(hp - Math.max(blow - PlayerData.points[1], 1), PlayerData.stats[1]);
        assertFalse("a moment's grace after a blow", hero.touchedBy(95, 70, 20, 20, 500, monster));
        hp = PlayerData.stats[1];
        for (int i = 0; i < 70; i++) {
            hero.update();
        }
        assertEquals("the poison drained 2 HP a second", hp - 10, PlayerData.stats[1]);
        assertTrue(hero.touchedBy(95, 70, 20, 20, 500, monster));
        // A 500-point touch costs 500 less points[5], and HP stops at 0.
        assertEquals(PlayerData.stats[1], Math.max(hp - 10 - (500 - PlayerData.points[5]), 0));
        assertFalse("out of reach", hero.touchedBy(300, 300, 5, 5, 500, monster));
    }

    /**
     * Counts the cells holding the item, not the items in them, over the 5 by 10 bag.
     */
    static int cells(int id) {
        int n = 0;
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 10; c++) {
                n += PlayerData.inventory[r][c][0] == id ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void theBagStacksPotionsAndRefusesWhenFull() {
        assertTrue(PlayerData.addItem(2));
        assertEquals("potions go on their stack", 4, PlayerData.inventory[0][0][2]);
        assertTrue(PlayerData.addItem(101));
        assertTrue(PlayerData.addItem(101));
        assertEquals("equipment takes a cell each", 2, cells(101));
        // The potion stack in the first cell, two equipment cells and 47 more make 50, so every
        // cell is taken. Item 201 needs a cell and is refused, while potion 2 still joins its
        // stack.
        for (int i = 0; i < 47; i++) {
            assertTrue(PlayerData.addItem(102));
        }
        assertFalse(PlayerData.addItem(201));
        assertTrue("a stack still takes one more", PlayerData.addItem(2));
    }

    @Test
    public void aDiaryPageIsWrittenIntoOneDiary() {
        GameState.currentMap = GameData.diaryPagePlaces[0][0];
        assertTrue(PlayerData.addItem(606));
        assertEquals(0, PlayerData.diaryPages[0]);
        assertEquals(1, cells(606));
        assertFalse("no other page lies here", PlayerData.addItem(606));
        GameState.currentMap = GameData.diaryPagePlaces[1][0];
        assertTrue(PlayerData.addItem(606));
        assertEquals(1, cells(606));
        GameState.currentMap = 2;
    }

    @Test
    public void expRaisesAsManyLevelsAsItCovers() {
        // The exp covers the first threshold stats[7] plus a second step of 200, with 1 to spare,
        // so two levels are gained. The level becomes 3, three free points per level make 6, each
        // level gives one skill point, and the next threshold grows by 300.
        PlayerData.addExp(PlayerData.stats[7] + 200 + 1);
        assertEquals(3, PlayerData.stats[0]);
        assertEquals(6, PlayerData.points[3]);
        assertEquals(2, PlayerData.skillPoints);
        assertEquals(300, PlayerData.stats[6]);
        assertEquals(100 + 200 + 300, PlayerData.stats[7]);
        assertEquals(PlayerData.stats[2], PlayerData.stats[1]);
    }
}
