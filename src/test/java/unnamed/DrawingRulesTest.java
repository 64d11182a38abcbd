/*
 * Checks the drawing and save-store helpers of ImageUtil and RmsUtil on an emulated device with no
 * game loop running. The setup gives GameCanvas the device's default font and a 240 by 320
 * offscreen image as its Graphics. What the helpers draw can then be read back pixel by pixel with
 * rowsWith and getRGB.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules under the front end: text wrapping, anchors and the save store checks. */
public class DrawingRulesTest {
    static Image canvas;

    @BeforeClass
    public static void device() {
        GameDriver.launchDevice();
        GameCanvas.font = Font.getDefaultFont();
        GameCanvas.fontHeight = GameCanvas.font.getHeight();
        canvas = Image.createImage(240, 320);
        GameCanvas.graphics = canvas.getGraphics();
    }

    @Test
    public void wrapTextBreaksAtSeparatorsSpacesAndAnyChineseCharacter() {
        Font font = GameCanvas.font;
        // The text opens with a separator, then holds Latin words, an empty line from '||' and
        // spaceless Chinese, all wrapped to 80 pixels.
        String[] lines = ImageUtil.wrapText("|one two three four five six seven eight||汉字汉字汉字汉字汉字汉字汉字汉字汉字汉字汉字", '|', 80);
        assertEquals("a leading separator gives an empty first line", "", lines[0]);
        int blank = -1;
        for (int i = 1; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 80);
            assertFalse("Latin lines break at spaces: " + lines[i], lines[i].startsWith(" ") || lines[i].endsWith(" "));
            if (lines[i].length() == 0) {
                blank = i;
            }
        }
        assertTrue("|| leaves an empty line", blank > 1);
        // Joining the Latin lines with single spaces must give back the words, so no word was
        // split or lost; the Chinese lines are joined with nothing.
        StringBuffer latin = new StringBuffer();
        StringBuffer chinese = new StringBuffer();
        for (int i = 1; i < lines.length; i++) {
            (i < blank ? latin.append(i > 1 ? " " : "") : chinese).append(lines[i]);
        }
        assertEquals("one two three four five six seven eight", latin.toString());
        assertEquals("汉字汉字汉字汉字汉字汉字汉字汉字汉字汉字汉字", chinese.toString());
        assertTrue("the Chinese piece fills its lines", chinese.length() > lines[lines.length - 1].length());
        // A trailing separator still yields an empty last line.
        assertArrayEquals(new String[]{"a", ""}, ImageUtil.wrapText("a|", '|', 80));
    }

    /** Rows of the canvas that hold pixels of the given colour. */
    static int[] rowsWith(int color) {
        int[] pixels = new int[240 * 320];
        canvas.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        // Pixels are scanned row by row, so top is the first row with the colour and bottom the
        // last. Both stay -1 when the colour is absent, and the mask drops the alpha byte.
        int top = -1;
        int bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == color) {
                top = top < 0 ? i / 240 : top;
                bottom = i / 240;
            }
        }
        return new int[]{top, bottom};
    }

    static void clear() {
        // Fills the image black, then gives GameCanvas a new Graphics from the image so the last
        // draw's clip and colour don't carry over.
        Graphics g = canvas.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        GameCanvas.graphics = canvas.getGraphics();
    }

    @Test
    public void verticallyCentredTextIsDrawnHalfALineHigher() {
        clear();
        ImageUtil.drawText("Hg", 120, 100, 0xFFFFFF, Graphics.HCENTER | Graphics.VCENTER);
        int[] centred = rowsWith(0xFFFFFF);
        clear();
        // Drawing with TOP at 100 less half the font height must cover the same rows: with a
        // 16-pixel font, VCENTER at 100 acts as TOP at 92.
        ImageUtil.drawText("Hg", 120, 100 - GameCanvas.fontHeight / 2, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
        assertArrayEquals(rowsWith(0xFFFFFF), centred);
        clear();
        ImageUtil.drawText("Hg", 120, 100, 0xFFFFFF, Graphics.HCENTER);
        assertTrue("no vertical anchor means top", rowsWith(0xFFFFFF)[0] >= 100);
    }

    @Test
    public void numbersAreAnchoredAsOneBlock() {
        Image[] glyphs = new Image[10];
        for (int i = 0; i < 10; i++) {
            glyphs[i] = Image.createImage(8, 11);
            Graphics g = glyphs[i].getGraphics();
            g.setColor(0x00FF00);
            g.fillRect(0, 0, 8, 11);
        }
        clear();
        // Three 8 by 11 glyphs anchored RIGHT | BOTTOM at (100, 50) cover x 76 to 99 and rows 39
        // to 49.
        ImageUtil.drawNumber(glyphs, 123, 100, 50, Graphics.RIGHT | Graphics.BOTTOM);
        assertArrayEquals("three digits end at the anchor", new int[]{39, 49}, rowsWith(0x00FF00));
        int[] pixels = new int[1];
        canvas.getRGB(pixels, 0, 1, 76, 45, 1, 1);
        assertEquals(0x00FF00, pixels[0] & 0xFFFFFF);
        canvas.getRGB(pixels, 0, 1, 75, 45, 1, 1);
        assertEquals(0, pixels[0] & 0xFFFFFF);
        // A null image and a zero-size region are expected to draw nothing and throw nothing.
        ImageUtil.drawRegion(GameCanvas.graphics, null, 0, 0, 0, 0, 8, 8, 0);
        ImageUtil.drawRegion(GameCanvas.graphics, glyphs[0], 0, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void saveStoreChecks() throws Exception {
        // The store must not exist yet for the first two checks to hold.
        assertFalse(RmsUtil.hasRecord("rmsTEST"));
        assertEquals("a missing store reads as an empty record", 0, RmsUtil.readRecord("rmsTEST").length);
        RecordStore.openRecordStore("rmsTEST", true).closeRecordStore();
        assertFalse("an empty store holds no save", RmsUtil.hasRecord("rmsTEST"));
        RecordStore store = RecordStore.openRecordStore("rmsTEST", true);
        store.addRecord(new byte[]{7, 8}, 0, 2);
        store.closeRecordStore();
        assertTrue(RmsUtil.hasRecord("rmsTEST"));
        assertArrayEquals(new byte[]{7, 8}, RmsUtil.readRecord("rmsTEST"));
    }

    @Test
    public void drawOrderSortIsStableAndKeepsToItsRows() {
        int[][] rows = {{0, 30}, {1, 10}, {2, 30}, {3, 20}, {4, 5}};
        // Sorts on column 1 into 5, 10, 20, 30, 30, and the two rows with 30 keep their input
        // order, 0 before 2.
        ImageUtil.sortRows(rows, 1, 9);
        int[] order = new int[5];
        for (int i = 0; i < 5; i++) {
            order[i] = rows[i][0];
        }
        assertArrayEquals(new int[]{4, 1, 3, 0, 2}, order);
    }
}
