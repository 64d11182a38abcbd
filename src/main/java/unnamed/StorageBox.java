/*
 * Pickup actor that, when the player can interact with it, tries once per contact to give its item
 * to the player and shows a message with the result. Drawing shows the item icon relative to the
 * camera and stops once the pickup succeeds.
 */
package unnamed;

public final class StorageBox extends Actor {

    private int itemId = 0;
    private boolean messageShown = false;

    public StorageBox(final int itemId, final int x, final int y) {
        reset(itemId, x, y);
    }

    public final void reset(final int itemId, final int x, final int y) {
        active = true;
        messageShown = false;
        typeId = 100;
        this.itemId = itemId;
        this.x = x;
        this.y = y;
        width = 16;
        height = 16;
        probeX = width;
        probeY = height;
    }

    public final boolean update() {
        PlayerData player = GameState.player;
        if (player == null || player.isDead() || !player.active) {
            return true;
        }

        if (!player.canInteract(this)) {
            messageShown = false;
            return true;
        }
        // messageShown blocks a repeat on every later frame of the same contact; losing contact
        // clears it, so a full store is tried again on the next touch.
        if(messageShown)
        {
            return true;
        }

        messageShown = true;
        if (PlayerData.addItem(this.itemId)) {
            int amount = ItemUtil.getAmount(this.itemId);

            Message.show("get" + ItemUtil.getText(this.itemId, (byte) 1), amount);
            // Only a successful pickup deactivates the box, which also hides it in draw.
            active = false;

       } else {
            Message.show("储物箱已满");
        }
        return true;
    }

    public final void draw() {
        if (!active) {
            return;
        }

        int posX = x - TileMap.camX;
        int posY = y - TileMap.drawY;

        GameUi.drawItemIcon(itemId, posX, posY);
    }
}
