package unnamed;

/**
 * Spawns what fights leave on the map: projectiles and loot.
 */
public final class EffectManager {

    /**
     * Fires a projectile of the given type from (x, y) toward dir. A spent projectile of the same
     * type is reused before a new one is made.
     */
    public static void spawn(byte dir, int x, int y, int damage, byte type, int effect) {
        Wanderer shot = null;
        // The search stops at the first spent shot of this type. The list grows only when none is
        // free.
        for (int i = 0; i < GameState.projectiles.size && shot == null; i++) {
            Wanderer w = (Wanderer) GameState.projectiles.get(i);
            if (!w.active && w.typeId == type) {
                shot = w;
            }
        }
        if (shot == null) {
            shot = new Wanderer(dir, x, y, type);
            GameState.add(GameState.projectiles, shot);
        }
        // A new shot goes through the same spawn call as a reused one, so both start with these
        // values.
        shot.spawn(dir, x, y, damage, effect);
    }

    /** Drops item on the ground at (x, y). */
    public static void spawn(int item, int x, int y) {
        GameState.dropItem(item, x, y);
    }
}
