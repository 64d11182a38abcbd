package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The current map: its cells, the camera, the wrap-around tile buffer the view is copied from,
 * and the walkability test.
 *
 * A cell is {tile, block, object}: the picture in the tile sheet, 0 for walkable ground, and the
 * type of the object that starts on it (0 for none). Tiles are 16 pixels.
 */
public final class TileMap {
    public static final int TILE = 0;
    public static final int BLOCK = 1;
    public static final int OBJECT = 2;

    /** Cells [row][col][layer]. */
    public static short[][][] mapLayers = null;
    /** Tile sheet: 16x16 pictures, row by row. */
    public static Image tileSheet = null;
    public static int mapPixelW;
    public static int mapPixelH;
    /** Camera top-left in map pixels; drawY is camY with the shake applied. */
    public static int camX;
    public static int camY;
    public static int drawY;
    public static int lastCamX;
    public static int lastCamY;
    /** How far the hero may drift from the view centre before the camera snaps after him. */
    public static int maxStep = 32;
    /** The camera closes 1/smoothing of the gap to the hero each frame. */
    public static int smoothing = 4;
    public static int shakeTicks = 0;
    public static int shakeOffset = 0;
    public static boolean dirty = true;
    public static int bufW;
    public static int bufH;
    public static Image buffer = null;
    public static Graphics bufferGraphics = null;
    /** Columns and rows currently held by the buffer. */
    public static int cacheX0;
    public static int cacheX1;
    public static int cacheY0;
    public static int cacheY1;

    /** Keeps the view inside the map; a map smaller than the view is shown from its corner. */
    public static void clampCamera() {
        // The lower bound is applied last. A map 200 pixels wide in a 240 view gives min(camX,
        // -40), and max(0, ...) then pins camX to 0.
        camX = Math.max(0, Math.min(camX, mapPixelW - GameCanvas.clipWidth));
        camY = Math.max(0, Math.min(camY, mapPixelH - GameCanvas.clipHeight));
    }

    /** Draws the tiles of columns c0..c1 and rows r0..r1 (inclusive) into the wrapping buffer. */
    public static void redrawTiles(Graphics g, int c0, int r0, int c1, int r1) {
        // Pictures per sheet row. On a 128-pixel sheet that is 8, so tile 11 sits at sheet column
        // 3, row 1.
        int perRow = tileSheet.getWidth() >> 4;
        // Rows and columns outside the map are skipped, so callers may pass a range past any edge.
        for (int row = Math.max(r0, 0); row <= r1 && row < mapLayers.length; row++) {
            for (int col = Math.max(c0, 0); col <= c1 && col < mapLayers[row].length; col++) {
                int tile = mapLayers[row][col][TILE];
                // The buffer wraps. With bufW 256, column 17 lands at x 16 and reuses the slot of
                // column 1.
                int x = (col << 4) % bufW;
                int y = (row << 4) % bufH;
                // The whole sheet is drawn shifted, so this clip is what limits the drawing to one
                // 16x16 cell.
                g.setClip(x, y, 16, 16);
                g.drawImage(tileSheet, x - (tile % perRow << 4), y - (tile / perRow << 4), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Copies buffer region (sx, sy, w, h) to (dx, dy) of the view; an empty piece is skipped. */
    public static void drawMap(int sx, int sy, int w, int h, int dx, int dy) {
        if (w <= 0 || h <= 0) {
            return;
        }
        Graphics g = GameCanvas.graphics;
        // Resets the clip to the full view so that a clip left by earlier drawing cannot cut the
        // copy short.
        g.setClip(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
        g.drawRegion(buffer, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /** Whether map pixel (px, py) lies on walkable ground; outside the map nothing is. */
    public static boolean isFree(int px, int py) {
        if (mapLayers == null || px < 0 || py < 0 || px >= mapPixelW || py >= mapPixelH) {
            return false;
        }
        // A pixel becomes a cell by >> 4; the bounds test above returns before any negative index
        // is reached.
        return mapLayers[py >> 4][px >> 4][BLOCK] == 0;
    }
}
