/*
 * Moving enemy that travels at a fixed speed in one of four directions and turns inactive when it
 * meets a wall, leaves the view, or lands a hit. spawn sets its position, damage, hit effect and a
 * box whose shape follows the direction. update animates, moves through moveAndCollide, then for
 * some type ids tests the player and for others the first matching active enemy in
 * GameState.enemies. The constructor leaves it inactive at the origin until spawn runs.
 */
package unnamed;

public final class Wanderer extends Enemy {

    /**
     * Raw damage set by spawn: the player receives it unchanged, while enemies receive it scaled
     * by their damage reduction.
     */
    private int damage = 0;

    public Wanderer(byte dir, final int x, final int y, byte type) {
        super(type, 0, 0);
        // Starts facing direction 0, with action copying it so the first animation matches; spawn
        // later sets the real direction and box.
        direction = 0;
        action = direction;
        this.x = 0;
        this.y = 0;

        speed = 8;
        initType();
        active = false;
    }

    public final void initType() {
        // Parts and frame set are filled only while null, so a reused object keeps the ones it
        // already has.
        if (parts == null) {
            parts = UiAssets.tileSet;
        }

        if (frameSet == null) {
            frameSet = UiAssets.getFrameSet(typeId);
        }
        playAnimation(action);
    }

    /**
     * The low two bits of dir pick the direction: 0 is up, 1 is down, 2 is left, 3 is right.
     * Horizontal movers get a wide, flat 19x9 box. Vertical movers get a 9x19 box.
     */
    public final void spawn(final byte dir, final int x, final int y, final int damage, final int effect) {
        active = true;
        this.x = x;
        this.y = y;
        this.damage = damage;
        this.hitEffect = effect;

        // For dir 0 to 3 this is dir itself, and 6 gives 2; a negative dir gives a negative
        // result, for which moveAndCollide matches no case and moves nothing.
        direction = (byte) (dir % 4);

        if (direction != 0 && direction != 1) {
            width = 19;
            height = 9;
            probeX = width;
            probeY = height;

        } else {
            width = 9;
            height = 19;
            probeX = width;
            probeY = height;
        }
        playAnimation(direction);

    }

    /**
     * Moves one speed step along the direction and tests three points on the leading side: centre
     * and both edges, each a probe distance from the centre. On any blocked point it calls
     * Physics.resolveCollision and snaps to a 16-pixel tile boundary, as the ~0xf masks and the 16
     * show, then returns true.
     */
    protected final boolean moveAndCollide() {
        nextY = y;
        nextX = x;

        boolean collided = false;
        switch (direction) {

            case 0: {
                nextY -= speed;
                if (TileMap.isFree(nextX, nextY - probeY) && TileMap.isFree(nextX - probeX, nextY - probeY) && TileMap.isFree(nextX + probeX, nextY - probeY)) {
                    break;
                }
                Physics.resolveCollision(this, nextX, nextY);
                // Places the leading edge one pixel past the end of the blocking tile.
                nextY = (((nextY - probeY) & ~0xf) + 16) + probeY;
                collided = true;
                break;
            }
            case 1: {
                nextY += speed;
                if (TileMap.isFree(nextX, (nextY + probeY)) && TileMap.isFree(nextX - probeX, nextY + probeY) && TileMap.isFree(nextX + probeX, nextY + probeY)) {
                    break;
                }
                Physics.resolveCollision(this, nextX, nextY);
                // Places the leading edge one pixel before the start of the blocking tile. For
                // example, with nextY + probeY = 70, this gives 64 - probeY - 1.
                nextY = (((nextY + probeY) & ~0xf) - probeY) - 1;
                collided = true;
                break;
            }
            case 2: {
                nextX -= speed;
                if (TileMap.isFree(nextX - probeX, nextY) && TileMap.isFree(nextX - probeX, nextY + probeY) && TileMap.isFree(nextX - probeX, nextY - probeY)) {
                    break;
                }
                Physics.resolveCollision(this, nextX, nextY);
                // Mirror of case 0 on the x axis: with nextX - probeX = 37, the edge moves to 32 +
                // 16 = 48.
                nextX = (((nextX - probeX) & ~0xf) + 16) + probeX;
                collided = true;
                break;
            }
            case 3: {
                nextX += speed;

                if (TileMap.isFree(nextX + probeX, nextY) && TileMap.isFree(nextX + probeX, nextY - probeY) && TileMap.isFree(nextX + probeX, nextY + probeY)) {
                    break;
                }
                Physics.resolveCollision(this, nextX, nextY);
                // Mirror of case 1: with nextX + probeX = 90, nextX becomes 80 - probeX - 1.
                nextX = (((nextX + probeX) & ~0xf) - probeX) - 1;

                collided = true;
                break;
            }
        }
        // The position is written even after a collision, so the object rests at the snapped spot
        // when update turns it inactive.
        y = nextY;
        x = nextX;

        return collided;
    }

    public final boolean update() {
        animate();
        // A wall ends it before any damage check, so a step that reaches both a wall and a target
        // does no damage.
        if (moveAndCollide()) {
            active = false;
            return active;
        }

        if (!isInView()) {
            active = false;
            return active;
        }

        PlayerData player;

        // Only types 39 and 29 can hurt the player, with a box centred on (x, y) using the full
        // width and height.
        if (typeId == 39 || typeId == 29) {
            player = (PlayerData) GameState.player;
            if (player != null) {
                if (player.touchedBy(x - width / 2, y - height / 2, width, height, damage, this)) {
                    active = false;
                }
            }
        }

        ObjectList actors;
        if ((actors = GameState.enemies) == null) {
            return active;
        }
        // Only types 6, 3 and 1 go on to hit enemies; every other type stops here.
        if ((typeId != 6) && (typeId != 3) && (typeId != 1)) {
            return active;
        }

        for (int i = 0; i < actors.size; i++) {
            Actor element = (Actor) actors.get(i);
            if (element.active) {
                // Targets are active enemies of type 19 to 22, 24, 27, 28, 46 or 47.
                if (((element.typeId < 19 || element.typeId > 22)
                        && element.typeId != 28
                        && element.typeId != 24
                        && element.typeId != 27
                        && element.typeId != 46
                        && element.typeId != 47)) {
                    continue;
                }
                Enemy e = (Enemy) element;

                // Damage shrinks as the target's damage reduction grows, with a small random jitter
                // of a few points. For example, damage 1000 against damage reduction 50 gives about
                // 1000*400/10000 = 40.
                int hurtByMe = damage * (450 - e.damageReduction + ImageUtil.nextInt(4) - 2) / 10000;
                // The first target that accepts the hit ends the object, so one shot damages at
                // most one enemy.
                if (e.tryHit(x - width / 2, y - height / 2, width, height, hurtByMe, 0)) {
                    active = false;
                    break;
                }
            }

        }
        return active;
    }
}
