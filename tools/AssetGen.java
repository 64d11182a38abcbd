/*
 * Generates the game's resources into the folder given as the first argument: flat placeholder
 * PNGs, silent MIDI tracks, binary clip and frame tables for the title and the actors, item tables
 * with a shared string dictionary, and 37 tile maps. main runs the generators in a fixed order.
 * actorTables and items fill static collections (parts and dic) and write them out once they
 * finish, so calling either of them twice in one process would append to the same data. Every
 * binary file is written with DataOutputStream, so shorts are big-endian and strings are modified
 * UTF-8. Maps are built from the game's own world-map, marker, monster and teleport tables, so
 * exits and spawns line up with the code.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import unnamed.GameData;
import unnamed.GameUi;
import unnamed.Physics;

/**
 * Writes every image and data file of the game into a resource folder: blank placeholder art
 * (flat fills of the sizes the code assumes), silent music, the part and frame tables, the item
 * tables and the 37 maps. It reads the game's own tables, so maps, monsters and items agree with
 * them.
 *
 * Run after compiling: java -cp target/classes:MICROEMULATOR_JAR tools/AssetGen.java src/main/resources
 */
public class AssetGen {
    /**
     * Output folder, set by main before anything is written.
     */
    static File root;

    public static void main(String[] args) throws IOException {
        root = new File(args[0]);
        images();
        music();
        titleTables();
        actorTables();
        items();
        maps();
    }

    // ---------------------------------------------------------------- output helpers

    static void write(String path, byte[] data) throws IOException {
        File f = new File(root, path);
        // Creates the missing folders so nested paths such as data/map and spr work.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** A flat image; each {x, y, w, h, rgb} region gets its own fill. */
    static void png(String name, int w, int h, int rgb, int[]... regions) throws IOException {
        write(name + ".png", pngBytes(w, h, rgb, regions));
    }

    /**
     * The base colour fills the whole image, then each region is painted on top in the order
     * given, so later regions cover earlier ones; the image is encoded as PNG in memory.
     */
    static byte[] pngBytes(int w, int h, int rgb, int[]... regions) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        for (int[] r : regions) {
            g.setColor(new Color(r[4]));
            g.fillRect(r[0], r[1], r[2], r[3]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A row of equal frames in alternating shades, so a moving cursor shows. */
    static void strip(String name, int frames, int fw, int fh, boolean vertical, int rgb) throws IOException {
        int[][] regions = new int[frames][];
        for (int i = 0; i < frames; i++) {
            // Odd frames take the colour at half brightness; clearing each channel's low bit
            // before the shift stops it spilling into the next channel, so 0x4080C0 becomes
            // 0x204060.
            int shade = i % 2 == 0 ? rgb : (rgb & 0xfefefe) >> 1;
            regions[i] = vertical ? new int[]{0, i * fh, fw, fh, shade} : new int[]{i * fw, 0, fw, fh, shade};
        }
        // A vertical strip stacks its frames downward, so UI2 is 120 by 120 and UI_4 is 47 by 308.
        png(name, vertical ? fw : fw * frames, vertical ? fh * frames : fh, rgb, regions);
    }

    // ---------------------------------------------------------------- images

    static void images() throws IOException {
        png("logo", 120, 60, 0xC06020);
        strip("misc", 9, 20, 14, false, 0x4080C0);
        png("right", 40, 50, 0xD0A020);
        png("UI1", 240, 320, 0x202840);
        strip("UI2", 6, 120, 20, true, 0xA08040);
        png("UI3", 16, 16, 0xFFFFA0);
        png("UI4", 8, 8, 0x404040);
        png("UI5", 8, 8, 0x404040);
        png("UI_0", 240, 20, 0x5A4632);
        png("UI_1", 3, 320, 0x5A4632);
        png("UI_2", 240, 3, 0x3C3024);
        strip("UI_3", 4, 11, 11, false, 0xC0A060);
        strip("UI_4", 28, 47, 11, true, 0x806040);
        png("UI_5", 60, 20, 0x505050, new int[]{0, 0, 16, 16, 0x303030}, new int[]{16, 0, 16, 16, 0x202020},
                new int[]{32, 0, 9, 9, 0x40C040}, new int[]{41, 0, 9, 9, 0x606060}, new int[]{32, 9, 5, 5, 0xC0C0C0});
        png("UI_6", 240, 30, 0x2A2218);
        png("UI_7", 40, 12, 0, new int[]{0, 0, 12, 12, 0x6080A0}, new int[]{12, 0, 12, 12, 0xC03030},
                new int[]{24, 0, 12, 12, 0x3060E0}, new int[]{36, 0, 2, 2, 0xFFFFFF}, new int[]{36, 2, 4, 4, 0x40A0FF});
        for (int i = 0; i <= 10; i++) {
            png("fonts/" + i, 8, 11, 0xE0E0E0);
        }
        for (int i = 0; i < 10; i++) {
            png("fonts/d_" + i, 5, 7, 0xFFFFFF);
            png("fonts/0" + i, 8, 11, 0xFFFFFF);
            png("fonts/b" + i, 10, 13, 0xFFE040);
        }
        for (int i = 0; i < 18; i++) {
            png("fonts/s_" + i, 18, 18, 0x505050);
            png("fonts/k_" + i, 18, 18, 0x30A0E0);
        }
        for (int i = 0; i < 3; i++) {
            png("state" + i, 16, 16, 0xE04040);
        }
        for (int i = 0; i < 50; i++) {
            png("icons/" + i, 14, 14, 0x808080 + i * 0x30507);
        }
        // map tiles: grass, wall, path, town floor, dungeon floor
        write("data/map/buildings.dat", pngBytes(80, 16, 0, new int[]{0, 0, 16, 16, 0x3C6E32}, new int[]{16, 0, 16, 16, 0x4A4A4A},
                new int[]{32, 0, 16, 16, 0x9A8050}, new int[]{48, 0, 16, 16, 0x7A6A5A}, new int[]{64, 0, 16, 16, 0x2A2A3A}));
        // TreeMap visits slots in ascending order; each slot gets a base sheet spr/slot, and when
        // variants is above 0, sheets _1 to _n, each 0x141414 brighter than the last.
        for (int slot : SHEETS.keySet()) {
            int[] size = SHEETS.get(slot);
            png("spr/" + slot, size[0], size[1], size[2]);
            for (int v = 1; v <= size[3]; v++) {
                png("spr/" + slot + "_" + v, size[0], size[1], size[2] + v * 0x141414);
            }
        }
        // the hero's body picture combines the looks of the armour and the boots: a * 10 + b
        for (int a = 0; a <= 3; a++) {
            for (int b = 0; b <= 3; b++) {
                // a and b both 0 is skipped because the plain slot-6 sheet already comes from
                // SHEETS; for example a = 2 and b = 1 writes spr/6_21.
                if (a + b > 0) {
                    png("spr/6_" + (a * 10 + b), 20, 40, 0x3060C0 + a * 0x202000 + b * 0x10);
                }
            }
        }
    }

    /** Sheets by image slot: {w, h, rgb, variants}. */
    static final java.util.TreeMap<Integer, int[]> SHEETS = new java.util.TreeMap<>();

    static {
        // Each row is {slot, w, h, rgb, variants}; the slot becomes the map key and the other four
        // values its entry.
        int[][] sheets = {
            {0, 32, 56, 0x7040A0, 0}, {2, 16, 16, 0x808080, 0}, {3, 72, 48, 0xA07050, 0}, {4, 72, 48, 0x50A070, 0},
            {5, 6, 24, 0xC0C0C0, 3}, {6, 20, 40, 0x3060C0, 0}, {7, 16, 16, 0xA040A0, 0}, {8, 32, 56, 0x4070A0, 0},
            {9, 24, 40, 0x80A040, 4}, {10, 16, 16, 0x808080, 0}, {11, 24, 40, 0xA08040, 4}, {12, 24, 40, 0x40A0A0, 4},
            {13, 16, 16, 0x808080, 0}, {14, 32, 56, 0xC04020, 0}, {15, 16, 16, 0x808080, 0}, {16, 16, 16, 0x808080, 0},
            {17, 16, 16, 0x808080, 0}, {18, 14, 14, 0xFF6020, 0}, {19, 12, 12, 0xE0E0A0, 0}, {20, 12, 12, 0xFF8040, 0},
            {21, 16, 16, 0x808080, 0}, {22, 20, 20, 0x2050A0, 3}, {23, 16, 16, 0x808080, 0}, {24, 32, 56, 0xD0D0B0, 0},
            {25, 16, 16, 0x808080, 0}, {27, 16, 16, 0x808080, 0}, {28, 16, 16, 0x80E0FF, 0}, {29, 16, 16, 0xFFFF80, 0},
            {31, 16, 16, 0x808080, 0}, {32, 16, 16, 0x808080, 0}, {33, 16, 16, 0x808080, 0}, {34, 20, 6, 0x806020, 3},
            {35, 20, 40, 0x906030, 0}, {36, 8, 12, 0x806040, 3}, {44, 16, 8, 0xFFFF00, 0}, {45, 10, 10, 0xA0FF40, 0},
            {46, 8, 8, 0xFFFFFF, 3}, {47, 32, 56, 0x8090A0, 0}, {48, 16, 16, 0x808080, 0}, {49, 16, 16, 0x808080, 0},
            {50, 16, 16, 0x808080, 0}};
        for (int[] s : sheets) {
            SHEETS.put(s[0], new int[]{s[1], s[2], s[3], s[4]});
        }
    }

    /** Silent standard MIDI files: a header and one track that only ends. */
    static void music() throws IOException {
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};
        // The same bytes are written for all four tracks, 0 to 3.
        for (int t = 0; t <= 3; t++) {
            write("music/" + t + ".mid", midi);
        }
    }

    // ---------------------------------------------------------------- part and frame tables

    static byte[] clips(List<short[]> rows) throws IOException {
        // Clip layout: a short row count, then for each row a byte length and that many shorts, so
        // a five-value part takes 11 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(rows.size());
        for (short[] row : rows) {
            out.writeByte(row.length);
            for (short v : row) {
                out.writeShort(v);
            }
        }
        return bytes.toByteArray();
    }

    static void frames(DataOutputStream out, short[][][] set) throws IOException {
        // Frame layout: the action count, then for each action its frame count, then for each
        // frame the number of (part, dx, dy) triples and their shorts; frame.length / 3 counts on
        // every frame holding whole triples.
        out.writeShort(set.length);
        for (short[][] clip : set) {
            out.writeShort(clip.length);
            for (short[] frame : clip) {
                out.writeShort(frame.length / 3);
                for (short v : frame) {
                    out.writeShort(v);
                }
            }
        }
    }

    /**
     * Narrows each int to a short; the values here are small enough to fit.
     */
    static short[] s(int... v) {
        short[] r = new short[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = (short) v[i];
        }
        return r;
    }

    /** Title: clip 0 is the intro (background and a drifting spark), clip 1 the six menu entries. */
    static void titleTables() throws IOException {
        List<short[]> parts = new ArrayList<>();
        // Part rows are {image slot, x, y, w, h} in the source image: part 0 is the full 240x320
        // background, part 1 a 16x16 spark, and parts 2 to 7 six 120x20 bands stacked 20 px apart
        // in slot 1.
        parts.add(s(0, 0, 0, 240, 320));
        parts.add(s(2, 0, 0, 16, 16));
        for (int i = 0; i < 6; i++) {
            parts.add(s(1, 0, 20 * i, 120, 20));
        }
        // This parts list is local and shadows the static one, so the title parts do not shift the
        // actor part indices.
        write("data/ui/ui_clips.dat", clips(parts));
        short[][] intro = new short[20][];
        for (int f = 0; f < intro.length; f++) {
            // Two triples per frame: the background at the origin and the spark at x -100 + 10f,
            // so over 20 frames the spark moves from -100 to 90.
            intro[f] = s(0, 0, 0, 1, -100 + 10 * f, -40);
        }
        short[][] entries = new short[6][];
        for (int i = 0; i < 6; i++) {
            // Entry i draws part 2 + i, its own band, at the origin.
            entries[i] = s(2 + i, 0, 0);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        frames(new DataOutputStream(bytes), new short[][][]{intro, entries});
        write("data/ui/ui_frames.dat", bytes.toByteArray());
    }

    /**
     * No sheet is generated for slot 30, and the hit-box parts use it.
     */
    static final int NO_PART = 30;
    /**
     * Part ids are positions in this list, so the order of the part calls fixes the ids the frames
     * refer to.
     */
    static List<short[]> parts = new ArrayList<>();

    static int part(int slot, int x, int y, int w, int h) {
        parts.add(s(slot, x, y, w, h));
        return parts.size() - 1;
    }

    /**
     * Unit steps per direction d: 0 is -y, 1 is +y, 2 is -x and 3 is +x.
     */
    static final int[] DX = {0, 0, -1, 1};
    static final int[] DY = {-1, 1, 0, 0};

    /**
     * A character's 24 actions (idle, walk, hurt, death, attack, then attack again as 20-23), each
     * facing four ways. The body is centred above the feet. A melee attack's third frame starts
     * with its hit box in front; ranged attacks have 8 frames, since they fire on frame 5.
     */
    static short[][][] character(int body, int extra, int h, boolean ranged, int hitBox) {
        // Actions come in fours, one per direction: kind = a / 4 picks the frame count and d = a %
        // 4 the facing; action 21, for example, is kind 5 facing d 1.
        int[] counts = {4, 4, 3, 4, ranged ? 8 : 4, ranged ? 8 : 4};
        short[][][] set = new short[24][][];
        for (int a = 0; a < 24; a++) {
            int kind = a / 4;
            int d = a % 4;
            set[a] = new short[counts[kind]][];
            for (int f = 0; f < counts[kind]; f++) {
                // Walk frames lift the body 2 px on odd frames, and attack frames, kinds 4 and 5,
                // push it 3 px toward the facing on odd frames.
                int bob = kind == 1 ? (f % 2) * 2 : 0;
                int lean = kind >= 4 ? f % 2 * 3 : 0;
                List<Short> triples = new ArrayList<>();
                // Melee attacks alone get the hit box, on frame 2 and ahead of the body: 22 px to
                // the side, or h/2 + 10 above or below; a 40 px body facing down gives dy -20 + 30
                // = 10.
                if ((kind == 4 || kind == 5) && !ranged && f == 2 && hitBox >= 0) {
                    addTriple(triples, hitBox, DX[d] * 22, -h / 2 + DY[d] * (h / 2 + 10));
                }
                addTriple(triples, body, DX[d] * lean, -h / 2 - bob + DY[d] * lean);
                if (extra >= 0) {
                    // The extra part sits 12 px toward the facing, another 8 px right when the
                    // facing is up or down, and 6 px up or down.
                    addTriple(triples, extra, DX[d] * 12 + (d < 2 ? 8 : 0), -h / 2 + DY[d] * 6);
                }
                set[a][f] = toShorts(triples);
            }
        }
        return set;
    }

    static void addTriple(List<Short> list, int part, int dx, int dy) {
        list.add((short) part);
        list.add((short) dx);
        list.add((short) dy);
    }

    static short[] toShorts(List<Short> list) {
        short[] r = new short[list.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = list.get(i);
        }
        return r;
    }

    /** One action per direction, each of the given frames of one part. */
    static short[][][] simple(int part, int actions, int frames) {
        // Frames alternate a dy of 0 and 1 px, and every action uses the same part.
        short[][][] set = new short[actions][frames][];
        for (int a = 0; a < actions; a++) {
            for (int f = 0; f < frames; f++) {
                set[a][f] = s(part, 0, f % 2);
            }
        }
        return set;
    }

    static void actorTables() throws IOException {
        short[][][][] sets = new short[48][][][];
        // The two hit boxes are created first, so they become parts 0 and 1 of all_clips.dat.
        int hit = part(NO_PART, 0, 0, 24, 24);
        int bigHit = part(NO_PART, 0, 0, 36, 36);
        sets[0] = character(part(6, 0, 0, 20, 40), part(5, 0, 0, 6, 24), 40, false, -1);
        // the hero also shows his shield, pauldrons and the glint of his weapon
        int shield = part(36, 0, 0, 8, 12);
        int pauldrons = part(34, 0, 0, 20, 6);
        int glint = part(46, 0, 0, 8, 8);
        // Three triples are appended to every hero frame after the body and the weapon: the
        // shield, the pauldrons 34 px up and the glint 44 px up.
        for (short[][] action : sets[0]) {
            for (int f = 0; f < action.length; f++) {
                short[] more = s(shield, -10, -20, pauldrons, 0, -34, glint, 0, -44);
                short[] all = new short[action[f].length + more.length];
                System.arraycopy(action[f], 0, all, 0, action[f].length);
                System.arraycopy(more, 0, all, action[f].length, more.length);
                action[f] = all;
            }
        }
        sets[1] = simple(part(19, 0, 0, 12, 12), 4, 2);
        sets[3] = simple(part(20, 0, 0, 12, 12), 4, 2);
        sets[6] = simple(part(28, 0, 0, 16, 16), 4, 2);
        sets[29] = simple(part(18, 0, 0, 14, 14), 4, 2);
        sets[39] = simple(part(45, 0, 0, 10, 10), 4, 2);
        sets[12] = simple(part(29, 0, 0, 16, 16), 2, 3);
        sets[45] = simple(part(44, 0, 0, 16, 8), 1, 4);
        for (int t = 13; t <= 18; t++) {
            // Sets 13 to 15 cut 24x48 columns from slot 4 and sets 16 to 18 from slot 3; (t - 13)
            // % 3 * 24 gives x 0, 24 and 48, and the two frames differ by 1 px.
            int sheet = t <= 15 ? 4 : 3;
            int p = part(sheet, (t - 13) % 3 * 24, 0, 24, 48);
            sets[t] = new short[][][]{{s(p, 0, -24), s(p, 0, -25)}};
        }
        // Set indices are the object type ids written into map layer 2: 19 to 22 are the monsters
        // placed by maps, and 23 is the sanctum gate.
        sets[19] = character(part(11, 0, 0, 24, 40), -1, 40, false, hit);
        sets[20] = character(part(11, 0, 0, 24, 40), -1, 40, true, hit);
        sets[21] = character(part(9, 0, 0, 24, 40), -1, 40, false, hit);
        sets[22] = character(part(12, 0, 0, 24, 40), -1, 40, true, hit);
        sets[24] = character(part(24, 0, 0, 32, 56), -1, 56, false, bigHit);
        sets[27] = character(part(14, 0, 0, 32, 56), -1, 56, true, bigHit);
        sets[28] = character(part(47, 0, 0, 32, 56), -1, 56, false, bigHit);
        sets[46] = character(part(0, 0, 0, 32, 56), -1, 56, false, bigHit);
        sets[47] = character(part(8, 0, 0, 32, 56), -1, 56, false, bigHit);
        sets[23] = new short[][][]{{s(part(35, 0, 0, 20, 40), 0, -20)}};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The 48 sets are written in index order, and empty ones become sets with zero actions so
        // later indices stay in place.
        out.writeShort(sets.length);
        for (short[][][] set : sets) {
            frames(out, set == null ? new short[0][][] : set);
        }
        write("data/map/actors_frames.dat", bytes.toByteArray());
        // Written after every part call, so the clip file holds all the actor parts.
        write("data/map/all_clips.dat", clips(parts));
    }

    // ---------------------------------------------------------------- items

    static ByteArrayOutputStream dic = new ByteArrayOutputStream();

    /**
     * Returns the byte offset where the string starts in dic.bin, where writeUTF stores a 2-byte
     * length and then the bytes; record stores this offset in place of the string.
     */
    static int text(String s) throws IOException {
        int offset = dic.size();
        new DataOutputStream(dic).writeUTF(s);
        return offset;
    }

    /** {id, name, icon, type, price, a, b, c, slot, description, look, level, quality} */
    static byte[] record(Object... v) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object o : v) {
            // Every field becomes one short, strings as dictionary offsets, so a 13-field record
            // is 26 bytes.
            out.writeShort(o instanceof String ? text((String) o) : (Integer) o);
        }
        return bytes.toByteArray();
    }

    static void table(String file, byte[]... records) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Table layout: the record count, then each record's byte length and its bytes.
        out.writeShort(records.length);
        for (byte[] r : records) {
            out.writeShort(r.length);
            out.write(r);
        }
        write("data/arm/" + file, bytes.toByteArray());
    }

    static void items() throws IOException {
        table("c.bin",
            record(1, "Small Potion", 1, 4, 10, 30, 0, 0, 0, "Restores 30 HP.", 0, 1, 0),
            record(2, "HP Potion", 2, 4, 30, 80, 0, 0, 0, "Restores 80 HP.", 0, 1, 0),
            record(3, "MP Potion", 3, 4, 30, 0, 50, 0, 0, "Restores 50 MP.", 0, 1, 0),
            record(4, "Stimulant", 4, 4, 80, 0, 0, 1, 0, "Raises attack for a while.", 0, 1, 0),
            record(5, "Hero Potion", 5, 4, 80, 0, 0, 2, 0, "Raises defence for a while.", 0, 1, 0),
            record(6, "Eagle Scroll", 6, 4, 60, 0, 0, 3, 0, "Raises hit for a while.", 0, 1, 0),
            record(7, "Refining Stone", 7, 4, 100, 0, 0, 0, 0, "The blacksmith refines a piece by +1 with it.", 0, 1, 0),
            record(8, "High Refining Stone", 8, 4, 300, 0, 0, 0, 0, "The blacksmith refines a piece by +2 with it.", 0, 1, 1));
        // The seven seraph pieces, 164, 165, 234, 269, 304, 339 and 414, are the items
        // ShopRewardTest expects the shop to grant.
        table("w.bin",
            record(101, "Short Sword", 10, 0, 100, 8, 0, 0, 1, "A plain blade.", 1, 1, 0),
            record(102, "Iron Sword", 11, 0, 400, 20, 0, 0, 1, "A heavy blade.", 2, 5, 1),
            record(103, "Oak Staff", 12, 0, 150, 5, 0, 12, 1, "A staff for spells.", 1, 1, 0),
            record(164, "Seraph Staff", 13, 0, 5000, 30, 0, 80, 1, "One of the seven seraph pieces.", 3, 1, 2),
            record(165, "Seraph Blade", 14, 0, 5000, 90, 0, 0, 1, "One of the seven seraph pieces.", 3, 1, 2));
        table("f.bin",
            record(201, "Cloth Armour", 20, 1, 80, 0, 5, 0, 2, "Light armour.", 1, 1, 0),
            record(202, "Chain Mail", 21, 1, 350, 0, 15, 0, 2, "Rings of iron.", 2, 5, 1),
            record(234, "Seraph Armour", 22, 1, 5000, 0, 60, 0, 2, "One of the seven seraph pieces.", 3, 1, 2));
        table("s.bin",
            record(251, "Wooden Shield", 25, 2, 90, 0, 4, 0, 4, "A round shield.", 1, 1, 0),
            record(269, "Seraph Shield", 26, 2, 5000, 0, 40, 0, 4, "One of the seven seraph pieces.", 3, 1, 2),
            record(301, "Leather Pauldrons", 30, 2, 70, 0, 3, 0, 3, "Shoulder guards.", 1, 1, 0),
            record(304, "Seraph Pauldrons", 31, 2, 5000, 0, 30, 0, 3, "One of the seven seraph pieces.", 3, 1, 2),
            record(331, "Leather Boots", 33, 2, 60, 0, 2, 0, 5, "Soft boots.", 1, 1, 0),
            record(339, "Seraph Boots", 34, 2, 5000, 0, 25, 0, 5, "One of the seven seraph pieces.", 3, 1, 2));
        table("r.bin",
            record(401, "Copper Ring", 38, 2, 120, 2, 0, 5, 6, "A simple ring.", 0, 1, 0),
            record(414, "Seraph Ring", 39, 2, 5000, 20, 20, 20, 6, "One of the seven seraph pieces.", 0, 1, 2));
        table("b.bin",
            record(600, "Elder's Charm", 42, 3, 0, 0, 0, 0, 0, "The Elder lost it in the marsh.", 0, 1, 1),
            record(601, "Sealed Letter", 43, 3, 0, 0, 0, 0, 0, "A letter for the Elder.", 0, 1, 1),
            record(602, "Healing Herbs", 44, 3, 0, 0, 0, 0, 0, "Herbs for the Villager.", 0, 1, 1),
            record(603, "Bone Key", 45, 3, 0, 0, 0, 0, 0, "A key of old bone.", 0, 1, 1),
            record(604, "Guard's Sword", 46, 3, 0, 0, 0, 0, 0, "The Guard's old sword.", 0, 1, 1),
            record(605, "Ice Crystal", 47, 3, 0, 0, 0, 0, 0, "It never melts.", 0, 1, 1),
            record(606, "Diary", 48, 3, 0, 0, 0, 0, 0, "A traveller's diary. Use it to read its pages.", 0, 1, 1));
        // Written after the tables, once every record call has appended its strings.
        write("data/arm/dic.bin", dic.toByteArray());
    }

    // ---------------------------------------------------------------- maps

    static final int COLS = 52;
    /**
     * 52 by 40 tiles of 16 px make each map 832 by 640 px.
     */
    static final int ROWS = 40;

    /**
     * Every map is COLS x ROWS tiles: a wall round the border with a three-tile opening on each
     * side the world map links, rocks here and there, and the objects of the map.
     */
    static void maps() throws IOException {
        for (int m = 0; m < 37; m++) {
            // Each cell has three layers: 0 is the floor tile in buildings.dat (0 grass, 1 wall, 2
            // path, 3 town, 4 dungeon), 1 is 1 where the tile blocks and 2 is an object type.
            int[][][] cells = new int[ROWS][COLS][3];
            // Map type 0 gets town floor, type 1 dungeon floor, and any other type grass.
            int floor = GameData.mapTypes[m] == 0 ? 3 : GameData.mapTypes[m] == 1 ? 4 : 0;
            // Kept tiles get no rocks, and monsters are not placed on them either.
            boolean[][] keep = new boolean[ROWS][COLS];
            for (int r = 0; r < ROWS; r++) {
                for (int c = 0; c < COLS; c++) {
                    boolean border = r == 0 || c == 0 || r == ROWS - 1 || c == COLS - 1;
                    cells[r][c][0] = border ? 1 : floor;
                    cells[r][c][1] = border ? 1 : 0;
                }
            }
            // Neighbours are the maps one step away in x or y; index 2 of the eastern map of a
            // pair and index 3 of the southern map flag a link, and both maps of a pair read the
            // same flag, so openings come in matching pairs.
            byte[] here = GameUi.worldMapCells[m];
            for (int n = 0; n < 37; n++) {
                byte[] there = GameUi.worldMapCells[n];
                if (there[0] == here[0] - 1 && there[1] == here[1] && here[2] == 1) {
                    // East and west openings take rows 19 to 21 of the side column; north and
                    // south openings take columns 25 to 27.
                    opening(cells, keep, 0, ROWS / 2 - 1, false);
                }
                if (there[0] == here[0] + 1 && there[1] == here[1] && there[2] == 1) {
                    opening(cells, keep, COLS - 1, ROWS / 2 - 1, false);
                }
                if (there[0] == here[0] && there[1] == here[1] - 1 && here[3] == 1) {
                    opening(cells, keep, COLS / 2 - 1, 0, true);
                }
                if (there[0] == here[0] && there[1] == here[1] + 1 && there[3] == 1) {
                    opening(cells, keep, COLS / 2 - 1, ROWS - 1, true);
                }
            }
            // The landing marker and, on map 0, the new-game start tile (28, 32) keep a radius-3
            // square clear.
            clear(keep, GameData.mapMarkers[m][0], GameData.mapMarkers[m][1], 3);
            if (m == 0) {
                clear(keep, 28, 32, 3);
            }
            // Each row is {map, x px, y px}; shifting by 4 turns pixels into tiles, so (128, 592)
            // is tile (8, 37).
            int[][] questItems = {{4, 128, 592}, {8, 432, 80}, {29, 784, 112}, {6, 352, 160}};
            for (int[] q : questItems) {
                if (q[0] == m) {
                    clear(keep, q[1] >> 4, q[2] >> 4, 2);
                }
            }
            for (short[] page : GameData.diaryPagePlaces) {
                if (page[0] == m) {
                    clear(keep, page[1], page[2], 2);
                }
            }
            List<int[]> objects = new ArrayList<>();
            if (m == 0) {
                // Each row is {type, column, row}; maps other than 0 get only a type-16 object at
                // (26, 16), and only if they have a teleport point.
                int[][] people = {{13, 20, 13}, {14, 30, 13}, {15, 37, 18}, {16, 26, 16}, {17, 15, 26}, {18, 35, 28}};
                for (int[] p : people) {
                    objects.add(p);
                }
            } else if (Physics.teleportPoints[m] > 0) {
                objects.add(new int[]{16, 26, 16});
            }
            if (m == 28) {
                sanctum(cells, keep, objects);
            }
            // A boss id b other than 23 becomes object type bosses[b - 20] at tile (40, 10), so 21
            // gives 24; 23 places the two guardians, types 46 and 47.
            int[] bosses = {0, 24, 27, 46, 28};
            int boss = GameData.mapMonsters[m][4];
            if (boss == 23) {
                objects.add(new int[]{46, 20, 12});
                objects.add(new int[]{47, 32, 12});
            } else if (boss > 0) {
                objects.add(new int[]{bosses[boss - 20], 40, 10});
            }
            for (int[] o : objects) {
                clear(keep, o[1], o[2], 1);
            }
            // Seeded per map, so every run writes the same rocks and monster spots; map 1 uses
            // seed 7936.
            Random random = new Random(m * 7919L + 17);
            for (int i = 0; i < 60; i++) {
                // c runs from 2 to 48 and r from 2 to 36, so a 2x2 rock at (c, r) stays inside the
                // border; it is laid only if none of its four tiles is kept.
                int c = 2 + random.nextInt(COLS - 5);
                int r = 2 + random.nextInt(ROWS - 5);
                if (!keep[r][c] && !keep[r + 1][c] && !keep[r][c + 1] && !keep[r + 1][c + 1]) {
                    for (int k = 0; k < 4; k++) {
                        cells[r + k / 2][c + k % 2][0] = 1;
                        cells[r + k / 2][c + k % 2][1] = 1;
                    }
                }
            }
            // Each monster type the map's table lists is placed twice, on tiles with no collision,
            // no object, not kept and far enough out; the loop retries until two fit.
            for (int type = 19; type <= 22; type++) {
                if (GameData.mapMonsters[m][type - 19] > 0) {
                    for (int placed = 0; placed < 2; ) {
                        int c = 3 + random.nextInt(COLS - 6);
                        int r = 3 + random.nextInt(ROWS - 6);
                        if (cells[r][c][1] == 0 && cells[r][c][2] == 0 && !keep[r][c] && far(c, r, GameData.mapMarkers[m])) {
                            cells[r][c][2] = type;
                            placed++;
                        }
                    }
                }
            }
            // Written after the monsters; their tiles were kept, so no monster shares them.
            for (int[] o : objects) {
                cells[o[2]][o[1]][2] = o[0];
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Map layout: the rows, the columns and the layer count, then each cell's three layer
            // bytes, row by row.
            out.writeShort(ROWS);
            out.writeShort(COLS);
            out.writeByte(3);
            for (int r = 0; r < ROWS; r++) {
                for (int c = 0; c < COLS; c++) {
                    for (int l = 0; l < 3; l++) {
                        out.writeByte(cells[r][c][l]);
                    }
                }
            }
            write("data/map/map_" + m + ".dat", bytes.toByteArray());
        }
    }

    /** Monsters start away from the openings and the landing tile. */
    static boolean far(int c, int r, short[] marker) {
        // The Manhattan distance must be over 8 from the landing marker and over 6 from the
        // centre, and the tile at least 7 in from every border, so column 6 or row 33 never
        // qualifies.
        return Math.abs(c - marker[0]) + Math.abs(r - marker[1]) > 8
                && Math.abs(c - COLS / 2) + Math.abs(r - ROWS / 2) > 6 && c > 6 && c < COLS - 7 && r > 6 && r < ROWS - 7;
    }

    /** A three-tile opening in the border at (c, r), running along it, and the way in kept free. */
    static void opening(int[][][] cells, boolean[][] keep, int c, int r, boolean along) {
        // Each tile becomes path floor with no collision, and a radius-3 square around it is kept
        // clear; along runs the opening across columns for the north or south wall and down rows
        // for the east or west wall.
        for (int i = 0; i < 3; i++) {
            int cc = along ? c + i : c;
            int rr = along ? r : r + i;
            cells[rr][cc][0] = 2;
            cells[rr][cc][1] = 0;
            clear(keep, cc, rr, 3);
        }
    }

    static void clear(boolean[][] keep, int c, int r, int radius) {
        // Marks a square of side 2 * radius + 1 centred on (c, r), clipped to the map.
        for (int rr = Math.max(r - radius, 0); rr <= Math.min(r + radius, ROWS - 1); rr++) {
            for (int cc = Math.max(c - radius, 0); cc <= Math.min(c + radius, COLS - 1); cc++) {
                keep[rr][cc] = true;
            }
        }
    }

    /**
     * The Twin Sanctum: a walled room in the north-east corner holds the last diary page; its
     * doorway (row 10, columns 45-46) is shut by two gates that open when both guardians fall.
     */
    static void sanctum(int[][][] cells, boolean[][] keep, List<int[]> objects) {
        // Row 10 walls columns 42 to 51 and column 42 walls rows 1 to 10, closing off the
        // north-east corner against the outer border.
        for (int c = 42; c < COLS; c++) {
            wall(cells, keep, c, 10);
        }
        for (int r = 1; r <= 10; r++) {
            wall(cells, keep, 42, r);
        }
        for (int c = 45; c <= 46; c++) {
            // The two doorway tiles get dungeon floor and no collision, and each doorway column
            // gets a type-23 object at row 8.
            cells[10][c][0] = 4;
            cells[10][c][1] = 0;
            objects.add(new int[]{23, c, 8});
        }
        // Keeps squares above and below the doorway clear of rocks.
        clear(keep, 45, 9, 2);
        clear(keep, 45, 12, 2);
    }

    static void wall(int[][][] cells, boolean[][] keep, int c, int r) {
        cells[r][c][0] = 1;
        cells[r][c][1] = 1;
        // Sanctum walls are marked kept too.
        keep[r][c] = true;
    }
}
