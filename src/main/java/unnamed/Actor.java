package unnamed;

/**
 * Base of every object on the map: position, body size, type, facing and animation, and the
 * movement helpers shared by the hero and the monsters.
 *
 * (x, y) is the anchor in map pixels: the feet of a character, the centre of a projectile or an
 * item. Directions are 0 up, 1 down, 2 left, 3 right. Actions follow the same layout for every
 * character: 0-3 idle, 4-7 walk, 8-11 hurt, 12-15 death, 16-19 attack, plus the direction.
 */
public abstract class Actor {
    /**
     * Unit steps indexed by direction. y grows downward, so up is -1.
     */
    static final int[] DX = {0, 0, -1, 1};
    static final int[] DY = {-1, 1, 0, 0};
    /** The way a detour turns back: up to left, down to right, left to down, right to up. */
    private static final byte[] TURN_BACK = {2, 3, 1, 0};

    public int x;
    public int y;
    public int width;
    public int height;
    public boolean active = true;
    public byte typeId;
    public byte direction = 1;
    public int action = 0;
    public int frame = 0;
    private int frameTick = 0;
    public short[][][] frameSet;
    public short[][] parts;
    /** Ticks per frame, by action; missing entries mean one tick. */
    public int[] frameTimes;
    public int variant;
    public int speed = 2;
    public int probeX;
    public int probeY;
    public int nextX;
    public int nextY;

    public abstract boolean update();

    public void draw() {
        if (frameSet != null) {
            UiAssets.drawParts(frameSet, parts, x - TileMap.camX, y - TileMap.drawY, action, frame);
        }
    }

    /**
     * The animation tick; it does not move the actor. Returns true on the tick that ends a cycle
     * of the current action.
     */
    public boolean animate() {
        // An action with no clip in the frame set never advances and never ends a cycle.
        if (frameSet == null || action >= frameSet.length) {
            return false;
        }
        // With frameTimes[4] = 3, each walk frame stays for three ticks. Actions past the table's
        // end, or with no table, use one tick.
        int ticks = frameTimes != null && action < frameTimes.length ? frameTimes[action] : 1;
        if (++frameTick < ticks) {
            return false;
        }
        frameTick = 0;
        // A 4-frame clip at 3 ticks per frame returns true once every 12 calls.
        if (++frame >= frameSet[action].length) {
            frame = 0;
            return true;
        }
        return false;
    }

    /** Starts action a facing its direction; the action already running is not restarted. */
    public void playAnimation(int a) {
        // The low two bits of an action are its direction, so 17 (attack) faces down.
        direction = (byte) (a & 3);
        // Asking again for the running action only turns the actor. The clip keeps its frame and
        // tick.
        if (a == action) {
            return;
        }
        action = a;
        frame = 0;
        frameTick = 0;
    }

    public boolean isDead() {
        return action >= 12 && action <= 15;
    }

    public boolean isHurt() {
        return action >= 8 && action <= 11;
    }

    public boolean isBusy() {
        return false;
    }

    /** Whether the body lies at least partly inside the view. */
    public boolean isInView() {
        return x + width > TileMap.camX && x - width < TileMap.camX + GameCanvas.clipWidth
                && y + height > TileMap.drawY && y - height < TileMap.drawY + GameCanvas.clipHeight;
    }

    /** Whether feet at (fx, fy) stand on walkable ground: the four corners of a flat foot box. */
    boolean canStand(int fx, int fy) {
        // For width 16, half is 7: corners at fx-7 and fx+7, from 8 pixels above the feet to 1
        // above. A half of at least 1 keeps the box at least 3 pixels wide.
        int half = Math.max(width / 2 - 1, 1);
        return TileMap.isFree(fx - half, fy - 8) && TileMap.isFree(fx + half, fy - 8)
                && TileMap.isFree(fx - half, fy - 1) && TileMap.isFree(fx + half, fy - 1);
    }

    /** One step of speed pixels ahead; returns true when the way is blocked and nothing moved. */
    public boolean stepForward() {
        if (!canMove(direction, speed)) {
            return true;
        }
        x += DX[direction] * speed;
        y += DY[direction] * speed;
        return false;
    }

    /** Whether moving dist pixels toward dir is free; nothing moves. */
    public boolean canMove(int dir, int dist) {
        return canStand(x + DX[dir] * dist, y + DY[dir] * dist);
    }

    /** Moves dist pixels against the facing, as a knock-back. */
    public void nudge(int dist) {
        x -= DX[direction] * dist;
        y -= DY[direction] * dist;
    }

    /** Faces the point: vertically, unless it lies further away horizontally. */
    public void lookAt(int tx, int ty) {
        // On equal distances the facing stays vertical.
        direction = (byte) (ty < y ? 0 : 1);
        if (Math.abs(tx - x) > Math.abs(ty - y)) {
            direction = (byte) (tx > x ? 3 : 2);
        }
    }

    public void faceTarget(Actor target) {
        if (target != null) {
            lookAt(target.x, target.y);
        }
    }

    /** The opposite direction: a step away from what the actor faces. */
    public int opposite(int dir) {
        // Up and down (0 and 1), and left and right (2 and 3), differ only in the lowest bit.
        return dir ^ 1;
    }

    /** Whether one step toward the point, in the direction lookAt would choose, is blocked. */
    public boolean isBlocked(int tx, int ty) {
        // Only the answer is wanted, so the facing is restored after lookAt.
        byte facing = direction;
        lookAt(tx, ty);
        int dir = direction;
        direction = facing;
        return !canMove(dir, speed);
    }

    /** During a detour: whether the way back toward the old heading is open one step ahead. */
    public boolean canTurnBack() {
        return canMove(TURN_BACK[direction], speed);
    }
}
