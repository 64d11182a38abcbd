/*
 * Runs the in-game menu layer. It loads the UI image sets once, keeps the current screen mode and
 * the selection cursor (selRow, selCol, scrollOffset) as shared static state, turns the action id
 * of the selected cell into a game effect, and draws the panels, the inventory and the
 * backgrounds. A screen is entered through openScreen or switchScreen, which record
 * prevScreenMode, reset the cursor when needed, refresh infoText and priceValue and set the
 * soft-key commands; handleAction then acts on the id taken from cellIds. getSelectedItemId and
 * getSlotValue map the mode and cursor onto equipment, inventory or shop stock, and the buy, sell,
 * discard and refine branches all rely on that mapping. loadResources must run before any draw
 * method, because those methods index uiImages, digitImages and iconImages.
 */
package unnamed;

import com.MainMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameUi implements GameData {
    /**
     * These image arrays stay null until loadResources fills them, and each is filled only once;
     * drawSelectIcon and the two background methods return early while uiImages is null.
     */
    public static Image[] fontImages=null;
    public static Image[] digitImages=null;
    public static Image[] skillIcons;
    public static Image[] stateImages;
    public static Image[] uiImages=null;
    public static short[][] worldMapRects={{0,0,12,12},{12,0,12,12},{24,0,12,12},{36,0,2,2},{36,2,4,4}};
    public static byte[][] worldMapCells={{0,2,0,1},{0,3,0,1},{1,3,1,0},{0,4,0,1},{0,5,0,1},{2,5,1,1},{3,5,1,0},
        {2,4,0,1},{2,2,0,0},{3,4,1,0},{4,4,1,1},{5,4,1,0},{6,4,1,0},{7,4,1,0},{7,5,0,1},{4,3,1,1},{3,3,0,0},
        {4,2,0,1},{4,1,0,1},{4,0,0,0},{5,0,1,0},{6,0,1,0},{7,0,1,0},{7,1,1,1},{6,1,0,0},{7,2,0,1},{7,3,1,1},
        {6,3,1,0},{5,3,0,0},{1,4,1,0},{1,5,0,1},{2,3,0,1},{0,1,0,1},{0,0,0,0},{1,0,1,0},{2,0,1,0},{3,0,1,0}};
    /**
     * Each row is {x, y, width, height} in a sprite sheet; row 0 also gives the 16x16 size of
     * every equipment and inventory cell in drawInventory.
     */
    public static short[][] barRects={{0,0,16,16},{16,0,16,16},{32,0,9,9},{41,0,9,9},{50,0,10,20},{32,9,5,5}};
    public static short[][] skillIconPositions={{39,59},{78,59},{78,125},{40,92},{39,126},{146,59},{185,59},{185,125},
        {147,92},{146,126},{39,169},{78,169},{78,235},{40,202},{39,236},{166,170},{166,202},{166,235}};
    public static short[][] shortcutSlotPositions={{119,81},{119,105},{119,129},{119,153},{119,177},{100,233},{119,233},
        {138,233}};
    public static short[][] skillTreeArrows={{1,42,80},{1,42,113},{1,42,190},{1,42,223},{3,63,63},{2,63,129},
        {3,63,173},{2,63,239},{1,149,79},{1,149,112},{3,170,62},{2,170,128},{1,82,97},{1,82,208},{1,169,223},
        {1,189,97},{1,169,190}};
    /**
     * Label frames cut from uiImages[4]; drawInventory uses the width column to centre the label
     * next to the info box, so a wider row shifts that layout.
     */
    public static short[][] titleRects={{0,0,23,11},{0,11,23,11},{0,22,23,11},{0,33,23,11},{0,44,23,11},
        {0,55,23,11},{0,66,23,11},{0,77,23,11},{0,88,23,11},{0,99,23,11},{0,110,23,11},{0,121,23,11},
        {0,132,36,11},{0,143,23,11},{0,154,23,11},{0,165,23,11},{0,176,23,11},{0,187,23,11},{0,198,23,11},
        {0,209,23,11},{0,220,23,11},{0,231,23,11},{0,242,23,11},{0,253,36,11},{0,264,47,11},{0,275,47,11},
        {0,286,47,11},{0,297,47,11}};
    /**
     * Four 11x11 frames from uiImages[3]; drawSelectIcon can draw only these indexes.
     */
    private static short[][] selectRects={{0,0,11,11},{11,0,11,11},{22,0,11,11},{33,0,11,11}};
    public static String[] menuItems={"Sound","Save game","About","Exit"};
    public static String[] shopTabs={"装备商店","普通强化","高级强化","终级强化"};
    public static String[] sectionNames={"Stauts","Items","Skill","Task","Map","Shirtcuts","System"};
    /**
     * Row of titleRects drawn beside the item info line in drawInventory; row 6 is 23 pixels wide.
     */
    public static int titleIndex=6;
    public static String nameLabel="Name";
    public static String sellPriceLabel="sell price";
    public static String buyPriceLabel="Buy Price";
    public static String goldLabel="Gold";
    public static String menuLabel="Menu";
    public static String skillShortcutsLabel="Skill Shortcuts";
    public static String itemShortcutsLabel="Items shortcuts";
    public static String strengthenLabel="Strengthen";
    public static String mapHintText="蓝色点代表主角所在位置，下方显示当前地图名称。红色框的地图代表该地图与当前任务有关。蓝色框的地图代表该地图内有传送点。";
    public static String[] shortcutKeys={"1:","3:","7:","9:","0:","#:"};
    public static int[] skillKeys={1,3,7,9,0};
    private static Image[] iconImages;
    public static String infoText=null;
    public static String mapTitle=null;
    public static int priceValue=0;
    public static String[] textLines=null;
    public static int scrollOffset=0;
    /**
     * Number of text lines shown at once; each text screen recomputes it from the margins and caps
     * it at textLines.length.
     */
    public static int visibleLines=4;
    public static int endingTextY=0;
    public static int leftMargin;
    public static int topMargin;
    public static int bottomLimit;
    public static int rightLimit;
    /**
     * Index into cellIds and the switch key for every screen-dependent branch; prevScreenMode
     * keeps the value it replaced.
     */
    public static int screenMode=0;
    public static int prevScreenMode=0;
    /**
     * Holds the shortcut action (400-407) waiting for a skill or item; shortcuts are written at
     * pendingId-400, so slots 0-7.
     */
    private static short pendingId=0;
    /**
     * Cursor over cellIds[screenMode]; row 0 column 0 is the reset position.
     */
    public static int selRow=0;
    public static int selCol=0;
    // action ids of every selectable cell, per screen
    public static short[][][] cellIds={{{1},{2},{9},{10},{11},{12},{15}},{{100},{101},{102},{103},{104}},
        {{200,200},{200,200},{200,200},{201,201,201,201,201,201,201,201,201,201},
        {201,201,201,201,201,201,201,201,201,201},{201,201,201,201,201,201,201,201,201,201},
        {201,201,201,201,201,201,201,201,201,201},{201,201,201,201,201,201,201,201,201,201}},
        {{207,207,207,207,207,207,207,207,207,207},{207,207,207,207,207,207,207,207,207,207},
        {208,208,208,208,208,208,208,208,208,208},{208,208,208,208,208,208,208,208,208,208},
        {208,208,208,208,208,208,208,208,208,208},{208,208,208,208,208,208,208,208,208,208},
        {208,208,208,208,208,208,208,208,208,208}},
        {{207,207,207,207,207,207,207,207,207,207},{207,207,207,207,207,207,207,207,207,207},
        {208,208,208,208,208,208,208,208,208,208},{208,208,208,208,208,208,208,208,208,208},
        {208,208,208,208,208,208,208,208,208,208},{208,208,208,208,208,208,208,208,208,208},
        {208,208,208,208,208,208,208,208,208,208}},{{4},{6},{7},{8}},
        {{204,204},{204,204},{204,204}},{{205,205},{205,205},{205,205}},
        {{206,206},{206,206},{206,206}},
        {{300,301,305,306},{303,308},{304,302,309,307},{310,311,315},{313,316},{314,312,317}},
        {{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1},{-1}},{{-1}},
        {{400},{401},{402},{403},{404},{405,406,407}},
        {{300,301,305,306},{303,308},{304,302,309,307},{310,311,315},{313,316},{314,312,317}},
        {{203,203},{203,203},{203,203},{203,203,203,203,203,203,203,203,203,203},
        {203,203,203,203,203,203,203,203,203,203},{203,203,203,203,203,203,203,203,203,203},
        {203,203,203,203,203,203,203,203,203,203},{203,203,203,203,203,203,203,203,203,203}},
        {{19},{21},{20},{22}},{{-1}},{{-1}},{{210}},{{-1,-1}},{{-1}},{{-1}},{{-1}},{{-1}},{{-1}},
        {{-1}},{{-1}},{{-1}},{{-1}},{{-1}},{{-1}}};

    /**
     * Each image group loads only while its array is null, so later calls reload nothing but still
     * reset the layout limits, return to screen 0 and clear the cursor.
     */
    public static void loadResources() {
        if(skillIcons==null) {
            skillIcons=new Image[36];
            int idx;
            // The first half of skillIcons holds fonts/s_0 to s_17, and the second half holds
            // fonts/k_0 to k_17.
            for(idx=0;idx<skillIcons.length/2;++idx) {
                skillIcons[idx]=ImageUtil.loadImage(new StringBuffer().append("fonts/s_").append(idx).toString());
            }
            for(idx=skillIcons.length/2;idx<skillIcons.length;++idx) {
                // Subtracting half the length restarts the file number at 0, e.g. idx 20 loads
                // fonts/k_2.
                skillIcons[idx]=ImageUtil.loadImage(new StringBuffer().append("fonts/k_").append(idx-(skillIcons.length/2)).toString());
            }
        }
        if(digitImages==null) {
            digitImages=new Image[10];
            int idx;
            for(idx=0;idx<digitImages.length;++idx) {
                digitImages[idx]=ImageUtil.loadImage(new StringBuffer().append("fonts/d_").append(idx).toString());
            }
        }
        if(stateImages==null) {
            stateImages=new Image[3];
            int idx;
            for(idx=0;idx<stateImages.length;++idx) {
                stateImages[idx]=ImageUtil.loadImage(new StringBuffer().append("/state").append(idx).toString());
            }
        }
        if(uiImages==null) {
            uiImages=new Image[8];
            uiImages[0]=ImageUtil.loadImage("UI_0");
            uiImages[1]=ImageUtil.loadImage("UI_1");
            uiImages[2]=ImageUtil.loadImage("UI_2");
            uiImages[3]=ImageUtil.loadImage("UI_3");
            uiImages[4]=ImageUtil.loadImage("UI_4");
            uiImages[5]=ImageUtil.loadImage("UI_5");
            uiImages[6]=ImageUtil.loadImage("UI_6");
            uiImages[7]=ImageUtil.loadImage("UI_7");
        }
        if(fontImages==null) {
            fontImages=new Image[11];
            int idx;
            for(idx=0;idx<fontImages.length;++idx) {
                fontImages[idx]=ImageUtil.loadImage(new StringBuffer().append("fonts/").append(idx).toString());
            }
        }
        if(iconImages==null) {
            iconImages=new Image[50];
            int idx;
            for(idx=0;idx<iconImages.length;++idx) {
                iconImages[idx]=ImageUtil.loadImage(new StringBuffer().append("icons/").append(idx).toString());
            }
        }

        // These limits match the background art: the 14-pixel offset of the header and the
        // 20-pixel strip drawn at clipHeight-20.
        leftMargin=3;
        topMargin=14;
        bottomLimit=GameCanvas.clipHeight-20;
        rightLimit=GameCanvas.clipWidth-3;
        screenMode=0;
        resetSelection();
    }

    /**
     * Puts the cursor on the first cell and the text view at its first line.
     */
    private static void resetSelection() {
        selRow=0;
        selCol=0;
        scrollOffset=0;
    }

    /**
     * Ids 0-15 only change screens; ids 19-22 are the system menu; every other id acts only while
     * the player is not busy and is active.
     */
    public static void handleAction(int action) {
        if(action>15||action<0) {
            if(action>=19&&action<=22) {
                // Id 22 leaves the game: it clears the map, resets the experience multiplier and
                // shows canvas screen 5.
                if(action==22) {
                    GameState.clearMap();
                    PlayerData.expMultiplier=1;
                    MainMidlet.gameCanvas.setScreen(5);
                    return;
                }
                if(action==21) {
                    // hero and location data go into record 1 of the save store
                    ByteArrayOutputStream baos=new ByteArrayOutputStream();
                    DataOutputStream dos=new DataOutputStream(baos);
                    ((SaveData) GameState.player).save(dos);
                    new Physics().save(dos);
                    byte[] state=baos.toByteArray();
                    String rsName="rmsGAME";
                    RecordStore store=null;
                    try {
                        // Existence is checked before opening because openRecordStore with true
                        // creates a missing store; in a new store addRecord gets record id 1, and
                        // later saves overwrite that same record.
                        boolean exists=RmsUtil.hasRecord(rsName);
                        store=RecordStore.openRecordStore(rsName,true);
                        if(!exists) {
                            store.addRecord(state, 0, state.length);
                        }else {
                            store.setRecord(1, state, 0, state.length);
                        }
                        store.closeRecordStore();
                        Message.show((byte)3,null,"Saved");
                    }catch(Exception e) {
                        e.printStackTrace();
                        RmsUtil.close(store);
                        Message.show((byte)3,null,"Save failed");
                    }
                    try {
                        dos.close();
                        baos.close();
                    }catch(IOException e) {
                    }
                }else {
                    // Ids 19 and 20 just open their screens; screen 19 places the cursor on column
                    // 0 when sound is on and on column 1 when it is off.
                    switchScreen(action);
                    if(action==19) {
                        selCol=ImageUtil.soundOn?0:1;
                    }
                }
            }else if(!GameState.player.isBusy()) {
                if(GameState.player.active) {
                    switch(action) {
                        case 100:
                        case 101:
                        case 102:
                        case 103:
                        case 104:
                            // Spends one of points[3] to raise one attribute, capped at 999; e.g.
                            // id 102 raises attributes[2], then the derived stats are recomputed.
                            if(PlayerData.points[3]>0&&PlayerData.attributes[action-100]<999) {
                                PlayerData.points[3]--;
                                PlayerData.attributes[action-100]++;
                                PlayerData.recalculate();
                            }
                            GameCanvas.resetInput();
                            break;
                        // Unequips the selected item, but only if some inventory cell is empty;
                        // the first scan only proves that such a cell exists.
                        case 200:
                            int itemId=getSelectedItemId();
                            boolean hasFreeCell=false;
                            if(itemId>0) {
                                loop:
                                for(int i=0;i<PlayerData.inventory.length;i++) {
                                    for(int j=0;j<PlayerData.inventory[i].length;j++) {
                                        if(PlayerData.inventory[i][j][0]==0) {
                                            hasFreeCell=true;
                                            break loop;
                                        }
                                    }
                                }
                                if(!hasFreeCell) {
                                    Message.show((byte)3,null,"items full");
                                }else {
                                    byte[] record=ItemUtil.getData(itemId);
                                    byte itemType=ItemUtil.getType(itemId);
                                    int[] removedItem=new int[2];
                                    if(record!=null&&itemType>=0) {
                                        switch(itemType) {
                                            case 0:
                                                // Type 0 items are refused with a message and stay
                                                // equipped.
                                                Message.show((byte)3,null,"这是您最后的武器");
                                            break;
                                            case 1:
                                            case 2:
                                                // Property 8 is the item's 1-based equipment slot;
                                                // values outside 1..equipment.length leave
                                                // everything unchanged.
                                                int idx=ItemUtil.getProperty(itemId,(byte) 8);
                                                if(idx>=1&&idx<=PlayerData.equipment.length) {
                                                    removedItem[0]=PlayerData.equipment[idx-1][0];
                                                    removedItem[1]=PlayerData.equipment[idx-1][1];
                                                    PlayerData.equipment[idx-1][0]=0;
                                                    PlayerData.equipment[idx-1][1]=0;
                                                    int added=0;
                                                    // The added flag stops the outer loop and the break
                                                    // stops the inner loop, so the removed item goes
                                                    // into the first empty cell only, with its upgrade
                                                    // level kept and a count of 1.
                                                    for(int j=0;j<PlayerData.inventory.length&&added==0;j++) {
                                                        for(int k=0;k<PlayerData.inventory[j].length;k++) {
                                                            if(PlayerData.inventory[j][k][0]==0) {
                                                                PlayerData.inventory[j][k][0]=(short) removedItem[0];
                                                                PlayerData.inventory[j][k][1]=(short)removedItem[1];
                                                                PlayerData.inventory[j][k][2]=1;
                                                                added=1;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    PlayerData.recalculate();
                                                }
                                            default:
                                            break;
                                        }
                                    }
                                }
                            }
                            refreshInfo();
                        break;
                        // Using an item is left to PlayerData; the info line is refreshed because
                        // the cell may now be empty or hold a smaller stack.
                        case 201:
                            PlayerData.useSelectedItem();
                            refreshInfo();
                        break;
                        // Discards the selected cell. Rows below equipment.length/2 are equipment
                        // rows and are refused; with 8 slots, rows 0-3 are equipment and row 4 is
                        // inventory row 0.
                        case 202:
                            itemId=getSelectedItemId();
                            boolean removed=true;
                            if(itemId<=0) {
                                removed=false;
                            }else if(selRow<PlayerData.equipment.length/2) {
                                Message.show((byte)3,null,"不能删除装备物品");
                                removed=false;
                            }else if(ItemUtil.getType(itemId)==3) {
                                Message.show((byte)3,null,"不能删除任务物品");
                                removed=false;
                            }else {
                                // Clears item id, upgrade level and count together, so an empty
                                // cell always reads as all zero.
                                PlayerData.inventory[selRow-PlayerData.equipment.length/2][selCol][0]=0;
                                PlayerData.inventory[selRow-PlayerData.equipment.length/2][selCol][1]=0;
                                PlayerData.inventory[selRow-PlayerData.equipment.length/2][selCol][2]=0;
                            }
                            if(removed) {
                                refreshInfo();
                                Message.show((byte)3,null,"discarded");
                            }
                        break;
                        // Binds an item to the pending shortcut: type 5 items always, type 4 only
                        // for ids 2-6; after binding, screen 12 shows the shortcut list again.
                        case 203:
                            itemId=getSelectedItemId();
                            if(itemId>0) {
                                byte[] record=ItemUtil.getData(itemId);
                                byte itemType=ItemUtil.getType(itemId);
                                if(record!=null&&itemType>=0) {
                                    switch(itemType) {
                                        case 4:
                                            switch(itemId) {
                                                case 2:
                                                case 3:
                                                case 4:
                                                case 5:
                                                case 6:
                                                    PlayerData.shortcuts[pendingId-400]=(short) itemId;
                                                    switchScreen(12);
                                                break;
                                                default:
                                                break;
                                            }
                                        break;
                                        case 5:
                                            PlayerData.shortcuts[pendingId-400]=(short) itemId;
                                            switchScreen(12);
                                        break;
                                        default:
                                        break;
                                    }
                                }
                            }
                            refreshInfo();
                        break;
                        // Refining reads the selected equipment cell; the info line then shows the
                        // new level or the reset one.
                        case 204:
                            refineBasic();
                            refreshInfo();
                        break;
                        case 205:
                            refineAdvanced();
                            refreshInfo();
                        break;
                        case 206:
                            MainMidlet.gameCanvas.openShop(20);
                            refreshInfo();
                        break;
                        // Buys one of the selected item for its property-4 price; gold in stats[8]
                        // is taken only after addItem succeeds, so a full inventory costs nothing.
                        case 207:
                            itemId=getSelectedItemId();
                            if(itemId>0) {
                                int price=ItemUtil.getProperty(itemId,(byte) 4);
                                if(price>PlayerData.stats[8]) {
                                    Message.show((byte)3,null,"Lack of money");
                                }else if(!PlayerData.addItem(itemId)) {
                                    Message.show((byte)3,null,"items full");
                                }else {
                                    Message.show((byte)3,null,new StringBuffer().append("Buy").append(ItemUtil.getText(itemId,(byte)1)).toString());
                                    PlayerData.stats[8]-=price;
                                    PlayerData.refreshGold();
                                }
                            }
                        break;
                        // Sells a whole stack for 30% of its price, rounded down: price 45 and
                        // count 3 pay 3*45*30/100 = 40 gold.
                        case 208:
                            itemId=getSelectedItemId();
                            if(itemId>0) {
                                if(ItemUtil.getType(itemId)==3) {
                                    Message.show((byte)3, null, "can not discarded");
                                }else {
                                    int price=ItemUtil.getProperty(itemId,(byte) 4);
                                    byte soldCount=0;
                                    // Only inventory rows can be sold. The rows of this shop's
                                    // stock are shop goods, so soldCount stays 0 and nothing is
                                    // paid.
                                    int stockRows=(screenMode==4?PlayerData.otherShopStock:PlayerData.shopStock).length;
                                    if(selRow>=stockRows) {
                                        itemId=getSelectedItemId();
                                        if(itemId>0) {
                                            if(ItemUtil.getType(itemId)==3) {
                                                Message.show((byte)3,null,"不能删除任务物品");
                                            }else {
                                                PlayerData.inventory[selRow-stockRows][selCol][0]=0;
                                                PlayerData.inventory[selRow-stockRows][selCol][1]=0;
                                                soldCount=(byte) PlayerData.inventory[selRow-stockRows][selCol][2];
                                                PlayerData.inventory[selRow-stockRows][selCol][2]=0;
                                            }
                                        }
                                    }
                                    if(soldCount>0) {
                                        Message.show((byte)3,null,"selled");
                                        PlayerData.stats[8]+=(soldCount*price*30)/100;
                                    }
                                }
                            }
                            refreshInfo();
                        break;
                        // Teleports to the selected location: column 0 is the map index and column
                        // 1 its status, and only status 2 allows travel, landing at that map's
                        // mapMarkers point.
                        case 209:
                            if(Physics.locations!=null&&selRow<Physics.locations.length) {
                                if(Physics.locations[selRow][1]==2) {
                                    byte idx=Physics.locations[selRow][0];
                                    GameState.enterMap(new short[]{idx,GameData.mapMarkers[idx][0],GameData.mapMarkers[idx][1]});
                                }else {
                                    Message.show((byte) 3, null, "Has not been sent to arrive");
                                }
                            }
        break;
        // Skill cells carry 300 plus the skill index, so idx runs 0-17.
        case 300:
        case 301:
        case 302:
        case 303:
        case 304:
        case 305:
        case 306:
        case 307:
        case 308:
        case 309:
        case 310:
        case 311:
        case 312:
        case 313:
        case 314:
        case 315:
        case 316:
        case 317:
            int idx = action - 300;
                            // Screen 13 binds a learned skill (level above 0) to the pending
                            // shortcut; only the indexes listed below can be bound, and the others
                            // are ignored.
                            if (screenMode == 13) {
                                // assign the skill to the pending shortcut key
                                if (PlayerData.skills[idx][0] > 0) {
                                    switch (idx) {
                                        case 0:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 16:
                                        case 17:
                                        PlayerData.shortcuts[pendingId - 400] = (byte) idx;
                                            switchScreen(12);
                                            break;
                                    }
                                }
                            } else {
                                // With no skill points left, this opens shop page 4 and does
                                // not raise the skill.
                                if (PlayerData.skillPoints <= 0) {
                                    GameCanvas.openedFromSkills = true;
                                    MainMidlet.gameCanvas.openShop(4);
                                }
                                // Raising also needs skills[idx][3] above 0; e.g. at level 5 with
                                // a cap of 5, shop page 19 opens while the cap is under 30.
                                if (PlayerData.skillPoints > 0 && PlayerData.skills[idx][3] > 0) {
                                    // A skill's level may not exceed the skill level cap. While the
                                    // cap is under 30, shop page 19 is opened instead.
                                    if (PlayerData.skills[idx][0] >= PlayerData.skillLevelCap) {
                                        if (PlayerData.skillLevelCap < 30) {
                                            MainMidlet.gameCanvas.openShop(19);
                                        } else {
                                            Message.showHint("The highest level");
                                        }
                                    } else {
                                        PlayerData.skillPoints--;
                                        PlayerData.skills[idx][0]++;
                                        PlayerData.updateSkills();
                                    }
                                }
                            }
GameCanvas.resetInput();
return;
// Shortcut cells of screen 12: ids 400-404 open the skill list (screen 13), ids 405-407 open the
// item list (screen 14), and the id is kept in pendingId for the later bind.
case 400:
case 401:
case 402:
case 403:
case 404:
case 405:
case 406:
case 407:
if(action<405){
pendingId=(short)action;
switchScreen(13);
}else{
pendingId=(short)action;
switchScreen(14);
}
break;
                    }
                    return;
                }
            }
        }else {
            // Ids 0-15 are screen numbers, so the menu cells of cellIds[0] open screens 1, 2, 9
            // and so on directly.
            switchScreen(action);
        }
    }

    /**
     * Type 0 fills a band the full clip width from x and ignores width; any other type draws a box
     * of the given size with a 3-pixel margin and side pieces from uiImages[1].
     */
    public static void drawPanel(int x,int y,int width,int height,byte type) {
        Graphics g=GameCanvas.graphics;
        if(type==0) {
            g.setColor(0x1923);
            // The clip is widened by 3 pixels on each side so that the edge strips drawn at y-3
            // and y+height stay visible.
            g.setClip(x,y-3,GameCanvas.clipWidth,height+6);
            g.drawImage(uiImages[2],0,y-3,0);
            g.drawImage(uiImages[2],0,y+height,0);
            g.fillRect(x, y, GameCanvas.clipWidth, height);
        }else {
            g.setColor(0x222222);
            g.setClip(x-3,y-3,width+6,height+6);
            g.drawImage(uiImages[2],0,y-3,0);
            g.drawImage(uiImages[2],0,y+height,0);
            g.drawImage(uiImages[1],x-3,y-3-50, 0);
            g.drawImage(uiImages[1],x+width,y-3-50, 0);
            g.fillRect(x, y, width, height);
        }
    }

    // uses up one high-grade refining stone (item 8) and tries +2 on the selected equipment
    private static void refineAdvanced() {
        // Every path that finds a stone returns inside the loop, so the message at the end runs
        // only when no stack of item 8 exists.
        boolean stoneUsed=false;
        for(int i=0;i<PlayerData.inventory.length;i++) {
            for(int j=0;j<PlayerData.inventory[i].length;j++) {
                if(PlayerData.inventory[i][j][0]==8) {
                    // The stone is taken first; a stack that reaches 0 has its id cleared so the
                    // cell reads as empty.
                    PlayerData.inventory[i][j][2]--;
                    if(PlayerData.inventory[i][j][2]==0) {
                        PlayerData.inventory[i][j][0]=0;
                    }
                    stoneUsed=true;
                    if(getSelectedItemId()<=0) {
                        return;
                    }
                    byte[] record=ItemUtil.getData(getSelectedItemId());
                    byte type=ItemUtil.getType(getSelectedItemId());
                    if(record!=null&&type>=0) {
                        // Two equipment slots per row give the slot index: row 2, column 1 is slot
                        // 5. A failed roll resets the level to 0 instead of keeping it.
                        if(ItemUtil.rollUpgrade(PlayerData.equipment[(selRow<<1)+selCol][1])) {
                            PlayerData.equipment[(selRow<<1)+selCol][1]+=2;
                            Message.showHint("强化成功");
                        }else {
                            PlayerData.equipment[(selRow<<1)+selCol][1]=0;
                            Message.showHint("强化失败");
                        }
                        // Rebuilds the info line so it shows the new level, e.g. the item name
                        // followed by +4.
                        infoText=ItemUtil.getText(getSlotValue(0),(byte) 1);
                        if(getSlotValue(1)>0) {
                            infoText=new StringBuffer().append(infoText).append("+").append(getSlotValue(1)).toString();
                        }
                    }
                    return;
                }
            }
        }
        if(!stoneUsed) {
            Message.showHint("高级精炼石已用完");
        }
    }

    // uses up one refining stone (item 7) and tries +1 on the selected equipment
    private static void refineBasic() {
        // Same steps as refineAdvanced, but it consumes item 7 and adds 1 level on success.
        boolean stoneUsed=false;
        for(int i=0;i<PlayerData.inventory.length;i++) {
            for(int j=0;j<PlayerData.inventory[i].length;j++) {
                if(PlayerData.inventory[i][j][0]==7) {
                    PlayerData.inventory[i][j][2]--;
                    if(PlayerData.inventory[i][j][2]==0) {
                        PlayerData.inventory[i][j][0]=0;
                    }
                    stoneUsed=true;
                    if(getSelectedItemId()<=0) {
                        return;
                    }
                    byte[] record=ItemUtil.getData(getSelectedItemId());
                    byte type=ItemUtil.getType(getSelectedItemId());
                    if(record!=null&&type>=0) {
                        // The roll takes the current level; success adds 1, and failure drops the
                        // level to 0.
                        if(ItemUtil.rollUpgrade(PlayerData.equipment[(selRow<<1)+selCol][1])) {
                            PlayerData.equipment[(selRow<<1)+selCol][1]++;
                            Message.showHint("强化成功");
                        }else {
                            PlayerData.equipment[(selRow<<1)+selCol][1]=0;
                            Message.showHint("强化失败");
                        }
                        infoText=ItemUtil.getText(getSlotValue(0),(byte) 1);
                        if(getSlotValue(1)>0) {
                            infoText=new StringBuffer().append(infoText).append("+").append(getSlotValue(1)).toString();
                        }
                    }
                    return;
                }
            }
        }
        if(!stoneUsed) {
            Message.showHint("精炼石已用完");
        }
    }

    // type 0 returns the item id of the selected cell, otherwise its upgrade level
    public static int getSlotValue(int type) {
        // Screens 2, 6, 7, 8 and 14 list equipment rows first and inventory rows after them;
        // screens 3 and 4 list shop stock rows first. Any other screen gives 0.
        int itemId=0;
        int refineLevel=0;
        if(screenMode==2||screenMode==14||
        screenMode==6||screenMode==7||screenMode==8) {
            if(selRow<PlayerData.equipment.length/2) {
                itemId=PlayerData.equipment[(selRow<<1)+selCol][0];
                refineLevel=PlayerData.equipment[(selRow<<1)+selCol][1];
            }else {
                itemId=PlayerData.inventory[selRow-PlayerData.equipment.length/2][selCol][0];
                refineLevel=PlayerData.inventory[selRow-PlayerData.equipment.length/2][selCol][1];
            }
        }else if(screenMode==3) {
            if(selRow<PlayerData.shopStock.length) {
                // Shop stock stores bare item ids, so stock cells always report upgrade level 0.
                itemId=PlayerData.shopStock[selRow][selCol];
            }else {
                itemId=PlayerData.inventory[selRow-PlayerData.shopStock.length][selCol][0];
                refineLevel=PlayerData.inventory[selRow-PlayerData.shopStock.length][selCol][1];
            }
        }else if(screenMode==4) {
            if(selRow<PlayerData.otherShopStock.length) {
                itemId=PlayerData.otherShopStock[selRow][selCol];
            }else {
                itemId=PlayerData.inventory[selRow-PlayerData.otherShopStock.length][selCol][0];
                refineLevel=PlayerData.inventory[selRow-PlayerData.otherShopStock.length][selCol][1];
            }
        }
        return type==0?itemId:refineLevel;
    }

    /**
     * Uses the same row mapping as getSlotValue(0); the two must stay in step, because
     * handleAction uses this one and the info text uses the other.
     */
    public static int getSelectedItemId() {
        int itemId=0;
        if(screenMode==2||screenMode==14||
        screenMode==6||screenMode==7||screenMode==8) {
            if(selRow<PlayerData.equipment.length/2) {
                itemId=PlayerData.equipment[(selRow<<1)+selCol][0];
            }else {
                itemId=PlayerData.inventory[selRow-PlayerData.equipment.length/2][selCol][0];
            }
        }else if(screenMode==3) {
            if(selRow<PlayerData.shopStock.length) {
                itemId=PlayerData.shopStock[selRow][selCol];
            }else {
                itemId=PlayerData.inventory[selRow-PlayerData.shopStock.length][selCol][0];
            }
        }else if(screenMode==4) {
            if(selRow<PlayerData.otherShopStock.length) {
                itemId=PlayerData.otherShopStock[selRow][selCol];
            }else {
                itemId=PlayerData.inventory[selRow-PlayerData.otherShopStock.length][selCol][0];
            }
        }
        return itemId;
    }

    /**
     * Unlike switchScreen, it always resets the cursor and handles only modes 3, 4, 5, 17, 18 and
     * 23-30 specially; other modes just record the change.
     */
    public static void openScreen(int mode) {
        GameState.menuOpen=true;
        prevScreenMode=screenMode;
        screenMode=mode;
        resetSelection();
        GameCanvas.resetInput();
        switch(screenMode) {
            case 3:
                infoText=ItemUtil.getText(getSlotValue(0),(byte) 1);
                if(getSlotValue(1)>0) {
                    infoText=new StringBuffer().append(infoText).append("+").append(getSlotValue(1)).toString();
                }
                priceValue=ItemUtil.getProperty(getSelectedItemId(),(byte) 4);
                GameCanvas.setCommands(3,1);
            break;
            case 4:
                infoText=ItemUtil.getText(getSlotValue(0),(byte)1);
                if(getSlotValue(1)>0) {
                    infoText=new StringBuffer().append(infoText).append("+").append(getSlotValue(1)).toString();
                }
                priceValue=ItemUtil.getProperty(getSelectedItemId(),(byte) 4);
                GameCanvas.setCommands(3,1);
            break;
            case 5:
                GameCanvas.setCommands(0, 1);
            break;
            case 17:
                Physics.refreshLocations();
                // Rebuilds screen 17 with one cell per known location, each carrying id 209, so
                // selRow doubles as the index into Physics.locations.
                cellIds[17]=new short[Physics.locations.length][];
                for(int i1=0;i1<cellIds[17].length;i1++) {
                    cellIds[17][i1]=new short[1];
                    cellIds[17][i1][0]=209;
                }
                textLines=new String[Physics.locations.length];
                for(int i1=0;i1<Physics.locations.length;i1++) {
                    textLines[i1]=GameData.locationNames[Physics.locations[i1][0]];
                }
                GameCanvas.setCommands(0, 1);
                // Lines that fit between the margins, less 20 pixels: with bottomLimit 300,
                // topMargin 14 and font height 16 that is 266/16 = 16, then capped at the number
                // of names.
                visibleLines=(bottomLimit-topMargin-20)/GameCanvas.fontHeight;
                if(visibleLines>textLines.length) {
                    visibleLines=textLines.length;
                }
            break;
            case 18:
                // The closing text starts at the bottom limit; endingTextY is the starting offset
                // for that text.
                endingTextY=bottomLimit;
                try {
                    // wrapText splits at '|' and wraps to the space between the margins; if it
                    // throws, textLines keeps its previous contents.
                    textLines=ImageUtil.wrapText("|感谢您对暗黑Ⅱ（女巫篇）的支持！|",'|',rightLimit-leftMargin);
                }catch(RuntimeException e) {
                    e.printStackTrace();
                }
                GameCanvas.setCommands(-1,-1);
            break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                // Modes 23-30 show diaryEntries rows 0-7, using column 1 as the text.
                textLines=ImageUtil.wrapText(GameData.diaryEntries[screenMode-23][1],'|',rightLimit-leftMargin);
                scrollOffset=0;
                visibleLines=(bottomLimit-topMargin-20)/GameCanvas.fontHeight;
                if(visibleLines>textLines.length) {
                    visibleLines=textLines.length;
                }
                GameCanvas.setCommands(-1,1);
            break;
        }
    }

    /**
     * Modes 1, 2, 3, 4, 9, 10 and 14 keep the cursor when returning from text screen 16, so the
     * player comes back to the same cell.
     */
    public static void switchScreen(int mode) {
        GameState.menuOpen=true;
        prevScreenMode=screenMode;
        screenMode=mode;
        GameCanvas.resetInput();
        switch(screenMode) {
            case 0:
                resetSelection();
                GameCanvas.setCommands(0,1);
            break;
            case 1:
                if(prevScreenMode!=16) {
                    resetSelection();
                }
                GameCanvas.setCommands(3,1);
            break;
            case 2:
                if(prevScreenMode!=16) {
                    resetSelection();
                }
                // The info line is the item name, plus "+level" when the level is above 0.
                infoText=ItemUtil.getText(getSlotValue(0),(byte)1);
                if(getSlotValue(1)>0) {
                    infoText=new StringBuffer().append(infoText).append("+").append(getSlotValue(1)).toString();
                }
                priceValue=ItemUtil.getProperty(getSelectedItemId(),(byte)4);
                GameCanvas.setCommands(3,1);
            break;
            case 3:
                if(prevScreenMode!=16) {
                    resetSelection();
                }
                infoText=ItemUtil.getText(getSlotValue(0),(byte) 1);
                if(getSlotValue(1)>0) {
                    infoText=new StringBuffer().append(infoText).append("+").append(getSlotValue(1)).toString();
                }
                priceValue=ItemUtil.getProperty(getSelectedItemId(),(byte)4);
                GameCanvas.setCommands(3,1);
            break;
            case 4:
                if(prevScreenMode!=16) {
                    resetSelection();
                }
                infoText=ItemUtil.getText(getSlotValue(0),(byte) 1);
                if(getSlotValue(1)>0) {
                    infoText=new StringBuffer().append(infoText).append("+").append(getSlotValue(1)).toString();
                }
                priceValue=ItemUtil.getProperty(getSelectedItemId(),(byte)4);
                GameCanvas.setCommands(3,1);
            break;
            case 6:
            case 7:
            case 8:
                resetSelection();
                infoText=ItemUtil.getText(getSlotValue(0), (byte) 1);
                if(getSlotValue(1)>0) {
                    infoText=new StringBuffer().append(infoText).append("+").append(getSlotValue(1)).toString();
                }
                GameCanvas.setCommands(7,1);
            break;
            case 9:
                if(prevScreenMode!=16) {
                    resetSelection();
                }
                GameCanvas.setCommands(3,1);
            break;
            case 10:
                if(prevScreenMode!=16) {
                    resetSelection();
                }
                GameCanvas.setCommands(3,1);
            break;
            case 11:
                resetSelection();
                // Names the current map for the map screen; currentMap must be a valid index into
                // locationNames.
                mapTitle=new StringBuffer().append("Current Map:").append(GameData.locationNames[GameState.currentMap]).toString();
                GameCanvas.setCommands(3,1);
            break;
            case 12:
                resetSelection();
                // The shortcut screen gets its own command pair (6,1).
                GameCanvas.setCommands(6,1);
            break;
            case 13:
                resetSelection();
                GameCanvas.setCommands(0,1);
            break;
            case 14:
                if(prevScreenMode!=16) {
                    resetSelection();
                }
                infoText=ItemUtil.getText(getSlotValue(0),(byte)1);
                if(getSlotValue(1)>0) {
                    infoText=new StringBuffer().append(infoText).append("+").append(getSlotValue(1)).toString();
                }
                priceValue=ItemUtil.getProperty(getSelectedItemId(),(byte)4);
                GameCanvas.setCommands(0, 1);
            break;
            case 15:
                resetSelection();
                GameCanvas.setCommands(0,1);
            break;
            case 16:
                // Mode 16 reads textLines.length, so the caller must fill textLines before
                // switching here.
                scrollOffset=0;
                visibleLines=(bottomLimit-topMargin-20)/GameCanvas.fontHeight;
                if(visibleLines>textLines.length) {
                    visibleLines=textLines.length;
                }
                GameCanvas.setCommands(-1,1);
            break;
            case 19:
                GameCanvas.setCommands(0, 1);
            break;
            case 20:
                // Same wrapping and line count as the other text screens; scrolling restarts at
                // the first line.
                textLines=ImageUtil.wrapText("About：|经典暗黑系列再次强势袭来，继暗黑战神后又一力作。全面超越的系统，爽快的打击感，华丽的魔法效果，一定让你欲罢不能。更丰富的任务，更多样性的怪物，以及强大BOSS战等着你的挑战!||游戏规则：|需要完成电脑角色布置的任务，一共六个主线任务，四个支线任务等着你去完成。如果游戏中生命值归零，则游戏结束，需从最后保存的地点重新开始。||游戏操作：|方向键或数字键2,4,6,8：移动人物|确认键或数字键5：攻击，与其他人物对话|数字键1,3,7,9,0：技能快捷键，可自行设定|# 键：道具快捷键，可自行设定|* 键：查看小地图，物品界面为丢弃物品|左软键 使用菜单|各界面的按键会略有不同，请查看所属界面的帮助信息||开发团队|策划：Alpha|程序：Bravo|美术：Charlie|测试：Delta||客服电话000-00000000|客服EMAIL：support@studio.example|开发商:SAMPLESOFT公司 ",'|',rightLimit-leftMargin);
                scrollOffset=0;
                visibleLines=(bottomLimit-topMargin-20)/GameCanvas.fontHeight;
                if(visibleLines>textLines.length) {
                    visibleLines=textLines.length;
                }
                GameCanvas.setCommands(-1, 1);
            break;
            case 21:
                GameCanvas.setCommands(-1,1);
            break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                // Same as the diary case in openScreen, but here the cursor is not reset.
                textLines=ImageUtil.wrapText(GameData.diaryEntries[screenMode-23][1],'|',rightLimit-leftMargin);
                scrollOffset=0;
                visibleLines=(bottomLimit-topMargin-20)/GameCanvas.fontHeight;
                if(visibleLines>textLines.length) {
                    visibleLines=textLines.length;
                }
                GameCanvas.setCommands(-1,1);
                break;
        }
    }

    /**
     * Refreshes the info line only on item-grid screens; an empty cell clears infoText but keeps
     * the last priceValue.
     */
    public static void refreshInfo() {
        if(screenMode==8||screenMode==
            7||screenMode==6||screenMode==2
            ||screenMode==3||screenMode==4||screenMode==14) {
            int itemId=getSelectedItemId();
            if(itemId==0) {
                infoText=null;
            }else {
                infoText=ItemUtil.getText(getSlotValue(0),(byte)1);
                if(getSlotValue(1)>0) {
                    infoText=new StringBuffer().append(infoText).append("+").append(getSlotValue(1)).toString();
                }
                priceValue=ItemUtil.getProperty(itemId, (byte)4);
            }
        }
    }

    /**
     * Draws one of the four cursor frames with anchor 20 (TOP|LEFT); any other index draws
     * nothing.
     */
    public static void drawSelectIcon(int iconIndex,int x,int y) {
        if(uiImages==null) {
            return;
        }
        switch(iconIndex) {
            case 0:
                ImageUtil.drawSprite(0,uiImages[3],selectRects,x,y,20,0);
            break;
            case 1:
                ImageUtil.drawSprite(1,uiImages[3],selectRects,x,y,20,0);
            break;
            case 2:
                ImageUtil.drawSprite(2,uiImages[3],selectRects,x,y,20,0);
            break;
            case 3:
                ImageUtil.drawSprite(3,uiImages[3],selectRects,x,y,20,0);
            break;
        }
    }

    public static void drawInventory() {
        // Assumes loadResources has run, since uiImages is read with no null check.
        Graphics g=GameCanvas.graphics;
        g.setColor(0x342e2a);
        g.fillRect(uiImages[1].getWidth(),14+uiImages[0].getHeight(),GameCanvas.clipWidth-2*uiImages[1].getWidth(),
            GameCanvas.clipHeight-20-14-uiImages[0].getHeight());
        ImageUtil.drawText(sectionNames[1],GameCanvas.clipWidth>>1,14+(uiImages[0].getHeight()-GameCanvas.font.getHeight())/2,0xffd07c,1);
        int startX=leftMargin;
        int startY=topMargin;
        int height=bottomLimit-topMargin;
        int width=rightLimit-leftMargin;
        short fieldWidth=barRects[0][2];
        short fieldHeight=barRects[0][3];
        // The info box is six Chinese characters wide, and rows of the equipment list are 1.25
        // font heights tall.
        int infoWidth=GameCanvas.chineseCharWidth*6;
        int spacing=GameCanvas.fontHeight;
        int equipRowHeight=GameCanvas.fontHeight*5/4;
        int inventoryGridHeight=fieldHeight*PlayerData.inventory.length;
        // equipment rows, inventory grid and info line are centred vertically together
        int y=startY+(height-(equipRowHeight*PlayerData.equipLabelFrames.length/2)-inventoryGridHeight-spacing*2)/2;
        // Empty cells are outlined in a fixed colour; otherwise the outline takes the item's own
        // colour.
        int highlightColor=getSelectedItemId()==0?0xe18a1d:ItemUtil.itemColor(getSelectedItemId());
        // equipment slots, two per row: one on the left edge, one on the right edge
        for(int i=0;i<PlayerData.equipLabelFrames.length;i++) {
            ImageUtil.drawSprite(PlayerData.equipLabelFrames[i],uiImages[4],titleRects,startX,y,0,0);
            ImageUtil.drawSprite(0,uiImages[5],barRects,startX+23,y+5,6,0);
            drawItemIcon(PlayerData.equipment[i][0],startX+23+fieldWidth/2,y+5);
            if((selRow<<1)+selCol==i) {
                Primitives.drawBox(startX+23,y+5-fieldHeight/2,fieldWidth,fieldHeight,highlightColor);
            }
            if(++i>=PlayerData.equipLabelFrames.length) {
                break;
            }
            // Right-column parts use anchor 24 (TOP|RIGHT) and 10 (VCENTER|RIGHT) so they align
            // against the right edge; the left parts use 6 (VCENTER|LEFT).
            ImageUtil.drawSprite(PlayerData.equipLabelFrames[i],uiImages[4],titleRects,startX+width,y,24,0);
            ImageUtil.drawSprite(0,uiImages[5],barRects,startX+width-23,y+5,10,0);
            drawItemIcon(PlayerData.equipment[i][0],startX+width-23-fieldWidth/2,y+5);
            if((selRow<<1)+selCol==i) {
                Primitives.drawBox(startX+width-23-fieldWidth,y+5-fieldHeight/2,fieldWidth,fieldHeight,highlightColor);
            }
            y+=equipRowHeight;
        }
        int heroFrameHeight=46;
        // The hero preview sits in the gap between the two slot columns: with 4 rows of 20 pixels,
        // the padding is (80-46)/2 = 17, giving a box 56 wide and 63 tall.
        int characterPadding=(equipRowHeight*(PlayerData.equipLabelFrames.length/2)-heroFrameHeight)/2;
        int characterX=startX+width/2;
        int characterY=y-characterPadding;
        int characterBoxWidth=22+characterPadding*2;
        int characterBoxHeight=heroFrameHeight+characterPadding;
        int characterBoxX=startX+width/2-characterBoxWidth/2;
        int characterBoxY=y-characterPadding-characterBoxHeight+(characterBoxHeight-heroFrameHeight)/2;
        Primitives.drawBox(characterBoxX,characterBoxY,characterBoxWidth,characterBoxHeight,0xbbbbbb);
        g.setColor(0x24201d);
        g.fillRect(characterBoxX,characterBoxY,characterBoxWidth,characterBoxHeight);
        UiAssets.drawFrame(characterX,characterY,0,1,GameCanvas.frameCounter%GameState.player.frameSet[5].length);
        // Centres the grid: with width 234 and 10 columns of 16, the grid starts 37 pixels further
        // right.
        startX+=(width-(PlayerData.inventory[0].length*fieldWidth))/2;
        startY=y;
        for(int i=0;i<PlayerData.inventory.length;i++) {
            for(int j=0;j<PlayerData.inventory[i].length;j++) {
                ImageUtil.drawSprite(1,uiImages[5],barRects,startX+j*fieldWidth,startY,20,0);
                drawItemIcon(PlayerData.inventory[i][j][0],startX+j*fieldWidth+fieldWidth/2,startY+fieldHeight/2);
                // items 1-8 and 500-507 stack, so their count is drawn
                if(PlayerData.inventory[i][j][0]>=1&&PlayerData.inventory[i][j][0]<=8||
                    PlayerData.inventory[i][j][0]>=500&&PlayerData.inventory[i][j][0]<=507) {
                    ImageUtil.drawNumber(digitImages,PlayerData.inventory[i][j][2],startX+j*fieldWidth+1+fieldWidth/2,startY+fieldHeight/2,20);
                }
            }
            startY+=fieldHeight;
        }
        // The inventory highlight starts counting rows after the equipment rows, so the first
        // inventory row is selRow equal to half the label count.
        if(selRow>=PlayerData.equipLabelFrames.length/2) {
            Primitives.drawBox(startX+fieldWidth*selCol,y+fieldHeight*(selRow-PlayerData.equipLabelFrames.length/2),fieldWidth,fieldHeight,highlightColor);
        }
        y=startY+spacing;
        if(infoText!=null) {
            // An empty selection uses grey text instead of the fixed outline colour.
            int color=highlightColor==0xe18a1d?0xbbbbbb:highlightColor;
            // Centres the label plus the info box as one unit between the margins.
            int startXLabel=leftMargin+(width-titleRects[titleIndex][2]-infoWidth-1)/2;
            ImageUtil.drawSprite(titleIndex,uiImages[4],titleRects,startXLabel,y,0,0);
            int startXInfo=startXLabel+(titleRects[titleIndex][2]+2);
            drawFrame(startXInfo,y,infoWidth,spacing);
            ImageUtil.drawText(infoText,startXInfo+infoWidth/2,y,color,1);
        }
    }

    /**
     * Property 2 is a 1-based icon number; 0 or less means the item has no icon, and numbers past
     * the 50 loaded icons are only reported.
     */
    public static void drawItemIcon(int itemId,int x,int y) {
        if(iconImages == null || itemId <= 0) {
            return;
        }
        int iconId = ItemUtil.getProperty(itemId, (byte)2);
        if(iconId > 0) {
            iconId--;
            if(iconId < iconImages.length) {
                if(iconImages[iconId] != null) {
                    Image tempIcon = iconImages[iconId];
                    // Anchor 3 (HCENTER|VCENTER) centres the icon on x, y, which the callers pass
                    // as the cell centre.
                    ImageUtil.drawRegion(GameCanvas.graphics, tempIcon, x, y, 0, 0, tempIcon.getWidth(), tempIcon.getHeight(), 3, 0);
                }
            } else {
                System.out.println(new StringBuffer().append("iconIndex error:").append(iconId).toString());
            }
        }
    }

    /**
     * Draws a 1-pixel light border by filling an enlarged rectangle, then the dark interior over
     * it.
     */
    public static void drawFrame(int x,int y,int width,int height) {
        Primitives.fillRect(x-1,y-1,width+2,height+2,0x9f9d9c);
        Primitives.fillRect(x,y,width,height,0x222222);
    }

    /**
     * Clears to black, then draws the header at y=14, the side pieces at both edges (the right one
     * anchored TOP|RIGHT) and the bottom strip at clipHeight-20.
     */
    public static void drawWindowBackground() {
        Graphics g=GameCanvas.graphics;
        if(uiImages == null) {
            return;
        }
        Primitives.fillRect(0,0,GameCanvas.clipWidth,GameCanvas.clipHeight,0);
        g.drawImage(uiImages[0], 0,14,0);
        g.drawImage(uiImages[1], 0,14+uiImages[0].getHeight(),0);
        g.drawImage(uiImages[1], GameCanvas.clipWidth,14+uiImages[0].getHeight(),24);
        g.drawImage(uiImages[2], 0,GameCanvas.clipHeight-20,0);
    }

    /**
     * Same as drawWindowBackground, but a uiImages[2] strip replaces the header image at y=14.
     */
    public static void drawPlainBackground() {
        Graphics g=GameCanvas.graphics;
        if(uiImages == null) {
            return;
        }
        Primitives.fillRect(0,0,GameCanvas.clipWidth,GameCanvas.clipHeight,0);
        g.drawImage(uiImages[1], 0,14+uiImages[0].getHeight(),0);
        g.drawImage(uiImages[1], GameCanvas.clipWidth,14+uiImages[0].getHeight(),24);
        g.drawImage(uiImages[2], 0,GameCanvas.clipHeight-20,0);
        g.drawImage(uiImages[2], 0,14, 0);
    }
}
