/*
 * Holds the shared image and frame tables used to draw sprites and HUD pieces, and loads them in
 * stages. loadResources reads clip and frame data once, loadPanelImages fills a five-image array
 * for panels, and loadLevelImages replaces uiImages with a 51-slot array filled from the current
 * map's type and monster row. refreshHudImages then swaps equipment icons in that array as the
 * player's gear changes, so it needs loadLevelImages to have run first, because it writes slots
 * above 4. drawFrame and drawParts read a frame as triples of part index and offset, map each part
 * to a source rectangle in uiImages, and draw it centred on the offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiAssets implements GameData {

    public static short[][] clipData = null;
    public static short[][][] frameData = null;

    // per frame: triples of part index, x offset, y offset
    public static short[][][] rightCommandFrames = new short[][][] { new short[][] { new short[3], new short[]{1, 0, 0}, new short[]{2, 0, -1}, new short[]{3, 0, 0}, new short[]{4, 0, 0}, new short[]{0, 0, -1, 5, 7, 13}, new short[]{0, 0, 0, 6, 7, 13}, new short[]{0, 0, 0, 5, 7, 13, 7, 7, -2}, new short[]{0, 0, -1, 8, 7, -2}, new short[]{0, 0, 0, 7, -6, -9}, new short[]{0, 0, 0, 8, -6, -9}, new short[]{0, 0, -1, 5, -7, 1}, new short[]{0, 0, 0, 6, -7, 1}, new short[]{0, 0, 0, 5, -7, 1}, new short[]{0, 0, -1, 8, -7, 1} } };
    // per part: image index, source x, source y, width, height
    public static short[][] rightCommandParts = new short[][] { new short[5], new short[]{0, 13, 0, 13, 25}, new short[]{0, 26, 0, 13, 25}, new short[]{0, 13, 25, 13, 25}, new short[]{0, 0, 25, 13, 25}, new short[]{0, 26, 25, 8, 9}, new short[]{0, 26, 34, 7, 7}, new short[]{0, 34, 25, 3, 3}, new short[]{0, 26, 41, 5, 5} };

    /**
     * Loaded when the class is first initialized, before any loader method can run, and kept
     * across the array swaps that replace uiImages.
     */
    public static Image rightImage = ImageUtil.loadImage("right");

    /**
     * Part table that drawFrame hands to drawParts; each row is image slot, source x, source y,
     * width, height, and an optional sixth value used as the draw transform.
     */
    public static short[][] tileSet = null;
    /** Image slot of the parts that are hit boxes: it is never loaded, so they are not drawn. */
    public static final short NO_PART = 30;
    /**
     * Ten digit glyphs, fonts/00 to fonts/09, loaded once by loadLevelImages.
     */
    public static Image[] fontDigits = null;
    /**
     * Ten more glyphs, fonts/b0 to fonts/b9, loaded the same way.
     */
    public static Image[] fontLetters = null;

    /**
     * Indexed by set id, then clip id, then frame id; each frame is a flat run of part index, x
     * offset and y offset triples, the same layout as rightCommandFrames.
     */
    public static short[][][][] frameSets = null;

    /**
     * Image slots that part rows point into by their first value; loadPanelImages and
     * loadLevelImages each replace the whole array, so a slot loaded earlier is lost on the next
     * swap.
     */
    public static Image[] uiImages = new Image[51];

    /**
     * Positions of the five panel images filled by loadPanelImages.
     */
    private static byte imageSlotZero = 0;
    private static byte imageSlotOne = 1;
    private static byte imageSlotTwo = 2;
    private static byte imageSlotThree = 3;
    private static byte imageSlotFour = 4;

    /**
     * Slot numbers in the 51-entry uiImages. Every load passes ImageUtil.loadIcon the same number
     * it stores under, so an icon id and its slot always match. Number 30 is left out as NO_PART,
     * and 37 to 43 have no field.
     */
    private static byte slotNone = 0;
    public static byte slotBase = 1;
    private static byte slotCharacterA = 2;
    private static byte slotCharacterB = 3;
    private static byte slotCharacterC = 4;
    private static byte slotHudA = 5;
    private static byte slotArmourAndBoots = 6;
    private static byte slotHudC = 7;
    private static byte slotHudD = 8;
    private static byte slotHudE = 9;
    private static byte slotHudF = 10;
    private static byte slotHudG = 11;
    private static byte slotHudH = 12;
    private static byte slotHudI = 13;
    private static byte slotHudJ = 14;
    private static byte slotHudK = 15;
    private static byte slotHudL = 16;
    private static byte slotHudM = 17;
    private static byte slotHudN = 18;
    private static byte slotHudO = 19;
    private static byte slotHudP = 20;
    private static byte slotHudQ = 21;
    private static byte slotArmour = 22;
    private static byte slotHudS = 23;
    private static byte slotHudT = 24;
    private static byte slotHudU = 25;
    public static byte slotHudV = 26;
    private static byte slotHudW = 27;
    private static byte slotHudX = 28;
    private static byte slotHudY = 29;
    private static byte slotHudZ = 31;
    private static byte slotHudAa = 32;
    private static byte slotHudAb = 33;
    private static byte slotPauldrons = 34;
    private static byte slotHudAd = 35;
    private static byte slotShield = 36;
    private static byte slotHudAf = 44;
    private static byte slotHudAg = 45;
    private static byte slotHudAh = 46;
    private static byte slotHudAi = 47;
    public static byte slotHudAj = 48;
    public static byte slotHudAk = 49;
    public static byte slotHudAl = 50;

    /**
     * Ids last seen per icon by refreshHudImages, compared with column 0 of an equipment row; the
     * armour-and-boots icon needs two, one for each row it reads.
     */
    private static int lastWeaponId = -1;
    private static int lastShieldId = -1;
    private static int lastArmourId = -1;
    private static int lastPauldronsId = -1;
    private static int lastBodyBootsId = -1;
    private static int lastBodyArmourId = -1;

    /**
     * Each table is read only while still null, so later calls do nothing; call this before
     * anything reads clipData or frameData.
     */
    public static void loadResources() {
        if (clipData == null) {
            clipData = ImageUtil.loadClips("/data/ui/ui_clips.dat");
        }
        if (frameData == null) {
            frameData = ImageUtil.loadFrames("/data/ui/ui_frames.dat");
        }
    }

     /**
      * Swaps in a new five-entry array and fills slots 0 to 4 with UI1 to UI5. Level and HUD
      * images in the old array are dropped and the higher slots no longer exist, so
      * loadLevelImages must run again before refreshHudImages or drawing uses them.
      */
     public static void loadPanelImages() {
           uiImages = new Image[5];
           if(uiImages[0] == null)
           {
             uiImages[0] = ImageUtil.loadImage("UI1");
           }
           if(uiImages[imageSlotOne] == null)
           {
             uiImages[imageSlotOne] = ImageUtil.loadImage("UI2");
           }
           if(uiImages[imageSlotTwo] == null)
           {
             uiImages[imageSlotTwo] = ImageUtil.loadImage("UI3");
           }
           if(uiImages[imageSlotThree] == null)
           {
             uiImages[imageSlotThree] = ImageUtil.loadImage("UI4");
           }
           if(uiImages[imageSlotFour] == null)
           {
             uiImages[imageSlotFour] = ImageUtil.loadImage("UI5");
           }
     }

    /**
     * Starts from a fresh 51-slot array on every call, so only the images the current map asks
     * for, plus the fixed HUD set below, stay loaded. GameState.currentMap must already index a
     * row of mapTypes and mapMonsters.
     */
    public static void loadLevelImages() {
        uiImages = new Image[51];

        // Map type 0 loads slots 4 and 3, type 1 loads slot 10, and type 2 loads slot 2; any other
        // type loads none of them.
        if (GameData.mapTypes[GameState.currentMap] == 0) {
            uiImages[slotCharacterC] = ImageUtil.loadIcon(slotCharacterC);
            uiImages[slotCharacterB] = ImageUtil.loadIcon(slotCharacterB);
        } else if (GameData.mapTypes[GameState.currentMap] == 1) {
            uiImages[slotHudF] = ImageUtil.loadIcon(slotHudF);
        } else if (GameData.mapTypes[GameState.currentMap] == 2) {
            uiImages[slotCharacterA] = ImageUtil.loadIcon(slotCharacterA);
        }
        // Entry 2 of the map's monster row fills slotHudE. A value of 4 or more loads variant
        // (value - 1) / 4, so 9 gives variant 2 and 4 gives variant 0; values 1 to 3 load the
        // default icon.
        if (uiImages[slotHudE] == null && GameData.mapMonsters[GameState.currentMap][2] > 0) {
            if (GameData.mapMonsters[GameState.currentMap][2] / 4 > 0) {
                uiImages[slotHudE] = ImageUtil.loadIcon(slotHudE, (GameData.mapMonsters[GameState.currentMap][2]-1) / 4);
            } else {
                uiImages[slotHudE] = ImageUtil.loadIcon(slotHudE);
            }
        }
        // Entry 1 fills slotHudG and uses a variant only from 5 up, where (value - 1) / 4 first
        // reaches 1; 13 gives variant 3. It also loads slotHudAg, which the fixed list below then
        // skips.
        if (uiImages[slotHudG] == null && GameData.mapMonsters[GameState.currentMap][1] > 0) {
            if ((GameData.mapMonsters[GameState.currentMap][1] - 1) / 4 > 0) {
                uiImages[slotHudG] = ImageUtil.loadIcon(slotHudG, (GameData.mapMonsters[GameState.currentMap][1] - 1) / 4);
            } else {
                uiImages[slotHudG] = ImageUtil.loadIcon(slotHudG);
            }
            uiImages[slotHudAg] = ImageUtil.loadIcon(slotHudAg);
        }
        // Entry 0 fills the same slotHudG only when entry 1 did not, because the slot is checked
        // for null first; when both are positive, entry 1 decides the icon.
        if (uiImages[slotHudG] == null && GameData.mapMonsters[GameState.currentMap][0] > 0) {
            if ((GameData.mapMonsters[GameState.currentMap][0] - 1) / 4 > 0) {
                uiImages[slotHudG] = ImageUtil.loadIcon(slotHudG, (GameData.mapMonsters[GameState.currentMap][0] - 1) / 4);
            } else {
                uiImages[slotHudG] = ImageUtil.loadIcon(slotHudG);
            }
        }
        // Entry 4 holds a single value, so at most one of the four blocks for 21, 23, 24 and 22
        // runs; the last three all load slotHudN, and 24 and 22 both load slotHudU.
        if (uiImages[slotHudT] == null && GameData.mapMonsters[GameState.currentMap][4] == 21) {
            uiImages[slotHudT] = ImageUtil.loadIcon(slotHudT);
        }
        if (uiImages[0] == null && GameData.mapMonsters[GameState.currentMap][4] == 23) {
            uiImages[0] = ImageUtil.loadIcon(0);
            uiImages[slotHudD] = ImageUtil.loadIcon(slotHudD);
            uiImages[slotHudC] = ImageUtil.loadIcon(slotHudC);
            uiImages[slotHudN] = ImageUtil.loadIcon(slotHudN);
        }
        if (uiImages[slotHudAi] == null && GameData.mapMonsters[GameState.currentMap][4] == 24) {
            uiImages[slotHudAi] = ImageUtil.loadIcon(slotHudAi);
            uiImages[slotHudN] = ImageUtil.loadIcon(slotHudN);
            uiImages[slotHudU] = ImageUtil.loadIcon(slotHudU);
            uiImages[slotHudS] = ImageUtil.loadIcon(slotHudS);
        }
        if (uiImages[slotHudJ] == null && GameData.mapMonsters[GameState.currentMap][4] == 22) {
            uiImages[slotHudJ] = ImageUtil.loadIcon(slotHudJ);
            uiImages[slotHudU] = ImageUtil.loadIcon(slotHudU);
            uiImages[slotHudN] = ImageUtil.loadIcon(slotHudN);
        }

        // Entry 3 picks the slotHudH variant by the same rule as entries 1 and 0.
        if (uiImages[slotHudH] == null && GameData.mapMonsters[GameState.currentMap][3] > 0) {
            if ((GameData.mapMonsters[GameState.currentMap][3] - 1) / 4 > 0) {
                uiImages[slotHudH] = ImageUtil.loadIcon(slotHudH, (GameData.mapMonsters[GameState.currentMap][3] - 1) / 4);
            } else {
                uiImages[slotHudH] = ImageUtil.loadIcon(slotHudH);
            }
        }
        // Only map 0 gets slotHudK.
        if (uiImages[slotHudK] == null && GameState.currentMap == 0) {
            uiImages[slotHudK] = ImageUtil.loadIcon(slotHudK);
        }
        // From here on, every slot loads on every map. After the fresh array, the null checks skip
        // only slotHudAg, and only when entry 1 loaded it above.
        if (uiImages[slotHudAf] == null) {
            uiImages[slotHudAf] = ImageUtil.loadIcon(slotHudAf);
        }
        if (uiImages[slotHudO] == null) {
            uiImages[slotHudO] = ImageUtil.loadIcon(slotHudO);
        }
        if (uiImages[slotHudAg] == null) {
            uiImages[slotHudAg] = ImageUtil.loadIcon(slotHudAg);
        }
        if (uiImages[slotHudY] == null) {
            uiImages[slotHudY] = ImageUtil.loadIcon(slotHudY);
        }
        if (uiImages[slotHudP] == null) {
            uiImages[slotHudP] = ImageUtil.loadIcon(slotHudP);
        }
        if (uiImages[slotHudX] == null) {
            uiImages[slotHudX] = ImageUtil.loadIcon(slotHudX);
        }
        if (uiImages[slotHudM] == null) {
            uiImages[slotHudM] = ImageUtil.loadIcon(slotHudM);
        }
        if (uiImages[slotHudL] == null) {
            uiImages[slotHudL] = ImageUtil.loadIcon(slotHudL);
        }
        if (uiImages[slotHudW] == null) {
            uiImages[slotHudW] = ImageUtil.loadIcon(slotHudW);
        }
        if (uiImages[slotHudZ] == null) {
            uiImages[slotHudZ] = ImageUtil.loadIcon(slotHudZ);
        }
        if (uiImages[slotHudI] == null) {
            uiImages[slotHudI] = ImageUtil.loadIcon(slotHudI);
        }
        if (uiImages[slotHudQ] == null) {
            uiImages[slotHudQ] = ImageUtil.loadIcon(slotHudQ);
        }
        if (uiImages[slotHudAd] == null) {
            uiImages[slotHudAd] = ImageUtil.loadIcon(slotHudAd);
        }
        if (uiImages[slotHudAj] == null) {
            uiImages[slotHudAj] = ImageUtil.loadIcon(slotHudAj);
        }
        if (uiImages[slotHudAk] == null) {
            uiImages[slotHudAk] = ImageUtil.loadIcon(slotHudAk);
        }
        if (uiImages[slotHudAl] == null) {
            uiImages[slotHudAl] = ImageUtil.loadIcon(slotHudAl);
        }
        if (uiImages[slotHudAa] == null) {
            uiImages[slotHudAa] = ImageUtil.loadIcon(slotHudAa);
        }
        if (uiImages[slotHudAb] == null) {
            uiImages[slotHudAb] = ImageUtil.loadIcon(slotHudAb);
        }

        // The glyphs live outside uiImages and load only while null, so they survive every array
        // swap and are read once.
        if (fontDigits == null) {
            fontDigits = new Image[10];
            for (int i = 0; i < fontDigits.length; i++) {
                fontDigits[i] = ImageUtil.loadImage("fonts/0" + i);
            }
        }

        if (fontLetters == null) {
            fontLetters = new Image[10];
            for (int i = 0; i < fontLetters.length; i++) {
                fontLetters[i] = ImageUtil.loadImage("fonts/b" + i);
            }
        }
    }

    /**
     * Reloads equipment icons only when the item in a slot changes or its icon is missing. The
     * cached ids (lastWeaponId and the others) start at -1, so the first call always loads.
     */
    public static void refreshHudImages() {
          // uiImages is never set to null, so this is only a guard.
          if(uiImages == null)
          {
              return;
          }
          // Each block below reads column 0 of one equipment row, compares it with that icon's
          // cache, and reloads on a change or a missing icon. The variant comes from
          // ItemUtil.variant on the item's text field 10, and a variant of 0 or less loads the
          // default icon.
          short itemId;
          itemId = PlayerData.equipment[0][0];
          // The weapon row drives two icons that always change together. An empty row nulls both,
          // which keeps slotHudAh null and so re-enters this block on every call; a negative id
          // only updates the cache and leaves both icons as they were.
          if(lastWeaponId != itemId || uiImages[slotHudAh] == null)
          {
              lastWeaponId = itemId;
              if(itemId == 0)
              {
                  uiImages[slotHudAh] = null;
                  uiImages[slotHudA] = null;
              }
              else if(itemId > 0)
              {
                  byte variant = ItemUtil.variant(ItemUtil.getText(itemId, (byte) 10));
                  if(variant > 0)
                  {
                      uiImages[slotHudAh] = ImageUtil.loadIcon(slotHudAh,variant);
                      uiImages[slotHudA] = ImageUtil.loadIcon(slotHudA,variant);
                  } else {
                      uiImages[slotHudAh] = ImageUtil.loadIcon(slotHudAh);
                      uiImages[slotHudA] = ImageUtil.loadIcon(slotHudA);
                  }
              }
          }

          itemId = PlayerData.equipment[2][0];
          // An empty slot (0) re-enters this block on every call to keep the icon cleared.
          // Negative ids also clear it.
          if(lastPauldronsId != itemId || uiImages[slotPauldrons] == null || itemId == 0)
          {
              lastPauldronsId = itemId;
              if(itemId == 0)
              {
                  uiImages[slotPauldrons] = null;
              }
              else if(itemId > 0)
              {
                  byte variant = ItemUtil.variant(ItemUtil.getText(itemId, (byte) 10));
                  if(variant > 0)
                  {
                      uiImages[slotPauldrons] = ImageUtil.loadIcon(slotPauldrons, variant);
                  }
                  else
                  {
                      uiImages[slotPauldrons] = ImageUtil.loadIcon(slotPauldrons);
                  }
              }
              else
              {
                  uiImages[slotPauldrons] = null;
              }
          }

          // The shield row follows the same rules as the pauldrons block above, including re-entry
          // while empty.
          itemId = PlayerData.equipment[3][0];
          if(lastShieldId != itemId || uiImages[slotShield] == null || itemId == 0)
          {
              lastShieldId = itemId;
              if(itemId == 0)
              {
                  uiImages[slotShield] = null;
              }
              else if(itemId > 0)
              {
                  byte variant = ItemUtil.variant(ItemUtil.getText(itemId, (byte) 10));
                  if(variant > 0)
                  {
                      uiImages[slotShield] = ImageUtil.loadIcon(slotShield, variant);
                  }
                  else
                  {
                      uiImages[slotShield] = ImageUtil.loadIcon(slotShield);
                  }
              }
              else
              {
                  uiImages[slotShield] = null;
              }
          }

          short bootsId;
          itemId = PlayerData.equipment[1][0];
          bootsId = PlayerData.equipment[4][0];
          // One icon depends on two slots, so either one changing triggers a reload. An id that is
          // zero or negative adds variant 0.
          if(lastBodyArmourId != itemId || lastBodyBootsId != bootsId || uiImages[slotArmourAndBoots] == null)
          {
              // Unlike the other icons, this one is never cleared: with both rows empty it still
              // loads index 0.
              lastBodyArmourId = itemId;
              lastBodyBootsId = bootsId;
              byte variantA = 0;
              byte variantB = 0;
              // For example, armour variant 2 with boots variant 3 loads index 23; the two digits
              // stay apart only while each variant is 0 to 9.
              if(itemId != 0)
              {
                  if(itemId > 0)
                  {
                      variantA = ItemUtil.variant(ItemUtil.getText(itemId, (byte) 10));
                  }
              }
              if(bootsId != 0)
              {
                  if(bootsId > 0)
                  {
                      variantB = ItemUtil.variant(ItemUtil.getText(bootsId, (byte) 10));
                  }
              }
              // both variants packed into one icon index
              uiImages[slotArmourAndBoots] = ImageUtil.loadIcon(slotArmourAndBoots,variantA * 10 + variantB);
          }

          itemId = PlayerData.equipment[1][0];
          // Slot 1 is also tracked by lastBodyArmourId above. This separate cache lets each icon notice
          // the change on its own.
          if(lastArmourId != itemId || uiImages[slotArmour] == null || itemId == 0)
          {
              lastArmourId = itemId;
              if(itemId == 0)
              {
                  uiImages[slotArmour] = null;
              }
              else if(itemId > 0)
              {
                  byte variant = ItemUtil.variant(ItemUtil.getText(itemId, (byte) 10));
                  if(variant > 0)
                  {
                      uiImages[slotArmour] = ImageUtil.loadIcon(slotArmour, variant);
                  }
                  else
                  {
                      uiImages[slotArmour] = ImageUtil.loadIcon(slotArmour);
                  }
              }
              else
              {
                  uiImages[slotArmour] = null;
              }
          }
    }

    /**
     * Returns the frame set for an id, or null when the id is negative or past the end; frameSets
     * must already be set, because its length is read.
     */
    public static short[][][] getFrameSet(final int setId) {
        if(setId >= 0 && setId < frameSets.length)
        {
              return frameSets[setId];
        }
        else
        {
            return null;
        }
    }

    /**
     * Draws one frame of a frame set with tileSet as the part table, placed as drawParts
     * describes; a set id at or past the end draws nothing.
     */
    public static void drawFrame(final int xOffset, final int yOffset,
            final int frameSetId, final int clipId, final int frameId) {
        if (frameSetId >= UiAssets.frameSets.length) {
            return;
        }
        UiAssets.drawParts(frameSets[frameSetId], tileSet, xOffset, yOffset, clipId, frameId);
    }

    public static void drawParts(final short[][][] frameSet, final short[][] partSet, int xOffset, int yOffset, final int clipId, int frameId) {
        final Graphics g = GameCanvas.graphics;
        // Only indices that are too high are rejected. A negative clip or frame id still throws.
        if(clipId >= frameSet.length)
        {
            return;
        }
        short[][] frames = frameSet[clipId];
        // A frame id past the clip's end is logged and skipped, unlike a too-high clip id, which
        // returns without a log.
        if(frameId >= frames.length)
        {
              ImageUtil.logError("fameId overfload");
              return;
        }
        short[] pieces = frameSet[clipId][frameId];
        // Each piece takes three shorts, and integer division drops a trailing one or two values,
        // so a frame of 5 shorts draws one part.
        for (int i = 0; i < pieces.length / 3; i++)
        {
            int partIndex = pieces[i * 3];
            final short imageSetId = partSet[partIndex][0];
            final short imagePosX = partSet[partIndex][1];
            final short imagePosY = partSet[partIndex][2];
            final short imageWidth = partSet[partIndex][3];
            final short imageHeight = partSet[partIndex][4];
            // Offsets give the part's centre, so half its size is subtracted. A 13x25 part at
            // offset (0, -1) from (100, 50) gets its top-left at (94, 37), since 13 / 2 is 6 and
            // 25 / 2 is 12.
            int drawX = xOffset + pieces[i * 3 + 1] - imageWidth / 2;
            int drawY = yOffset + pieces[i * 3 + 2] - imageHeight / 2;

            // skip parts entirely off screen
            if (drawX + imageWidth < 0 || drawX > GameCanvas.clipWidth || drawY + imageHeight < 0 || drawY > GameCanvas.clipHeight) {
                continue;
            }

            // The part row's first value picks the slot in uiImages, so which image appears
            // depends on which loader filled the current array.
            Image image = uiImages[imageSetId];
            // Rows with a sixth value pass it to drawRegion as the transform; five-value rows pass
            // 0.
            if (partSet[partIndex].length <= 5) {
                ImageUtil.drawRegion(g, image, drawX, drawY, imagePosX, imagePosY, imageWidth, imageHeight, 0);
            } else {
                ImageUtil.drawRegion(g, image, drawX, drawY, imagePosX, imagePosY, imageWidth, imageHeight, partSet[partIndex][5]);
            }

        }
    }
}
