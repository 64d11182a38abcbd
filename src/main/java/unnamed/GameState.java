package unnamed;

/**
 * The world of the current map: the object lists, the map-load request and its progress, and the
 * flags of the game screen.
 */
public final class GameState {
    /** The hero: one object for the whole session, created with the first map. */
    public static PlayerData player = null;
    /** Updated every frame, even while an event holds the world: the hero. */
    public static ObjectList actors = new ObjectList(4);
    /** Characters, scenery and ground items. */
    public static ObjectList npcs = new ObjectList(100);
    public static ObjectList enemies = new ObjectList(100);
    public static ObjectList projectiles = new ObjectList(40);
    /** Every object of the map but the hero. */
    public static ObjectList objects = new ObjectList(240);
    /** What is drawn this frame, and the order to draw it in: {index, y}. */
    public static ObjectList sortedObjects = new ObjectList(200);
    /**
     * Same capacity as sortedObjects: one {index, y} row per object drawn.
     */
    public static int[][] drawOrder = new int[200][2];

    public static int currentMap = 0;
    /** {map, col, row} while a map is loading; null once it has loaded. */
    public static short[] pendingMapData = null;
    public static int loadStep = 0;
    public static int loadTotal = 30;
    /** The in-game menu is open. */
    public static boolean menuOpen = false;
    /** The ending has scrolled out; the next key returns to the title. */
    public static boolean pendingMenu = false;

    /** Objects further than this outside the view are not drawn. */
    private static final int VIEW_MARGIN = 48;
    private static int viewX;
    private static int viewY;

    /** Starts loading map data[0] with the hero on tile (data[1], data[2]). */
    public static void enterMap(short[] data) {
        // loadStep restarts at 0, so a new request starts from the first step even if another load
        // was running.
        pendingMapData = data;
        loadStep = 0;
    }

    public static void unloadMap() {
        actors.clear();
        npcs.clear();
        enemies.clear();
        projectiles.clear();
        objects.clear();
        sortedObjects.clear();
        // Until a map is loaded again, mapLayers is null, and loadObjects cannot run.
        TileMap.mapLayers = null;
        MessageBox.clear();
    }

    /** Leaves the world for the title menu. */
    public static void clearMap() {
        unloadMap();
        pendingMapData = null;
        loadStep = 0;
        menuOpen = false;
        pendingMenu = false;
    }

    /** The hero and the objects the map file places: characters, monsters and scenery. */
    public static void loadObjects() {
        // The hero outlives map changes. Only his sprite data is attached again on each load.
        if (player == null) {
            player = new PlayerData();
        }
        player.frameSet = UiAssets.getFrameSet(0);
        player.parts = UiAssets.tileSet;
        // unloadMap emptied actors, so the hero is added on every load. He never goes into
        // objects.
        actors.add(player);
        short[][][] cells = TileMap.mapLayers;
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                // Layer values are 0-255. The byte cast turns 128 and above negative, and those
                // fall through to StaticSprite.
                byte type = (byte) cells[row][col][TileMap.OBJECT];
                // Tiles are 16 pixels. The anchor is the column's centre and the row's bottom
                // pixel: col 3, row 2 gives (56, 47).
                int x = (col << 4) + 8;
                int y = (row << 4) + 15;
                if (type == 0) {
                    continue;
                } else if (type >= 13 && type <= 18) {
                    add(npcs, new Pickup(type, x, y));
                } else if (type >= 19 && type <= 22 || type == 24 || type == 27 || type == 28 || type == 46 || type == 47) {
                    add(enemies, new Enemy(type, x, y));
                } else {
                    add(npcs, new StaticSprite(type, x, y));
                }
            }
        }
        refreshView();
    }

    static void add(ObjectList list, Actor actor) {
        // Every object goes both to its own list and to objects. Lists cleared together stay
        // consistent only if adds go to both.
        list.add(actor);
        objects.add(actor);
    }

    /** Puts item id on the ground at map pixel (x, y), reusing a picked-up one when there is one. */
    public static void dropItem(int id, int x, int y) {
        for (int i = 0; i < npcs.size; i++) {
            Object obj = npcs.get(i);
            // Only a StorageBox already picked up (inactive) is reused. Other items on the ground
            // stay.
            if (obj instanceof StorageBox && !((StorageBox) obj).active) {
                ((StorageBox) obj).reset(id, x, y);
                return;
            }
        }
        add(npcs, new StorageBox(id, x, y));
    }

    /** Gives the hero item id, or drops it at his feet when the bag is full, then sets the soft keys. */
    public static void giveItem(int id, int left, int right) {
        // With a full bag the item lands at the hero's feet and no message is shown.
        if (PlayerData.addItem(id)) {
            Message.show("get" + ItemUtil.getText(id, (byte) 1));
        } else {
            dropItem(id, player.x, player.y);
        }
        // The soft keys are set in both cases.
        GameCanvas.setCommands(left, right);
    }

    /** Follows the camera: the view that decides what is drawn. */
    public static void refreshView() {
        viewX = TileMap.camX;
        viewY = TileMap.camY;
    }

    /** Collects the hero and the live objects near the view for this frame's drawing. */
    public static void sortObjects() {
        sortedObjects.clear();
        // The hero is always drawn, wherever he stands.
        sortedObjects.add(player);
        collect(npcs);
        collect(enemies);
        collect(projectiles);
    }

    private static void collect(ObjectList list) {
        for (int i = 0; i < list.size; i++) {
            Actor actor = (Actor) list.get(i);
            // The anchor is at the feet and bodies reach upward, so the margin below the view is
            // doubled. With viewY 0 and clipHeight 320, objects with y from -47 to 415 are kept.
            if (actor.active && actor.x > viewX - VIEW_MARGIN && actor.x < viewX + GameCanvas.clipWidth + VIEW_MARGIN
                    && actor.y > viewY - VIEW_MARGIN && actor.y < viewY + GameCanvas.clipHeight + 2 * VIEW_MARGIN) {
                sortedObjects.add(actor);
            }
        }
    }
}
