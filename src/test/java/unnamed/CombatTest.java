/*
 * Plays fights on the running game by pressing keys through GameDriver and reading the game's
 * static state. The tests run in name order because each continues from the one before: a starts a
 * new game and enters map 2, and later tests reuse that hero and map. Monsters are picked with
 * nearest, which also switches off every other monster so that only one acts on the hero. Tests
 * that drain HP or fill the bag restore them before returning.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fights on map 2: hitting and killing monsters, their attacks, level-up, skills, loot and death. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

    static PlayerData hero() {
        return GameState.player;
    }

    static void go(int map) {
        // Enters the map at cell (26, 20), waits two frames for the load to begin, then until
        // pendingMapData is cleared, then two more frames so the loop runs on the new map.
        GameState.enterMap(new short[]{(short) map, 26, 20});
        frames(2);
        waitFor("map loaded", () -> GameState.pendingMapData == null, 10000);
        frames(2);
    }

    /** The nearest living monster of the type; every other monster is put to sleep. */
    static Enemy nearest(int type) {
        Enemy best = null;
        for (int i = 0; i < GameState.enemies.size; i++) {
            Enemy e = (Enemy) GameState.enemies.get(i);
            // Dead monsters are switched off here and stay off after the second loop. The pick is
            // the living monster of the type at the least Manhattan distance from the hero; with
            // none, best is null and every monster ends inactive.
            e.active = hp(e) > 0;
            if (hp(e) > 0 && e.typeId == type
                    && (best == null || Math.abs(e.x - hero().x) + Math.abs(e.y - hero().y) < Math.abs(best.x - hero().x) + Math.abs(best.y - hero().y))) {
                best = e;
            }
        }
        for (int i = 0; i < GameState.enemies.size; i++) {
            ((Actor) GameState.enemies.get(i)).active = GameState.enemies.get(i) == best;
        }
        return best;
    }

    static int hp(Enemy e) {
        // hp is private in Enemy, so it is read by reflection; a missing field becomes an
        // IllegalStateException.
        try {
            java.lang.reflect.Field f = Enemy.class.getDeclaredField("hp");
            f.setAccessible(true);
            return f.getInt(e);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Puts the hero just left of the monster, facing it, with the monster held in place. */
    static void besides(Enemy e) {
        hero().x = e.x - 24;
        hero().y = e.y;
        hero().direction = 3;
    }

    @Test
    public void a_hittingAMonsterHurtsItAndKillingItPays() {
        newGame();
        go(2);
        Enemy monster = nearest(19);
        int life = hp(monster);
        besides(monster);
        int x = monster.x;
        // SELECT is held rather than pressed so the flash and the knockback can be watched. The
        // knockback pushes the monster right, away from the hero on its left.
        MIDletDisplay.keyPressed(SELECT);
        waitFor("it flashes", () -> monster.isHurt(), 2000);
        waitFor("knocked back", () -> monster.x > x, 1000);
        MIDletDisplay.keyReleased(SELECT);
        assertTrue("the blow took life", hp(monster) < life);
        int gold = PlayerData.stats[8];
        int exp = PlayerData.stats[5];
        // Raising attributes[0] to 500 and recalculating is expected to let at most five blows
        // finish the monster.
        PlayerData.attributes[0] = 500;
        PlayerData.recalculate();
        for (int i = 0; i < 5 && hp(monster) > 0; i++) {
            besides(monster);
            press(SELECT);
        }
        assertEquals(0, hp(monster));
        waitFor("it vanishes", () -> !monster.active, 3000);
        assertTrue(PlayerData.stats[8] > gold);
        assertTrue(PlayerData.stats[5] > exp);
    }

    @Test
    public void b_monstersChaseAndHitBack() {
        Enemy monster = nearest(21);
        int hp = PlayerData.stats[1];
        // Fifty pixels away the monster must close in: the test waits up to 8 seconds for a hit,
        // then checks that the monster stands within 30 pixels.
        hero().x = monster.x - 50;
        hero().y = monster.y;
        waitFor("the monster's blow", () -> PlayerData.stats[1] < hp, 8000);
        assertTrue("it came to the hero", Math.abs(monster.x - hero().x) <= 30);
        PlayerData.stats[1] = PlayerData.stats[2];
    }

    @Test
    public void c_rangedMonstersShootAlongTheirColumn() {
        Enemy archer = nearest(22);
        // Clears the block layer in a strip three columns wide around the archer, from three rows
        // above it to seven below. That opens the 90-pixel gap to the hero, which is 5 rows and 10
        // pixels.
        for (int row = (archer.y >> 4) - 3; row <= (archer.y >> 4) + 7; row++) {
            for (int col = (archer.x >> 4) - 1; col <= (archer.x >> 4) + 1; col++) {
                TileMap.mapLayers[row][col][TileMap.BLOCK] = 0;
            }
        }
        hero().x = archer.x;
        hero().y = archer.y + 90;
        int hp = PlayerData.stats[1];
        waitFor("a shot", () -> {
            for (int i = 0; i < GameState.projectiles.size; i++) {
                Actor shot = (Actor) GameState.projectiles.get(i);
                if (shot.active && shot.typeId == 39) {
                    return true;
                }
            }
            return false;
        }, 8000);
        waitFor("the shot lands", () -> PlayerData.stats[1] < hp, 4000);
        PlayerData.stats[1] = PlayerData.stats[2];
    }

    @Test
    public void d_enoughExpRaisesTheLevel() {
        Enemy monster = nearest(19);
        // Exp one short of stats[7] makes this kill raise the level. HP at 10 shows the level-up
        // refilling it to stats[2].
        PlayerData.stats[5] = PlayerData.stats[7] - 1;
        PlayerData.stats[1] = 10;
        int level = PlayerData.stats[0];
        int free = PlayerData.points[3];
        int skill = PlayerData.skillPoints;
        for (int i = 0; i < 5 && hp(monster) > 0; i++) {
            besides(monster);
            press(SELECT);
        }
        assertEquals(level + 1, PlayerData.stats[0]);
        assertEquals(free + 3, PlayerData.points[3]);
        assertEquals(skill + 1, PlayerData.skillPoints);
        assertEquals(PlayerData.stats[2], PlayerData.stats[1]);
        assertEquals(PlayerData.stats[4], PlayerData.stats[3]);
    }

    @Test
    public void e_aSkillOnItsKeySpendsMpAndTakesEffect() {
        // Gives level 1 to skills 5 and 3 and puts them on the shortcut bar; map 0 is entered
        // before the keys are pressed.
        PlayerData.skills[5][0] = 1;
        PlayerData.skills[3][0] = 1;
        PlayerData.updateSkills();
        PlayerData.shortcuts[0] = 5;
        PlayerData.shortcuts[1] = 3;
        go(0);
        int mp = PlayerData.stats[3];
        press('1');
        assertEquals(mp - PlayerData.skills[5][1], PlayerData.stats[3]);
        boolean fired = false;
        for (int i = 0; i < GameState.projectiles.size; i++) {
            Actor shot = (Actor) GameState.projectiles.get(i);
            fired |= shot.active && shot.typeId == 3;
        }
        assertTrue("a fireball", fired);
        frames(10);
        int attack = PlayerData.points[0];
        press('3');
        assertTrue(PlayerData.skillTimers[PlayerData.skillTimerIndex[3]] > 0);
        assertTrue("war cry raises attack", PlayerData.points[0] > attack);
        PlayerData.stats[3] = 1;
        frames(10);
        press('1');
        assertEquals("too little MP: nothing happens", 1, PlayerData.stats[3]);
        PlayerData.stats[3] = PlayerData.stats[4];
        PlayerData.shortcuts[5] = 2;
        PlayerData.stats[1] = 10;
        int potions = count(2);
        press('#');
        press('1');
        assertTrue("'#' then 1 drinks the first item of the bar", PlayerData.stats[1] > 10);
        assertEquals(potions - 1, count(2));
    }

    @Test
    public void f_lootIsPickedUpUnlessTheBagIsFull() {
        // 26 * 16 + 8 = 424 and 20 * 16 + 8 = 328: the centre of cell (26, 20), where go enters
        // the map.
        hero().x = 26 * 16 + 8;
        hero().y = 20 * 16 + 8;
        frames(2);
        int potions = count(3);
        EffectManager.spawn(3, hero().x + 60, hero().y);
        // Holding RIGHT for 700 ms walks the hero onto the item spawned 60 pixels to his right.
        hold(RIGHT, 700);
        assertEquals(potions + 1, count(3));
        assertTrue(MessageBox.widgets.size() > 0);
        // With all 50 cells holding 201, item 102 cannot go in and must stay on the ground as an
        // active StorageBox.
        fillBag(201);
        EffectManager.spawn(102, hero().x + 60, hero().y);
        hold(RIGHT, 700);
        assertEquals(0, count(102));
        boolean lying = false;
        for (int i = 0; i < GameState.npcs.size; i++) {
            lying |= GameState.npcs.get(i) instanceof StorageBox && ((Actor) GameState.npcs.get(i)).active;
        }
        assertTrue("the item stays on the ground", lying);
        // Empties the bag so the death test starts without the 201 filler.
        PlayerData.inventory = new short[5][10][3];
    }

    /**
     * Sums stack counts, unlike cells in CombatRulesTest, which counts cells.
     */
    static int count(int id) {
        int n = 0;
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 10; c++) {
                n += PlayerData.inventory[r][c][0] == id ? PlayerData.inventory[r][c][2] : 0;
            }
        }
        return n;
    }

    @Test
    public void g_deathOffersToContinueAndBackWakesInTownWithThePenalty() {
        PlayerData.recalculate();
        // Defence is taken before item 201 is worn, so the later loss of the armour can be checked
        // against it.
        int bare = PlayerData.points[1];
        PlayerData.equipment[1] = new short[]{201, 0};
        PlayerData.recalculate();
        // stats[8] at 1000 is expected to come back as 500, and exp set 10 short of stats[7]
        // should fall to stats[7] - stats[6]. HP at 0 starts the death.
        PlayerData.stats[8] = 1000;
        PlayerData.stats[5] = PlayerData.stats[7] - 10;
        PlayerData.stats[1] = 0;
        waitFor("the continue offer", () -> current() instanceof GameCanvas2 && AppState.state == 8, 5000);
        frames(2);
        press(SOFT2);
        waitFor("back in the game", () -> current() == com.MainMidlet.gameCanvas, 3000);
        waitFor("town loaded", () -> GameState.pendingMapData == null && GameState.currentMap == 0, 10000);
        frames(3);
        assertEquals(500, PlayerData.stats[8]);
        assertEquals(PlayerData.stats[7] - PlayerData.stats[6], PlayerData.stats[5]);
        assertEquals(PlayerData.stats[2], PlayerData.stats[1]);
        assertEquals("the armour is lost", 0, PlayerData.equipment[1][0]);
        assertEquals("and its defence", bare, PlayerData.points[1]);
        // The hero wakes on the first marker of map 0, at the centre of its cell.
        assertEquals(GameData.mapMarkers[0][0] * 16 + 8, hero().x);
        assertFalse(hero().isDead());
    }
}
