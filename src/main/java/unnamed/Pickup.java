/*
 * Animated actor with a fixed 24 by 80 size that loops action 0 and draws its name above itself.
 * The name is characterNames[typeId - 13], so typeId must be at least 13. The label is drawn in
 * style 4 when either Physics.activeTypes entry equals the type, and in style 2 otherwise.
 */
package unnamed;

public final class Pickup extends Actor {
    private static int[] frames = {3};

    protected Pickup(byte objectType, int spawnX, int spawnY) {
        super();
        this.typeId = objectType;
        this.x = spawnX;
        this.y = spawnY;
        this.width = 24;
        this.height = 80;
        this.frameTimes = frames;
        this.parts = UiAssets.tileSet;
        this.frameSet = UiAssets.getFrameSet(this.typeId);
        playAnimation(0);
    }

    /**
     * Only animates and always returns true; nothing here ever deactivates it.
     */
    public final boolean update() {
        animate();
        return true;
    }

    public final void draw() {
        super.draw();

        int style = 2;
        int labelColor = 16118000;
        // Only the style changes when this type matches one of the two active quest types.
        if (Physics.activeTypes[0] == this.typeId ||
                Physics.activeTypes[1] == this.typeId) {
            style = 4;
        }
        Primitives.drawText(GameData.characterNames[this.typeId - 13],
                this.x - TileMap.camX,
                this.y - TileMap.drawY - 53 - GameCanvas.fontHeight / 2,
                style, labelColor);
    }
}
