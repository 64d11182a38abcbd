package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The item tables of /data/arm: one record per item, a list of s16 columns, and dic.bin, the
 * strings that the text columns point into.
 *
 * Columns: 0 id, 1 name, 2 icon (1-based, 0 none), 3 type, 4 price, 5-7 values, 8 equipment slot
 * (1-based), 9 description, 10 look on the hero, 11 level needed, 12 quality. Equipment values
 * are attack, defence and magic attack; consumable values are HP, MP and the buff it starts
 * (1 stimulant, 2 hero potion, 3 scroll).
 *
 * Types: 0 weapon, 1 armour, 2 other equipment, 3 task item, 4 consumable, 5 other.
 */
public final class ItemUtil {
    public static byte[][] dataB = null;
    public static byte[][] dataC = null;
    public static byte[][] dataF = null;
    public static byte[][] dataW = null;
    public static byte[][] dataS = null;
    public static byte[][] dataR = null;
    public static byte[] dictionary = null;

    private static final int[] COLORS = {0xFFFFFF, 0x6FA8FF, 0xFFD700};

    /** A table: u16 record count, then each record as a u16 length and its bytes. */
    public static byte[][] loadFile(String path) {
        byte[] data = ImageUtil.loadBytes(path);
        if (data == null) {
            return null;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // A u16 count allows at most 65535 records. A file that ends early throws an
            // IOException, and the whole table comes back null rather than partly read.
            byte[][] records = new byte[in.readUnsignedShort()][];
            for (int i = 0; i < records.length; i++) {
                records[i] = new byte[in.readUnsignedShort()];
                in.readFully(records[i]);
            }
            return records;
        } catch (IOException e) {
            ImageUtil.logError(path + ": " + e);
            return null;
        }
    }

    /** The record of item id, or null for 0 and unknown ids. */
    public static byte[] getData(int id) {
        if (id <= 0) {
            return null;
        }
        // Tables are searched in this order. The first record carrying the id wins, so a duplicate
        // id in a later table is never returned.
        byte[][][] tables = {dataB, dataC, dataF, dataW, dataS, dataR};
        for (int t = 0; t < tables.length; t++) {
            if (tables[t] == null) {
                continue;
            }
            for (int i = 0; i < tables[t].length; i++) {
                // A record too short to hold column 0 reads as 0, which never equals a positive
                // id.
                if (column(tables[t][i], 0) == id) {
                    return tables[t][i];
                }
            }
        }
        return null;
    }

    private static int column(byte[] record, int col) {
        // A column past the end of the record reads as 0, the same as an empty cell.
        if (record == null || 2 * col + 1 >= record.length) {
            return 0;
        }
        // Each cell is a big-endian signed s16: bytes 0x01 0x2C give 300, and bytes 0xFF 0x9C give
        // -100.
        return (short) ((record[2 * col] << 8) | (record[2 * col + 1] & 0xFF));
    }

    /** The item's type, or -1 for an unknown item. */
    public static byte getType(int id) {
        byte[] record = getData(id);
        return record == null ? -1 : (byte) column(record, 3);
    }

    /** A numeric column; 0 for an empty cell or an unknown item. */
    public static int getProperty(int id, byte col) {
        return column(getData(id), col);
    }

    /** A column as text: names and descriptions from the dictionary, numbers as digits. */
    public static String getText(int id, byte col) {
        byte[] record = getData(id);
        if (record == null) {
            return null;
        }
        // Only the name and the description are dictionary offsets; every other column comes back
        // as its decimal value.
        if (col != 1 && col != 9) {
            return String.valueOf(column(record, col));
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(dictionary));
            // The cell is a byte offset into dic.bin. readUTF then reads a u16 length and that
            // many bytes of modified UTF-8, and any read failure gives null.
            in.skip(column(record, col));
            return in.readUTF();
        } catch (Exception e) {
            return null;
        }
    }

    /** A look code as a sprite variant 0-9; anything else gives the base look 0. */
    public static byte variant(String code) {
        try {
            int v = Integer.parseInt(code);
            // Two-digit and negative codes fall back to look 0, the same as text that is not a
            // number.
            return (byte) (v >= 0 && v <= 9 ? v : 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Quality colour of the item. */
    public static int itemColor(int id) {
        int quality = getProperty(id, (byte) 12);
        // A quality outside the table is coloured like quality 0.
        return quality >= 0 && quality < COLORS.length ? COLORS[quality] : COLORS[0];
    }

    /** A refine succeeds less often the higher the piece already is: 100% at +0, 10% from +9. */
    public static boolean rollUpgrade(int refineLevel) {
        // The threshold is max(100 - 10 * level, 10): +3 gives 70, and +9 or higher stays at 10.
        return ImageUtil.nextInt(100) < Math.max(100 - refineLevel * 10, 10);
    }

    /** How many of the item one ground item holds: one of a known item. */
    public static int getAmount(int id) {
        return getData(id) == null ? 0 : 1;
    }

    /** A stat of equipment raised by its refine level: 10% per level, at least 1. */
    static int refined(int value, int refineLevel) {
        // The step is a tenth of the value, but never less than 1. Value 25 at +3 gives 25 + 2 * 3
        // = 31, and value 5 at +3 gives 5 + 1 * 3 = 8.
        return value <= 0 ? 0 : value + Math.max(value / 10, 1) * refineLevel;
    }

    /** Description lines of an item at a refine level, wrapped to width pixels. */
    public static String[] itemText(int id, int refineLevel, int width) {
        StringBuffer text = new StringBuffer(getText(id, (byte) 1));
        if (refineLevel > 0) {
            text.append(" +").append(refineLevel);
        }
        int type = getType(id);
        // Consumables list HP and MP only; their third value column is the buff, which has no
        // line.
        String[] values = type == 4 ? new String[]{"HP +", "MP +", null} : new String[]{"Attack ", "Defence ", "M.Attack "};
        for (int i = 0; i < 3; i++) {
            int value = getProperty(id, (byte) (5 + i));
            // Empty or negative values get no line. Only equipment values grow with the refine
            // level.
            if (values[i] != null && value > 0) {
                text.append('|').append(values[i]).append(type == 4 ? value : refined(value, refineLevel));
            }
        }
        // Level 1 needs no line, since every hero already has it.
        if (getProperty(id, (byte) 11) > 1) {
            text.append("|Level ").append(getProperty(id, (byte) 11));
        }
        text.append("|Price ").append(getProperty(id, (byte) 4));
        text.append('|').append(getText(id, (byte) 9));
        // Each '|' starts a new line before wrapping.
        return ImageUtil.wrapText(text.toString(), '|', width);
    }
}
