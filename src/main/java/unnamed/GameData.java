package unnamed;

/**
 * Read-only game tables. Per-map tables have one row for each of the 37 maps of the world map
 * (GameUi.worldMapCells); map 0 is the town.
 */
public interface GameData {
    /** Labels over characters: NPC types 13-18, then the bosses of types 24 and 28. */
    String[] characterNames = {"Elder", "Merchant", "Blacksmith", "Teleporter", "Villager", "Guard",
        "Bone Lord", "Ghost Knight"};

    /** Diary pages {title, text}; a page shows its text once it has been found. */
    String[][] diaryEntries = {
        {"Page 1", "The river was clear when I came to this town.|Now the old road is full of beasts."},
        {"Page 2", "In the fields I saw lights at night.|They moved north, toward the mountains."},
        {"Page 3", "The reeds whisper of a temple in the far east,|where two guardians keep a door shut."},
        {"Page 4", "At the ford the stones are warm.|Something burns under the hills."},
        {"Page 5", "The red hills were farms once.|The fire came from the altar in the north-east."},
        {"Page 6", "A glade with no birds.|I left a charm there, and it was gone the next day."},
        {"Page 7", "The cold peak hides a way into the ice.|The witch waits beyond it."},
        {"Page 8", "Behind the guardians there is only a small room,|and this last page. Go home, traveller."}};

    /** Soft-key command icons on the misc sheet {x, y, w, h}, by command id 0-8. */
    short[][] commandIcons = {{0, 0, 20, 14}, {20, 0, 20, 14}, {40, 0, 20, 14}, {60, 0, 20, 14}, {80, 0, 20, 14},
        {100, 0, 20, 14}, {120, 0, 20, 14}, {140, 0, 20, 14}, {160, 0, 20, 14}};

    /**
     * Names by map id. Every per-map table here (markers, loot chances, loot tables, map types,
     * music, monsters) keeps the same 37-row order. Inserting or removing a row in one table
     * shifts every map after it onto another map's data.
     */
    String[] locationNames = {"Riverside Town", "Old Bridge", "Old Road", "Willow Field", "South Marsh",
        "Stone Ford", "Ruined Farm", "Crossroads", "Mountain Pass", "Red Hills", "Dry Valley", "Ash Plain",
        "Burnt Forest", "Black Lake", "Bone Crypt", "Watchtower", "Quiet Glade", "Pine Slope", "High Ridge",
        "Cold Peak", "Ice Gate", "Frozen Hall", "Fire Altar", "Temple Gate", "Ghost Chapel", "Dark Cloister",
        "Inner Court", "Sanctum Stairs", "Twin Sanctum", "Reed Bank", "Mill Road", "Hunter Camp", "North Gate",
        "Old Well", "Miner Hut", "Deep Mine", "Northern Cave"};

    /** Landing tile {col, row} of each map for teleports; map 0's is where a fallen hero wakes. */
    short[][] mapMarkers = {{26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20},
        {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20},
        {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20},
        {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}, {26, 20}};

    /** Task titles, one per task: 0-5 main tasks, 6-9 extension tasks. */
    String[] taskTitles = {"Clear the Old Road", "The Lost Charm", "Letter from the Pass", "The Bone Lord",
        "The Fire Witch", "The Twin Guardians", "Herbs for the Villager", "The Guard's Sword",
        "Northern Cave", "The Ghost Knight"};

    /** Diary page i lies on map [i][0] at tile ([i][1], [i][2]). */
    short[][] diaryPagePlaces = {{1, 10, 10}, {3, 40, 8}, {29, 12, 30}, {5, 44, 30}, {9, 8, 8}, {16, 40, 30},
        {19, 10, 30}, {28, 46, 6}};

    /** Chance in percent that a kill on the map drops loot. */
    byte[] lootChances = {0, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30,
        30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30};

    /**
     * Loot by difficulty, 40 weighted entries: 0 nothing, otherwise an item id where 5-9 stand
     * for items 4-8.
     */
    short[] DROPS_0 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 5, 5,
        6, 6, 8, 8, 8, 8, 9, 101, 201, 251};
    /**
     * Each table has 40 entries, so each entry is a 2.5% chance. Empty entries fall with
     * difficulty: 12 here and in DROPS_0 (30% nothing), 10 in DROPS_2 and DROPS_3 (25%), 8 in
     * DROPS_4 (20%).
     */
    short[] DROPS_1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 5, 5, 6, 6,
        7, 8, 8, 8, 9, 103, 251, 301, 331, 202};
    /**
     * Item 2 falls from 10 entries in DROPS_0 (25%) to 8 here. The freed weight goes to entries 7
     * and 9 and to the ids above 100.
     */
    short[] DROPS_2 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 5, 5, 6, 6, 7, 7,
        8, 8, 8, 9, 9, 102, 202, 331, 401, 301};
    /**
     * Differs from DROPS_2 only in the mix of 8 and 9 and the last entry. Entry 5 (item 4) stays
     * at 2 of 40, 5%.
     */
    short[] DROPS_3 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 5, 5, 6, 6, 7, 7,
        8, 8, 9, 9, 9, 102, 202, 401, 331, 103};
    /**
     * Entry counts: 8 zero, 8 of 2, 6 of 3, 3 each of 5, 6 and 9, 2 each of 7 and 8, and 5 single
     * ids. The total must stay 40 for the weights above to hold.
     */
    short[] DROPS_4 = {0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 5, 5, 5, 6, 6, 6, 7, 7,
        8, 8, 9, 9, 9, 102, 202, 401, 331, 301};
    /**
     * Indexed by map id, 37 entries. Difficulty does not rise with the id: map 8 uses DROPS_2
     * while map 9 uses DROPS_1, and maps 29-36 go back to DROPS_0 and DROPS_1.
     */
    short[][] lootTables = {DROPS_0, DROPS_0, DROPS_0, DROPS_0, DROPS_0, DROPS_1, DROPS_1, DROPS_1, DROPS_2,
        DROPS_1, DROPS_2, DROPS_2, DROPS_2, DROPS_2, DROPS_3, DROPS_2, DROPS_2, DROPS_2, DROPS_2, DROPS_3,
        DROPS_3, DROPS_3, DROPS_3, DROPS_4, DROPS_4, DROPS_4, DROPS_4, DROPS_4, DROPS_4, DROPS_0, DROPS_1,
        DROPS_1, DROPS_0, DROPS_0, DROPS_0, DROPS_1, DROPS_1};

    /** Map look: 0 town and teleport maps (their people), 1 dungeon, 2 open field. */
    byte[] mapTypes = {0, 2, 2, 2, 2, 2, 2, 0, 2, 2, 2, 2, 2, 2, 1, 0, 2, 2, 2, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1,
        2, 2, 2, 2, 2, 0, 1, 1};

    /**
     * Monsters by 1-based id {hp, shot damage, damage reduction, defence, exp, gold, on-hit
     * effect, on-hit effect}. Ids come in families of four, one family per difficulty; 21-24 are
     * the bosses. Effects: 0 none, 1 poison, 2 slow, 3 stun.
     */
    short[][] monsterStats = {
        {40, 8, 0, 10, 10, 5, 0, 0}, {30, 10, 0, 8, 12, 6, 0, 2}, {50, 9, 5, 12, 12, 6, 0, 1},
        {35, 11, 0, 10, 14, 7, 0, 2},
        {100, 18, 10, 20, 25, 15, 0, 1}, {80, 20, 10, 18, 28, 16, 0, 2}, {120, 19, 15, 22, 28, 16, 1, 1},
        {90, 21, 10, 20, 30, 18, 2, 2},
        {200, 30, 20, 30, 45, 25, 0, 1}, {160, 32, 20, 28, 48, 26, 2, 2}, {240, 31, 25, 32, 48, 26, 1, 3},
        {180, 34, 20, 30, 50, 28, 2, 3},
        {350, 45, 30, 40, 70, 40, 1, 3}, {280, 48, 30, 38, 75, 42, 2, 2}, {400, 46, 35, 42, 75, 42, 1, 3},
        {320, 50, 30, 40, 80, 45, 3, 2},
        {550, 60, 40, 50, 100, 60, 1, 3}, {450, 64, 40, 48, 105, 62, 2, 3}, {600, 62, 45, 52, 105, 62, 3, 1},
        {500, 66, 40, 50, 110, 65, 3, 2},
        {1500, 50, 40, 45, 600, 500, 3, 1}, {2000, 60, 50, 50, 900, 800, 1, 2}, {3000, 70, 60, 60, 1500, 1500, 3, 3},
        {2400, 65, 50, 55, 1200, 1000, 2, 3}};

    /** Music track of each map; track 0 is the title music. */
    byte[] mapMusic = {1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 3, 1, 2, 2, 2, 3, 3, 3, 3, 1, 3, 3, 3,
        3, 3, 2, 2, 2, 2, 2, 1, 3, 3};

    /**
     * Monsters of each map: the 1-based monsterStats ids of monster types 19-22, then the id of
     * its boss (types 24, 27, 28, 46, 47); 0 where the map has none.
     */
    byte[][] mapMonsters = {{0, 0, 0, 0, 0}, {1, 2, 3, 0, 0}, {1, 0, 3, 4, 0}, {1, 0, 3, 4, 0}, {1, 0, 3, 0, 0},
        {5, 0, 7, 8, 0}, {5, 0, 7, 0, 0}, {5, 0, 7, 0, 0}, {9, 0, 11, 12, 0}, {5, 6, 7, 0, 0},
        {9, 0, 11, 12, 0}, {9, 0, 11, 0, 0}, {9, 10, 11, 0, 0}, {9, 0, 11, 12, 0}, {13, 0, 15, 0, 21},
        {9, 0, 11, 0, 0}, {9, 10, 11, 0, 0}, {9, 10, 11, 0, 0}, {9, 0, 11, 12, 0}, {13, 0, 15, 0, 0},
        {13, 14, 15, 0, 0}, {13, 0, 15, 16, 0}, {13, 0, 15, 0, 22}, {17, 18, 19, 0, 0}, {17, 0, 19, 20, 24},
        {17, 0, 19, 20, 0}, {17, 0, 19, 0, 0}, {17, 18, 19, 0, 0}, {17, 0, 19, 20, 23}, {1, 0, 3, 0, 0},
        {5, 6, 7, 0, 0}, {5, 6, 7, 0, 0}, {1, 2, 3, 0, 0}, {1, 0, 3, 4, 0}, {1, 0, 3, 0, 0}, {5, 6, 7, 0, 0},
        {5, 0, 7, 8, 0}};

    /** Text of each task stage; the last stage of a task means it is done. */
    String[][] taskDescriptions = {
        {"Monsters block the Old Road west of the bridge. Kill every one of them.",
            "The Old Road is clear. Tell the Elder.", "Done: the Old Road is safe again."},
        {"The Elder lost his charm in the South Marsh. Find it.",
            "You found the charm. Bring it to the Elder.", "Done: the Elder has his charm back."},
        {"A letter waits at the Mountain Pass. Fetch it for the Elder.",
            "You have the letter. Bring it to the Elder.", "Done: the Elder read the letter."},
        {"The Bone Lord rules the Bone Crypt beyond the Black Lake. Destroy him.",
            "The Bone Lord has fallen. Tell the Elder.", "Done: the crypt is quiet."},
        {"The Fire Witch burns the north from her altar. Defeat her.",
            "The Fire Witch is gone. Tell the Elder.", "Done: the fires are out."},
        {"Two guardians keep the Twin Sanctum in the far east. Defeat them both.",
            "The guardians have fallen. Tell the Elder.", "Done: the land is free."},
        {"The Villager needs healing herbs from the Reed Bank.",
            "You have the herbs. Bring them to the Villager.", "Done: the Villager is well."},
        {"The Guard wants his old sword. Ask the Blacksmith about it.",
            "The Blacksmith says the Guard sold it. Tell the Guard.",
            "The sword lies at the Ruined Farm. Find it.", "You found the sword. Bring it to the Guard.",
            "Done: the Guard has his sword."},
        {"Beasts nest in the Northern Cave. Clear it.",
            "The cave is clear. Tell the Villager.", "Done: the cave is empty."},
        {"The Ghost Knight haunts the Ghost Chapel. Lay him to rest.",
            "The Ghost Knight is gone. Tell the Guard.", "Done: the chapel is at peace."}};

    /** Shown for tasks not accepted yet. */
    String[] taskNames = {"????", "????", "????", "????", "????", "????"};
}
