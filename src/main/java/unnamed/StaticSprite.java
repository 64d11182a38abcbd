/*
 * Actor that never moves, with a 20x20 box, drawn from the shared UI tile set with the frame set
 * picked by its type id; update always returns true and changes nothing.
 */
package unnamed;

public final class StaticSprite extends Actor {

    protected StaticSprite(byte type, final int x, final int y) {
        this.typeId = type;
        this.x = x;
        this.y = y;
        width = 20;
        height = 20;
        parts = UiAssets.tileSet;
        frameSet = UiAssets.getFrameSet(this.typeId);
        playAnimation(0);

        // Type 23 sits 30 pixels lower and, once inactive, is not drawn.
        if (this.typeId == 23) {
            this.y += 30;
        }
    }

    public final boolean update() {
        return true;
    }

    public final void draw() {
        if (!active && this.typeId == 23) {
            return;
        }
        super.draw();
    }
}
