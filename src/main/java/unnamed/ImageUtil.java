package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Static toolbox: images and data tables from the jar, drawing helpers for the game canvas, text
 * wrapping, random numbers, music, logging, rectangle overlap and the draw-order sort.
 *
 * Every draw helper draws with the clip set to the whole view and leaves it so.
 */
public final class ImageUtil {
    /** Master sound switch; music plays only while it is on. */
    public static boolean soundOn = false;
    public static String lastError = null;

    private static final boolean DEBUG = false;
    private static final Random random = new Random();
    /**
     * Keyed by the full path, so both spellings of a name share one entry.
     */
    private static final Hashtable cache = new Hashtable();
    private static Player player = null;
    private static int currentTrack = -1;

    /** Drops the cached images; arrays already handed out keep theirs. */
    public static void clearCache() {
        cache.clear();
        // Only a hint to the collector; images still referenced elsewhere stay in memory.
        System.gc();
    }

    /**
     * The image "/name.png"; a name that already starts with '/' keeps it. A missing image is
     * logged and gives null.
     */
    public static Image loadImage(String name) {
        // "spr/3" and "/spr/3" both load /spr/3.png.
        String path = (name.startsWith("/") ? name : "/" + name) + ".png";
        Image image = (Image) cache.get(path);
        // A missing image is never cached, so each call tries again and logs again.
        if (image == null) {
            try {
                image = Image.createImage(path);
                cache.put(path, image);
            } catch (IOException e) {
                log("no image " + path, true);
            }
        }
        return image;
    }

    /** Sprite sheet of an image slot of the level (spr/slot). */
    public static Image loadIcon(int slot) {
        return loadImage("spr/" + slot);
    }

    /** The same sheet in another look (spr/slot_variant); variant 0 is the base sheet. */
    public static Image loadIcon(int slot, int variant) {
        // Variant 0 loads spr/3, never spr/3_0.
        if (variant == 0) {
            return loadIcon(slot);
        }
        return loadImage("spr/" + slot + "_" + variant);
    }

    /** The whole resource, or null when it is missing. */
    public static byte[] loadBytes(String path) {
        InputStream in = ImageUtil.class.getResourceAsStream(path);
        if (in == null) {
            log("no data " + path, true);
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int n;
            // read returns -1 at the end of the stream. With a non-empty buffer it never returns
            // 0, so the loop ends only there.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            logError(path + ": " + e);
            return null;
        }
        return out.toByteArray();
    }

    private static DataInputStream open(String path) {
        InputStream in = ImageUtil.class.getResourceAsStream(path);
        if (in == null) {
            log("no data " + path, true);
            return null;
        }
        return new DataInputStream(in);
    }

    /**
     * A part table: u16 row count, then per row a u8 length and that many s16 values (image, sx,
     * sy, w, h and an optional transform).
     */
    public static short[][] loadClips(String path) {
        DataInputStream in = open(path);
        if (in == null) {
            return null;
        }
        try {
            // Unsigned counts: up to 65535 rows of up to 255 values each. The values themselves
            // are signed.
            short[][] rows = new short[in.readUnsignedShort()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new short[in.readUnsignedByte()];
                for (int j = 0; j < rows[i].length; j++) {
                    rows[i][j] = in.readShort();
                }
            }
            in.close();
            return rows;
        } catch (IOException e) {
            logError(path + ": " + e);
            return null;
        }
    }

    /**
     * One frame set: u16 clip count; per clip a u16 frame count; per frame a u16 count of (part,
     * dx, dy) triples and their s16 values.
     */
    public static short[][][] loadFrames(String path) {
        DataInputStream in = open(path);
        if (in == null) {
            return null;
        }
        try {
            short[][][] frames = readFrames(in);
            in.close();
            return frames;
        } catch (IOException e) {
            logError(path + ": " + e);
            return null;
        }
    }

    /** Frame sets by actor type: a u16 set count, then each set as loadFrames reads it. */
    public static short[][][][] loadFrameData(String path) {
        DataInputStream in = open(path);
        if (in == null) {
            return null;
        }
        try {
            // Each set is read exactly as readFrames reads a single file, so the formats must stay
            // the same.
            short[][][][] sets = new short[in.readUnsignedShort()][][][];
            for (int i = 0; i < sets.length; i++) {
                sets[i] = readFrames(in);
            }
            in.close();
            return sets;
        } catch (IOException e) {
            logError(path + ": " + e);
            return null;
        }
    }

    private static short[][][] readFrames(DataInputStream in) throws IOException {
        short[][][] clips = new short[in.readUnsignedShort()][][];
        for (int c = 0; c < clips.length; c++) {
            clips[c] = new short[in.readUnsignedShort()][];
            for (int f = 0; f < clips[c].length; f++) {
                // The count is of triples: a count of 2 gives 6 shorts, part, dx, dy twice.
                clips[c][f] = new short[in.readUnsignedShort() * 3];
                for (int k = 0; k < clips[c][f].length; k++) {
                    clips[c][f][k] = in.readShort();
                }
            }
        }
        return clips;
    }

    /** The tile sheet of the maps: the file holds PNG bytes. */
    public static Image loadTileSheet(String path) {
        byte[] data = loadBytes(path);
        if (data == null) {
            return null;
        }
        // Not cached: every call reads and decodes the file again.
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Map cells [row][col][layer]: u16 rows, u16 columns, u8 layers, then one u8 per layer of
     * each cell, row by row.
     */
    public static short[][][] loadMapLayers(String path) {
        DataInputStream in = open(path);
        if (in == null) {
            return null;
        }
        try {
            int rows = in.readUnsignedShort();
            int cols = in.readUnsignedShort();
            int layers = in.readUnsignedByte();
            // A cell's layers are stored together in the file. The loop order row, column, layer
            // must match it.
            short[][][] cells = new short[rows][cols][layers];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    for (int l = 0; l < layers; l++) {
                        // Stored as 0-255; nothing comes out negative here.
                        cells[r][c][l] = (short) in.readUnsignedByte();
                    }
                }
            }
            in.close();
            return cells;
        } catch (IOException e) {
            logError(path + ": " + e);
            return null;
        }
    }

    /** Source rectangle (sx, sy, w, h) with its top-left corner at (x, y). */
    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int transform) {
        drawRegion(g, img, x, y, sx, sy, w, h, Graphics.TOP | Graphics.LEFT, transform);
    }

    /**
     * Source rectangle (sx, sy, w, h), clipped to the image, placed by anchor. Nothing is drawn
     * for a missing image or an empty rectangle.
     */
    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor, int transform) {
        if (img == null || g == null) {
            return;
        }
        // A rectangle starting left of the image is trimmed: sx -4 and w 20 become sx 0 and w 16.
        if (sx < 0) {
            w += sx;
            sx = 0;
        }
        if (sy < 0) {
            h += sy;
            sy = 0;
        }
        // Cut to the image's right and bottom edges. MIDP drawRegion throws when the source leaves
        // the image.
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if (w <= 0 || h <= 0) {
            return;
        }
        // Every helper sets the full-view clip itself, so an earlier smaller clip never cuts this
        // drawing.
        g.setClip(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
        g.drawRegion(img, sx, sy, w, h, transform, x, y, legalAnchor(anchor));
    }

    /** The whole image placed by anchor. */
    public static void drawImageAt(Graphics g, Image img, int x, int y, int anchor, int transform) {
        if (img != null) {
            drawRegion(g, img, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor, transform);
        }
    }

    /** Command icon iconIdx of the icon sheet; its rectangle is GameData.commandIcons[iconIdx]. */
    public static void drawIcon(int iconIdx, Image sheet, int x, int y, int anchor) {
        short[] r = GameData.commandIcons[iconIdx];
        drawRegion(GameCanvas.graphics, sheet, x, y, r[0], r[1], r[2], r[3], anchor, 0);
    }

    /** Frame frame of a sheet; rects[frame] is its {x, y, w, h}. */
    public static void drawSprite(int frame, Image sheet, short[][] rects, int x, int y, int anchor, int transform) {
        short[] r = rects[frame];
        drawRegion(GameCanvas.graphics, sheet, x, y, r[0], r[1], r[2], r[3], anchor, transform);
    }

    /** Anchors for images: a missing vertical part means TOP, a missing horizontal part LEFT. */
    private static int legalAnchor(int anchor) {
        // HCENTER alone becomes HCENTER | TOP.
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        return anchor;
    }

    /**
     * Text in the game font. A vertically centred anchor is turned into TOP half a line higher,
     * since strings cannot be centred vertically; a missing part of the anchor means TOP or LEFT.
     */
    public static void drawText(String s, int x, int y, int color, int anchor) {
        Graphics g = GameCanvas.graphics;
        if (s == null || g == null) {
            return;
        }
        // drawString rejects VCENTER, so it is replaced: with a font height of 12, y moves up 6
        // and the anchor becomes TOP.
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= GameCanvas.fontHeight / 2;
        }
        // Unlike images, text accepts BASELINE.
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.setClip(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
        g.setFont(GameCanvas.font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * A decimal number with one glyph image per digit. The anchor places the whole number: its
     * width is the sum of the glyph widths and its height that of a glyph.
     */
    public static void drawNumber(Image[] glyphs, int value, int x, int y, int anchor) {
        if (glyphs == null) {
            return;
        }
        // Negative values are drawn as 0.
        String digits = String.valueOf(Math.max(value, 0));
        int width = 0;
        int height = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Glyphs are indexed by digit value 0-9. A missing glyph counts as 8 wide and 11 tall
            // and draws nothing.
            Image glyph = glyphs[digits.charAt(i) - '0'];
            width += glyph == null ? 8 : glyph.getWidth();
            height = glyph == null ? Math.max(height, 11) : Math.max(height, glyph.getHeight());
        }
        // HCENTER wins over RIGHT. Glyphs 7 wide and the value 305 give width 21, and HCENTER
        // moves x left by 10.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        for (int i = 0; i < digits.length(); i++) {
            Image glyph = glyphs[digits.charAt(i) - '0'];
            drawImageAt(GameCanvas.graphics, glyph, x, y, Graphics.TOP | Graphics.LEFT, 0);
            x += glyph == null ? 8 : glyph.getWidth();
        }
    }

    /**
     * Splits text at sep and wraps each piece to maxWidth pixels of the game font. An empty piece
     * gives an empty line. A line breaks after its last space when it has one (Latin text), or
     * between any two characters (Chinese text).
     */
    public static String[] wrapText(String text, char sep, int maxWidth) {
        // The default font stands in until the game font is set, so wrapping works before the
        // canvas exists.
        Font font = GameCanvas.font != null ? GameCanvas.font : Font.getDefaultFont();
        Vector lines = new Vector();
        int start = 0;
        // A trailing separator gives a final empty line, and an empty text gives one empty line.
        while (true) {
            int end = text.indexOf(sep, start);
            if (end < 0) {
                end = text.length();
            }
            wrapPiece(text.substring(start, end), font, maxWidth, lines);
            if (end >= text.length()) {
                break;
            }
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapPiece(String piece, Font font, int maxWidth, Vector lines) {
        int lineStart = 0;
        int width = 0;
        int lastSpace = -1;
        for (int i = 0; i < piece.length(); i++) {
            char c = piece.charAt(i);
            int charWidth = font.charWidth(c);
            // i > lineStart keeps at least one character per line, so a character wider than
            // maxWidth still moves on. An overflowing space does not break; it becomes the break
            // point for the next character.
            if (width + charWidth > maxWidth && i > lineStart && c != ' ') {
                // A space at the very start of a line is not used as a break point.
                int breakAt = lastSpace > lineStart ? lastSpace : i;
                lines.addElement(piece.substring(lineStart, breakAt));
                // A break at a space drops the space. A break between characters keeps both.
                lineStart = breakAt == lastSpace ? breakAt + 1 : breakAt;
                // The new line starts with the characters already passed: breaking "aa bbb" at the
                // space with i on the second b carries one "b" over.
                width = font.substringWidth(piece, lineStart, i - lineStart);
                lastSpace = -1;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            width += charWidth;
        }
        // The rest of the piece, empty when the piece is empty.
        lines.addElement(piece.substring(lineStart));
    }

    /** A uniform random number in [0, n); 0 when n is not positive. */
    public static int nextInt(int n) {
        // Random.nextInt throws for a bound of 0 or less; this guard returns 0 instead.
        return n > 0 ? random.nextInt(n) : 0;
    }

    /** Whether two rectangles, each given by its top-left corner and size, intersect. */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so rectangles that only touch edges do not overlap: (0, 0,
        // 10, 10) and (10, 0, 5, 5).
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Sorts rows[0..n-1] ascending on column keyCol. Rows with equal keys keep their order, so
     * objects on one line do not flicker; n is limited to the rows there are.
     */
    public static void sortRows(int[][] rows, int keyCol, int n) {
        // Insertion sort. Rows move as references and their contents never change.
        n = Math.min(n, rows.length);
        for (int i = 1; i < n; i++) {
            int[] row = rows[i];
            int j = i - 1;
            while (j >= 0 && rows[j][keyCol] > row[keyCol]) {
                rows[j + 1] = rows[j];
                j--;
            }
            rows[j + 1] = row;
        }
    }

    /**
     * Plays music track /music/track.mid, looping loopCount times (-1 for ever). Nothing happens
     * while sound is off or when the track is already playing; a player that cannot start is
     * dropped silently.
     */
    public static void playMusic(int track, int loopCount) {
        // currentTrack is -1 whenever no player exists. The null check keeps a stale track number
        // from blocking a start.
        if (!soundOn || (player != null && currentTrack == track)) {
            return;
        }
        // The old player is closed before the new one is made, so at most one exists.
        stopMusic();
        try {
            player = Manager.createPlayer(ImageUtil.class.getResourceAsStream("/music/" + track + ".mid"), "audio/midi");
            // MMAPI order: realize, prefetch, then the loop count, which cannot be set once the
            // player has started.
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            player.start();
            // Set only after start succeeds, so a track that failed is tried again on the next
            // call.
            currentTrack = track;
        } catch (Exception e) {
            log("music " + track + ": " + e);
            // Closes the half-made player and clears the track after any failure.
            stopMusic();
        }
    }

    public static void stopMusic() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Exception e) {
            }
        }
        // Cleared even when stop or close throws.
        player = null;
        currentTrack = -1;
    }

    public static void log(String msg) {
        log(msg, false);
    }

    /** Prints msg when debug output is on, or always when force is set. */
    public static void log(String msg, boolean force) {
        if (force || DEBUG) {
            System.out.println(msg);
        }
    }

    public static void logError(String msg) {
        // Only the newest error is kept. It is printed whether or not debug output is on.
        lastError = msg;
        System.out.println("ERROR " + msg);
    }
}
