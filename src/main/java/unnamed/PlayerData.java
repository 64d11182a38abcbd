package unnamed;

import com.MainMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The hero. The object on the map (GameState.player) walks, fights and talks from the keys of
 * the frame; the static fields are what the hero owns and knows, kept across maps and saved.
 */
public final class PlayerData extends Actor implements Loadable, SaveData {
    /**
     * [0] level, [1] HP, [2] max HP, [3] MP, [4] max MP, [5] exp, [6] exp the current level spans,
     * [7] exp the next level starts at, [8] gold.
     */
    public static int[] stats = {1, 100, 100, 45, 45, 0, 100, 100, 0};
    /** Strength, agility, vitality, energy, luck: what attribute points are spent on. */
    public static int[] attributes = {5, 5, 5, 5, 5};
    /** What each attribute gains with the levels. */
    public static int[] bonusStats = new int[5];
    /** [0] attack, [1] defence, [2] hit, [3] free attribute points, [4] magic attack, [5] magic defence. */
    public static int[] points = new int[6];
    public static int skillPoints = 0;
    /** The highest level a skill can be learnt to. */
    public static int skillLevelCap = 20;
    /** Exp multiplier: 2 after the double exp offer, until the game is left. */
    public static int expMultiplier = 1;
    /** Per skill: level, MP cost, effect value, 1 when it can be learnt now. */
    public static short[][] skills = new short[18][4];
    /** Skills on keys 1, 3, 7, 9, 0, then items on the item bar; -1 is empty. */
    public static short[] shortcuts = {-1, -1, -1, -1, -1, -1, -1, -1};
    /** Worn items {id, refine level}: weapon, armour, pauldrons, shield, boots, ring. */
    public static short[][] equipment = new short[6][2];
    /** The bag, 5 rows of 10 cells {id, refine level, count}. */
    public static short[][][] inventory = new short[5][10][3];
    /** Goods of the merchant and of the blacksmith's equipment shop. */
    public static short[][] shopStock = {{2, 3, 4, 5, 6, 1, 7, 8, 0, 0}, {101, 103, 201, 251, 301, 331, 401, 0, 0, 0}};
    public static short[][] otherShopStock = {{101, 102, 103, 201, 202, 251, 0, 0, 0, 0}, {301, 331, 401, 7, 8, 0, 0, 0, 0, 0}};
    /** Label picture of each equipment slot. */
    public static byte[] equipLabelFrames = {0, 1, 2, 3, 4, 5};
    /** One flag per diary page: -1 until the page is found. */
    public static byte[] diaryPages = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static String[] statLabels = {"Level", "HP", "MP", "EXP", "Gold"};
    public static String[] attributeLabels = {"Strength", "Agility", "Vitality", "Energy", "Luck"};
    public static String[] pointLabels = {"Attack", "Defence", "Hit", "Points", "M.Attack", "M.Defence"};
    public static String[] skillNames = {"Smash", "Might", "Guard", "War Cry", "Iron Skin", "Fireball",
        "Mana Well", "Fire Wave", "Mana Shield", "Focus", "Ice Bolt", "Frost Mind", "Ice Lance", "Frost Armour",
        "Keen Eye", "Vigour", "Regeneration", "Blessing"};
    public static String[][] skillTexts = {
        {"A heavy blow that flies at the enemy.", null},
        {"Raises attack.", "Smash"}, {"Raises defence.", "Might"},
        {"Raises attack for a while.", "Smash"}, {"Raises defence for a while.", "War Cry, Guard"},
        {"A ball of fire.", null}, {"Raises maximum MP.", "Fireball"}, {"A wave of fire.", "Mana Well"},
        {"Raises defence for a while.", "Fireball"}, {"Raises magic attack for a while.", "Mana Shield, Fire Wave"},
        {"A bolt of ice.", null}, {"Raises magic attack.", "Ice Bolt"}, {"A lance of ice.", "Frost Mind"},
        {"Raises magic defence for a while.", "Ice Bolt"}, {"Raises hit for a while.", "Frost Armour, Ice Lance"},
        {"Raises maximum HP.", null}, {"Restores HP every second for a while.", "Vigour"},
        {"Raises attack for a while.", "Regeneration"}};
    /** Timers of the skills' effects, in frames; skillTimerIndex gives each skill's timer. */
    public static int[] skillTimers = new int[13];
    /**
     * Index 0 marks a skill without a timer. tickEffects never counts that slot down.
     */
    public static byte[] skillTimerIndex = {0, 0, 0, 1, 2, 0, 0, 0, 3, 4, 0, 0, 0, 5, 6, 0, 11, 12};
    /** Timers of the stimulant, the hero potion and the scroll. */
    public static int stimulantTicks = 0;
    public static int heroPotionTicks = 0;
    public static int scrollTicks = 0;
    /** Frames the item bar stays open after '#'. */
    public static int itemBarTicks = 0;

    /**
     * Length of every item buff and timed skill, in frames.
     */
    private static final int BUFF_TIME = 300;
    /**
     * The item id of the diary and of its pages.
     */
    private static final int DIARY = 606;
    /** Projectile type a skill fires, or 0. */
    private static final byte[] SHOT = {1, 0, 0, 0, 0, 3, 0, 6, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0};
    /** The stat a skill raises by its effect in percent: points index, 6 max HP, 7 max MP, or -1. */
    private static final byte[] RAISES = {-1, 0, 1, 0, 1, -1, 7, -1, 1, 4, -1, 4, -1, 5, 2, 6, -1, 0};
    /**
     * At level L, the MP cost is MP_BASE + MP_STEP * (L - 1) and the effect is EFFECT_BASE +
     * EFFECT_STEP * (L - 1). Fireball at level 3 costs 8 + 2 * 2 = 12 MP and has effect 150 + 15 *
     * 2 = 180.
     */
    private static final byte[] MP_BASE = {5, 0, 0, 10, 10, 8, 0, 12, 12, 12, 8, 0, 14, 12, 10, 0, 15, 20};
    private static final byte[] MP_STEP = {1, 0, 0, 2, 2, 2, 0, 3, 2, 2, 2, 0, 3, 2, 2, 0, 3, 4};
    private static final short[] EFFECT_BASE = {120, 5, 5, 20, 20, 150, 5, 180, 20, 20, 140, 5, 200, 20, 20, 5, 5, 10};
    private static final byte[] EFFECT_STEP = {10, 2, 2, 3, 3, 15, 3, 15, 3, 3, 12, 2, 20, 3, 3, 3, 2, 2};
    private static final byte[] NEEDS_LEVEL = {1, 3, 6, 3, 10, 1, 3, 6, 3, 10, 1, 3, 6, 3, 10, 1, 5, 10};
    /** Skills that must be learnt first (the arrows of the skill tree), or -1. */
    private static final byte[] PARENT_A = {-1, 0, 1, 0, 3, -1, 5, 6, 5, 8, -1, 10, 11, 10, 13, -1, 15, 16};
    private static final byte[] PARENT_B = {-1, -1, -1, -1, 2, -1, -1, -1, -1, 7, -1, -1, -1, -1, 12, -1, -1, -1};
    /**
     * One entry per animation: 0-3 stand, 4-7 walk, 8-11 hurt, 12-15 fall, 16-19 swing and 20-23
     * cast, each by direction.
     */
    private static final int[] HERO_FRAME_TIMES = {3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Keeps a swing to one strike.
     */
    private boolean struck = false;
    private boolean fallen = false;
    /**
     * Frames left in which hits are ignored.
     */
    private int invulnerable = 0;
    private int poisonTicks = 0;
    private int slowTicks = 0;
    private int stunTicks = 0;

    public PlayerData() {
        typeId = 0;
        width = 20;
        height = 40;
        speed = 4;
        frameTimes = HERO_FRAME_TIMES;
        action = 1;
    }

    /** A fresh hero, but only while a new game loads: a restored or running game is kept. */
    public static void loadDefaults() {
        // Called on every load. A restored game keeps what its records put back.
        if (RmsUtil.newGameRequested) {
            newHero();
        }
    }

    private static void newHero() {
        // A new hero starts with 200 gold, unlike the field's 0.
        int[] start = {1, 100, 100, 45, 45, 0, 100, 100, 200};
        System.arraycopy(start, 0, stats, 0, start.length);
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = 5;
        }
        points[3] = 0;
        skillPoints = 0;
        skillLevelCap = 20;
        expMultiplier = 1;
        skills = new short[18][4];
        for (int i = 0; i < shortcuts.length; i++) {
            shortcuts[i] = -1;
        }
        equipment = new short[6][2];
        // The hero starts with item 101 in the weapon slot and three of item 2 in the bag.
        equipment[0][0] = 101;
        inventory = new short[5][10][3];
        inventory[0][0] = new short[]{2, 0, 3};
        for (int i = 0; i < diaryPages.length; i++) {
            diaryPages[i] = -1;
        }
        clearEffects();
        updateSkills();
        // HP and MP are filled only after updateSkills has set their maximums.
        stats[1] = stats[2];
        stats[3] = stats[4];
    }

    /** Ends the running effects of items and skills and the hero's ailments, and closes the item bar. */
    private static void clearEffects() {
        skillTimers = new int[13];
        stimulantTicks = 0;
        heroPotionTicks = 0;
        scrollTicks = 0;
        itemBarTicks = 0;
        // GameState.player must already exist when effects are cleared.
        GameState.player.poisonTicks = 0;
        GameState.player.slowTicks = 0;
        GameState.player.stunTicks = 0;
    }

    /**
     * Derived stats from the attributes, the level, the equipment with its refine levels, the
     * learnt skills and the running effects. The hero's pictures follow the equipment.
     */
    public static void recalculate() {
        for (int i = 0; i < bonusStats.length; i++) {
            // Every attribute gains (level - 1) / 2, so level 5 adds 2 to each.
            bonusStats[i] = (stats[0] - 1) / 2;
        }
        int strength = attributes[0] + bonusStats[0];
        int agility = attributes[1] + bonusStats[1];
        int vitality = attributes[2] + bonusStats[2];
        int energy = attributes[3] + bonusStats[3];
        int luck = attributes[4] + bonusStats[4];
        int[] gear = new int[3];
        for (int i = 0; i < equipment.length; i++) {
            for (int k = 0; k < gear.length; k++) {
                // Worn values are raised by each piece's refine level. An empty slot has id 0,
                // which has no record and adds 0.
                gear[k] += ItemUtil.refined(ItemUtil.getProperty(equipment[i][0], (byte) (5 + k)), equipment[i][1]);
            }
        }
        // The array is indexed like points, then [6] max HP and [7] max MP. The start attributes
        // of 5 give attack 10, hit 15, max HP 100 and max MP 45, before gear.
        int[] value = {strength * 2 + gear[0], agility + gear[1], 10 + (agility + luck) / 2, points[3],
            energy * 2 + gear[2], energy + agility / 2, 50 + vitality * 10, 20 + energy * 5};
        for (int s = 0; s < skills.length; s++) {
            // A skill without a timer applies whenever it is learnt; a timed one applies only
            // while its timer runs. Each raise is a percent of the value so far, so raises on one
            // stat compound in skill order.
            if (skills[s][0] > 0 && RAISES[s] >= 0 && (skillTimerIndex[s] == 0 || skillTimers[skillTimerIndex[s]] > 0)) {
                value[RAISES[s]] += value[RAISES[s]] * skills[s][2] / 100;
            }
        }
        if (stimulantTicks > 0) {
            // +20% in integer steps: attack 12 becomes 14.
            value[0] += value[0] / 5;
        }
        if (heroPotionTicks > 0) {
            value[1] += value[1] / 5;
        }
        if (scrollTicks > 0) {
            value[2] += 20;
        }
        // points[3] is copied back from itself, so free points are unchanged.
        System.arraycopy(value, 0, points, 0, points.length);
        stats[2] = value[6];
        stats[4] = value[7];
        // HP and MP drop to a lowered maximum, for example when a buff ends. They are never raised
        // here.
        stats[1] = Math.min(stats[1], stats[2]);
        stats[3] = Math.min(stats[3], stats[4]);
        UiAssets.refreshHudImages();
    }

    /** MP cost and effect of every skill at its level, and which skills can be learnt now. */
    public static void updateSkills() {
        for (int s = 0; s < skills.length; s++) {
            // Level 0 is priced as level 1, so an unlearnt skill shows what it will cost and do.
            int step = Math.max(skills[s][0], 1) - 1;
            skills[s][1] = (short) (MP_BASE[s] > 0 ? MP_BASE[s] + MP_STEP[s] * step : 0);
            skills[s][2] = (short) (EFFECT_BASE[s] + EFFECT_STEP[s] * step);
            // A skill is learnable when the level is reached and both parents are learnt; a parent
            // of -1 counts as learnt.
            skills[s][3] = (short) (stats[0] >= NEEDS_LEVEL[s] && learnt(PARENT_A[s]) && learnt(PARENT_B[s]) ? 1 : 0);
        }
        recalculate();
    }

    private static boolean learnt(int skill) {
        return skill < 0 || skills[skill][0] > 0;
    }

    /**
     * Exp for the hero; every level reached gives 3 attribute points and a skill point, and
     * fills HP and MP.
     */
    public static void addExp(int amount) {
        stats[5] += amount;
        if (stats[5] < stats[7]) {
            return;
        }
        // Each level spans the new level times 100 exp. Starting at 0, level 2 comes at 100 and
        // then needs 300, and level 3 then needs 600. A large gain passes several levels in one
        // call.
        while (stats[5] >= stats[7]) {
            stats[0]++;
            points[3] += 3;
            skillPoints++;
            stats[6] = stats[0] * 100;
            stats[7] += stats[6];
        }
        // Skills are updated first, so maximums and unlocks count the new level before HP and MP
        // are refilled.
        updateSkills();
        stats[1] = stats[2];
        stats[3] = stats[4];
        MessageBox.show("Level up!");
    }

    /** Keeps gold within what the counters can show. */
    public static void refreshGold() {
        // Clamps gold to 0-999999.
        stats[8] = Math.max(0, Math.min(stats[8], 999999));
    }

    private static boolean stacks(int id) {
        // Only items 1-8 and 500-507 stack, up to 99 a cell.
        return id >= 1 && id <= 8 || id >= 500 && id <= 507;
    }

    /**
     * Puts one item in the bag: on its stack, or in the first empty cell. A diary page is written
     * into the diary instead, which joins the bag with the first page. Returns false when there
     * is no room.
     */
    public static boolean addItem(int id) {
        if (id == DIARY) {
            int page = -1;
            for (int i = 0; i < diaryPages.length; i++) {
                // The last unfound page placed on the current map is chosen. Every page needs a
                // row in diaryPagePlaces.
                if (diaryPages[i] == -1 && GameData.diaryPagePlaces[i][0] == GameState.currentMap) {
                    page = i;
                }
            }
            // The diary takes a bag cell only with its first page. Without room, the call fails
            // and the page stays unfound.
            if (page < 0 || (count(DIARY) == 0 && !store(DIARY))) {
                return false;
            }
            diaryPages[page] = 0;
            return true;
        }
        if (!store(id)) {
            return false;
        }
        // Tasks hear of a pickup only once it is in the bag, so a full bag never advances an item
        // step. Diary pages never reach the tasks.
        Physics.applyEvent((short) 2, (short) id, (short) 0);
        return true;
    }

    private static boolean store(int id) {
        short[] empty = null;
        for (int r = 0; r < inventory.length; r++) {
            for (int c = 0; c < inventory[r].length; c++) {
                short[] cell = inventory[r][c];
                // The whole bag is searched for a stack with room before any empty cell is used. A
                // stack at 99 is passed over.
                if (stacks(id) && cell[0] == id && cell[2] < 99) {
                    cell[2]++;
                    return true;
                }
                // Only the first empty cell is remembered.
                if (cell[0] == 0 && empty == null) {
                    empty = cell;
                }
            }
        }
        if (empty == null) {
            return false;
        }
        empty[0] = (short) id;
        empty[1] = 0;
        empty[2] = 1;
        return true;
    }

    private static int count(int id) {
        int n = 0;
        for (int r = 0; r < inventory.length; r++) {
            for (int c = 0; c < inventory[r].length; c++) {
                if (inventory[r][c][0] == id) {
                    n += inventory[r][c][2];
                }
            }
        }
        return n;
    }

    /** Takes one of the item out of the bag, as when a task item is handed over. */
    static void removeItem(int id) {
        for (int r = 0; r < inventory.length; r++) {
            for (int c = 0; c < inventory[r].length; c++) {
                short[] cell = inventory[r][c];
                if (cell[0] == id) {
                    // One item is taken; a cell that reaches 0 is cleared. An id not in the bag
                    // changes nothing.
                    if (--cell[2] <= 0) {
                        cell[0] = 0;
                        cell[1] = 0;
                        cell[2] = 0;
                    }
                    return;
                }
            }
        }
    }

    /** Uses the bag cell under the cursor of the items screen. */
    public static void useSelectedItem() {
        // The first equipment.length / 2 rows of the items screen show equipment, and bag rows
        // follow. A cursor on those first rows uses nothing.
        int row = GameUi.selRow - equipment.length / 2;
        if (row >= 0 && row < inventory.length) {
            useItem(inventory[row][GameUi.selCol]);
        }
    }

    /**
     * Equipment goes into its slot and the piece worn there comes back into this cell; a
     * consumable takes its effect and leaves its stack; the diary opens.
     */
    private static void useItem(short[] cell) {
        int id = cell[0];
        int type = ItemUtil.getType(id);
        // Types 0-2 are equipment.
        if (type >= 0 && type <= 2) {
            int slot = ItemUtil.getProperty(id, (byte) 8) - 1;
            if (slot < 0 || slot >= equipment.length) {
                return;
            }
            if (ItemUtil.getProperty(id, (byte) 11) > stats[0]) {
                Message.show((byte) 3, null, "Level too low");
                return;
            }
            // Equipping swaps the worn piece, with its refine level, into this bag cell. An empty
            // slot leaves the cell empty.
            short[] worn = equipment[slot];
            short oldId = worn[0];
            short oldRefine = worn[1];
            worn[0] = cell[0];
            worn[1] = cell[1];
            cell[0] = oldId;
            cell[1] = oldRefine;
            cell[2] = (short) (oldId != 0 ? 1 : 0);
            recalculate();
        } else if (id == DIARY) {
            GameUi.switchScreen(23);
        } else if (type == 4) {
            int hp = ItemUtil.getProperty(id, (byte) 5);
            int mp = ItemUtil.getProperty(id, (byte) 6);
            int buff = ItemUtil.getProperty(id, (byte) 7);
            // A consumable with no effect is not used up.
            if (hp == 0 && mp == 0 && buff == 0) {
                return;
            }
            stats[1] = Math.min(stats[2], stats[1] + hp);
            stats[3] = Math.min(stats[4], stats[3] + mp);
            // Using a buff again restarts it at BUFF_TIME; it does not add time.
            if (buff == 1) {
                stimulantTicks = BUFF_TIME;
            } else if (buff == 2) {
                heroPotionTicks = BUFF_TIME;
            } else if (buff == 3) {
                scrollTicks = BUFF_TIME;
            }
            if (--cell[2] <= 0) {
                cell[0] = 0;
                cell[1] = 0;
                cell[2] = 0;
            }
            recalculate();
        }
    }

    /** Uses the first bag cell holding the item of an item-bar shortcut. */
    private static void useShortcutItem(int slot) {
        for (int r = 0; r < inventory.length; r++) {
            for (int c = 0; c < inventory[r].length; c++) {
                // A shortcut of 0 or below uses nothing.
                if (shortcuts[slot] > 0 && inventory[r][c][0] == shortcuts[slot]) {
                    useItem(inventory[r][c]);
                    return;
                }
            }
        }
    }

    public boolean isDead() {
        return stats[1] <= 0 || super.isDead();
    }

    /** A fallen hero can do nothing. */
    public boolean isBusy() {
        return isDead();
    }

    /**
     * One frame of the hero: running effects, the animation, then the keys of the frame: walk,
     * attack or talk, skills on 1/3/7/9/0, the item bar on '#' (then 1-3 use its items), the
     * world map on '*'. At HP 0 the hero falls and the continue offer opens.
     */
    public boolean update() {
        tickEffects();
        boolean cycle = animate();
        if (stats[1] <= 0) {
            // At HP 0, the fall animation plays first. Keys, effects other than timers, and
            // walking stop for the whole fall.
            if (!super.isDead()) {
                playAnimation(12 + direction);
            } else if (!fallen && cycle) {
                // fallen lets the continue offer open only once per fall.
                fallen = true;
                MainMidlet.gameCanvas.openShop(8);
            } else if (fallen && GameCanvas.shop == null) {
                // back from the continue offer without the way home: up again where he fell
                stats[1] = stats[2];
                stats[3] = stats[4];
            }
            return true;
        }
        // Once up again, fallen is cleared and the hero stands.
        if (super.isDead()) {
            fallen = false;
            playAnimation(direction);
        }
        if (action >= 8) {
            // The swing lands on frame 1, once per swing; act clears struck.
            if (action >= 16 && action < 20 && frame == 1 && !struck) {
                struck = true;
                strike();
            }
            if (cycle) {
                playAnimation(direction);
            }
            return true;
        }
        // A stunned hero ignores keys, but his effects still count down.
        if (stunTicks > 0) {
            return true;
        }
        int key = GameCanvas.pendingAction;
        if (itemBarTicks > 0) {
            itemBarTicks--;
            // With the bar open, actions 10-12 (digits 1-3) use shortcuts 5-7. The bar closes
            // after 60 frames or after one use.
            if (key >= 10 && key <= 12) {
                itemBarTicks = 0;
                useShortcutItem(key - 5);
                GameCanvas.resetInput();
                return true;
            }
        }
        GameCanvas.normalizeAction();
        key = GameCanvas.pendingAction;
        if (key >= 0 && key <= 3) {
            // Actions 0-3 map to directions 2, 3, 0, 1. takeExit uses 0 up, 1 down, 2 left, 3
            // right.
            walk(key == 0 ? 2 : key == 1 ? 3 : key == 2 ? 0 : 1);
        } else if (GameCanvas.isConfirmPressed()) {
            act();
        } else if (key == 7) {
            // '#' opens the item bar for 60 frames.
            itemBarTicks = 60;
            GameCanvas.resetInput();
        } else if (key == 8) {
            GameUi.switchScreen(11);
            GameCanvas.resetInput();
        } else if (key >= 9 && key <= 18) {
            // digit keys: actions 9-18 are the digits 0-9
            for (int i = 0; i < GameUi.skillKeys.length; i++) {
                // Every skill key bound to this digit casts.
                if (GameUi.skillKeys[i] == key - 9) {
                    cast(i);
                    GameCanvas.resetInput();
                }
            }
        } else {
            playAnimation(direction);
        }
        return true;
    }

    private void tickEffects() {
        boolean expired = false;
        // Slot 0 belongs to skills without a timer and is skipped.
        for (int i = 1; i < skillTimers.length; i++) {
            if (skillTimers[i] > 0 && --skillTimers[i] == 0) {
                expired = true;
            }
        }
        // On the frame one buff ends, the buffs after it in this test are not counted down.
        if (stimulantTicks > 0 && --stimulantTicks == 0 || heroPotionTicks > 0 && --heroPotionTicks == 0 || scrollTicks > 0 && --scrollTicks == 0) {
            expired = true;
        }
        if (expired) {
            recalculate();
        }
        // Regeneration heals its effect value in HP at timer values 295, 281 and so on, every 14
        // frames. A stopped timer (0) never matches.
        if (stats[1] > 0 && skillTimers[skillTimerIndex[16]] % 14 == 1) {
            stats[1] = Math.min(stats[2], stats[1] + skills[16][2]);
        }
        // Poison lasts 70 frames and takes 2 HP at 56, 42, 28, 14 and 0, so 10 HP in all.
        if (poisonTicks > 0 && --poisonTicks % 14 == 0) {
            stats[1] = Math.max(stats[1] - 2, 0);
        }
        if (slowTicks > 0) {
            slowTicks--;
        }
        if (stunTicks > 0) {
            stunTicks--;
        }
        if (invulnerable > 0) {
            invulnerable--;
        }
    }

    /** Walks toward dir as far as the ground and the closed gates let him, then takes an exit. */
    private void walk(int dir) {
        playAnimation(4 + dir);
        // The full step is tried first, then shorter ones down to 1, so the hero stops flush
        // against a wall. Slowing halves speed 4 to 2.
        for (int step = slowTicks > 0 ? speed / 2 : speed; step > 0; step--) {
            int nx = x + DX[dir] * step;
            int ny = y + DY[dir] * step;
            if (canStand(nx, ny) && !gateAt(nx, ny)) {
                x = nx;
                y = ny;
                // Exits are checked only after a move.
                takeExit();
                return;
            }
        }
    }

    private boolean gateAt(int nx, int ny) {
        for (int i = 0; i < GameState.npcs.size; i++) {
            Actor gate = (Actor) GameState.npcs.get(i);
            // Only active StaticSprites block. The hero's feet are a strip 8 pixels high, and the
            // gate is a box standing on its own x, y.
            if (gate instanceof StaticSprite && gate.active
                    && ImageUtil.overlaps(nx - width / 2, ny - 8, width, 8, gate.x - gate.width / 2, gate.y - gate.height, gate.width, gate.height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On an opening in the map's border, loads the map that the world map links on that side,
     * with the hero just inside its opposite border. The maps share one size.
     */
    private void takeExit() {
        int cols = TileMap.mapLayers[0].length;
        int rows = TileMap.mapLayers.length;
        // Tiles are 16 pixels. y - 1 keeps feet on a tile's lower edge in that tile.
        int col = x >> 4;
        int row = (y - 1) >> 4;
        // On a corner tile, the left or right border wins over the top or bottom.
        int dir = col == 0 ? 2 : col == cols - 1 ? 3 : row == 0 ? 0 : row == rows - 1 ? 1 : -1;
        if (dir < 0) {
            return;
        }
        byte[] here = GameUi.worldMapCells[GameState.currentMap];
        for (int m = 0; m < GameUi.worldMapCells.length; m++) {
            byte[] there = GameUi.worldMapCells[m];
            // Each world cell is {x, y, opening on its left, opening on its top}. A border is
            // marked once, by the cell to its right or below it.
            if (there[0] == here[0] + DX[dir] && there[1] == here[1] + DY[dir]
                    && (dir == 2 && here[2] == 1 || dir == 3 && there[2] == 1 || dir == 0 && here[3] == 1 || dir == 1 && there[3] == 1)) {
                // The hero enters one tile inside the opposite border, off the border tile, so the
                // exit does not fire again at once.
                int entryCol = dir == 2 ? cols - 2 : dir == 3 ? 1 : col;
                int entryRow = dir == 0 ? rows - 2 : dir == 1 ? 1 : row;
                GameState.enterMap(new short[]{(short) m, (short) entryCol, (short) entryRow});
                return;
            }
        }
    }

    /** The square just in front of the hero, where he hits and whom he talks to. */
    private int[] front() {
        int cx = x + DX[direction] * 20;
        // The box is 28 by 28, centred 20 pixels ahead horizontally and about half the hero's
        // height plus 10 vertically from mid-body.
        int cy = y - height / 2 + DY[direction] * (height / 2 + 10);
        return new int[]{cx - 14, cy - 14, 28, 28};
    }

    /** Select or 5: talks to the character in front, or swings. */
    private void act() {
        int[] box = front();
        for (int i = 0; i < GameState.npcs.size; i++) {
            Actor npc = (Actor) GameState.npcs.get(i);
            // Only Pickups are talked to, and the Pickup's typeId goes to applyEvent as the NPC
            // type.
            if (npc instanceof Pickup && ImageUtil.overlaps(box[0], box[1], box[2], box[3], npc.x - npc.width / 2, npc.y - npc.height, npc.width, npc.height)) {
                playAnimation(direction);
                Physics.applyEvent((short) 1, npc.typeId, (short) 0);
                GameCanvas.resetInput();
                return;
            }
        }
        // Clears struck so the new swing can strike once.
        struck = false;
        playAnimation(16 + direction);
    }

    /** The swing lands on the monsters in front: a lucky one hits twice as hard and stuns. */
    private void strike() {
        int[] box = front();
        // The + 1 keeps the bound above 0 when attack is below 4.
        int damage = points[0] + ImageUtil.nextInt(points[0] / 4 + 1);
        // Luck is a chance in percent: 5 at level 1.
        boolean lucky = ImageUtil.nextInt(100) < attributes[4] + bonusStats[4];
        for (int i = 0; i < GameState.enemies.size; i++) {
            Enemy enemy = (Enemy) GameState.enemies.get(i);
            // One luck roll covers every monster of this swing.
            if (lucky) {
                enemy.tryHit(box[0], box[1], box[2], box[3], damage * 2, 20);
            } else {
                enemy.tryHitRoll(box[0], box[1], box[2], box[3], damage);
            }
        }
    }

    /** The skill on a shortcut key: it costs its MP, then fires its projectile or starts its effect. */
    private void cast(int slot) {
        int s = shortcuts[slot];
        // An empty shortcut, an unlearnt skill or too little MP does nothing and costs nothing.
        if (s < 0 || skills[s][0] <= 0 || stats[3] < skills[s][1]) {
            return;
        }
        stats[3] -= skills[s][1];
        playAnimation(20 + direction);
        if (SHOT[s] > 0) {
            // Skills 0-4 use attack; the others use magic attack. Damage is power * effect / 4:
            // magic attack 10 with Fireball level 1 gives 10 * 150 / 4 = 375.
            int power = s < 5 ? points[0] : points[4];
            EffectManager.spawn(direction, x + DX[direction] * 12, y - height / 2 + DY[direction] * 8,
                    power * skills[s][2] / 4, SHOT[s], 0);
        } else if (skillTimerIndex[s] > 0) {
            // A timed skill restarts its timer; a skill with neither a shot nor a timer does
            // nothing beyond its cost.
            skillTimers[skillTimerIndex[s]] = BUFF_TIME;
            recalculate();
        }
    }

    /** Whether the object, grown by its reach, touches the hero. */
    public boolean canInteract(Actor object) {
        // The object's box is centred on x and half its height above y, then grown by probeX and
        // probeY on each side.
        return ImageUtil.overlaps(x - width / 2, y - height, width, height,
                object.x - object.width / 2 - object.probeX, object.y - object.height / 2 - object.probeY,
                object.width + 2 * object.probeX, object.height + 2 * object.probeY);
    }

    /** A projectile's rectangle: damage less magic defence, and the shooter's effect. */
    public boolean touchedBy(int hx, int hy, int hw, int hh, int damage, Enemy source) {
        // Magic defence lowers projectile damage; hurt keeps at least 1.
        return hurt(hx, hy, hw, hh, damage - points[5], source.hitEffect);
    }

    /** A monster's blow: damage from its monster row less defence, and its effect. */
    public boolean checkHit(int hx, int hy, int hw, int hh, Enemy attacker) {
        // Types 19-22 take columns 0-3 of the map's monster row, and any other type takes column
        // 4. Monster ids in that row are 1-based, and [1] of a monster's stats is its damage.
        int column = attacker.typeId >= 19 && attacker.typeId <= 22 ? attacker.typeId - 19 : 4;
        int damage = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][column] - 1][1];
        return hurt(hx, hy, hw, hh, damage - points[1], attacker.hitEffect);
    }

    /** Effects: 1 poison, 2 slow, 3 stun. */
    private boolean hurt(int hx, int hy, int hw, int hh, int damage, int effect) {
        // No damage is taken during the 10 frames after a hit, or once HP is 0.
        if (invulnerable > 0 || stats[1] <= 0
                || !ImageUtil.overlaps(x - width / 2, y - height, width, height, hx, hy, hw, hh)) {
            return false;
        }
        // Every hit takes at least 1 HP, and HP never goes below 0.
        stats[1] = Math.max(stats[1] - Math.max(damage, 1), 0);
        invulnerable = 10;
        // A new effect restarts its timer rather than adding to it.
        if (effect == 1) {
            poisonTicks = 70;
        } else if (effect == 2) {
            slowTicks = 42;
        } else if (effect == 3) {
            stunTicks = 14;
        }
        // At HP 0, update plays the fall instead of the hurt animation.
        if (stats[1] > 0) {
            playAnimation(8 + direction);
        }
        return true;
    }

    /**
     * The hero record: map and tile, stats, attributes, free points, skill points, skill cap,
     * skill levels, shortcuts, equipment, bag and diary pages.
     */
    public void save(DataOutputStream out) {
        try {
            // Map, column and row are single bytes read back unsigned, so each must be below 256.
            // The tile uses the same formula as takeExit.
            out.writeByte(GameState.currentMap);
            out.writeByte(x >> 4);
            out.writeByte((y - 1) >> 4);
            for (int i = 0; i < stats.length; i++) {
                out.writeInt(stats[i]);
            }
            for (int i = 0; i < attributes.length; i++) {
                out.writeShort(attributes[i]);
            }
            out.writeShort(points[3]);
            out.writeShort(skillPoints);
            // The cap is read back signed, so a value above 127 would not survive.
            out.writeByte(skillLevelCap);
            for (int i = 0; i < skills.length; i++) {
                // Only skill levels are saved. updateSkills rebuilds costs, effects and unlocks on
                // read.
                out.writeByte(skills[i][0]);
            }
            for (int i = 0; i < shortcuts.length; i++) {
                out.writeShort(shortcuts[i]);
            }
            for (int i = 0; i < equipment.length; i++) {
                out.writeShort(equipment[i][0]);
                out.writeShort(equipment[i][1]);
            }
            for (int r = 0; r < inventory.length; r++) {
                for (int c = 0; c < inventory[r].length; c++) {
                    for (int k = 0; k < 3; k++) {
                        out.writeShort(inventory[r][c][k]);
                    }
                }
            }
            out.write(diaryPages);
        } catch (IOException e) {
            ImageUtil.logError("save hero: " + e);
        }
    }

    /**
     * Restores what save wrote, on the saved map and tile: when the map being loaded is another
     * one, that map is loaded instead. Running effects are not saved and end. A short record
     * leaves a fresh hero.
     */
    public void read(DataInputStream in) {
        try {
            int map = in.readUnsignedByte();
            int col = in.readUnsignedByte();
            int row = in.readUnsignedByte();
            // The record is read into new arrays, so nothing is replaced until it is complete.
            int[] stat = new int[stats.length];
            for (int i = 0; i < stat.length; i++) {
                stat[i] = in.readInt();
            }
            int[] attribute = new int[attributes.length];
            for (int i = 0; i < attribute.length; i++) {
                attribute[i] = in.readShort();
            }
            int free = in.readShort();
            int skillPoint = in.readShort();
            int cap = in.readByte();
            short[][] skill = new short[skills.length][4];
            for (int i = 0; i < skill.length; i++) {
                skill[i][0] = in.readByte();
            }
            short[] shortcut = new short[shortcuts.length];
            for (int i = 0; i < shortcut.length; i++) {
                shortcut[i] = in.readShort();
            }
            short[][] worn = new short[equipment.length][2];
            for (int i = 0; i < worn.length; i++) {
                worn[i][0] = in.readShort();
                worn[i][1] = in.readShort();
            }
            short[][][] bag = new short[inventory.length][inventory[0].length][3];
            for (int r = 0; r < bag.length; r++) {
                for (int c = 0; c < bag[r].length; c++) {
                    for (int k = 0; k < 3; k++) {
                        bag[r][c][k] = in.readShort();
                    }
                }
            }
            // Pages are read straight into the array. A short record ends in newHero, which resets
            // them.
            in.readFully(diaryPages);
            stats = stat;
            attributes = attribute;
            points[3] = free;
            skillPoints = skillPoint;
            skillLevelCap = cap;
            skills = skill;
            shortcuts = shortcut;
            equipment = worn;
            inventory = bag;
            // clearEffects needs GameState.player to exist when the record is read.
            clearEffects();
            updateSkills();
            // On the saved map, only the entry tile of the pending load changes, so pendingMapData
            // must be set whenever this record is read.
            if (map != GameState.currentMap) {
                GameState.enterMap(new short[]{(short) map, (short) col, (short) row});
            } else {
                GameState.pendingMapData[1] = (short) col;
                GameState.pendingMapData[2] = (short) row;
            }
        } catch (IOException e) {
            ImageUtil.log("hero record: " + e, true);
            newHero();
        }
    }
}
