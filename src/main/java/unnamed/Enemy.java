/*
 * Enemy actor run by a five-state machine (idle, wander, chase, attack, dead) that update()
 * advances once per frame. Stats are looked up in GameData.monsterStats through the current map's
 * GameData.mapMonsters row. Types 24, 27, 28, 46 and 47 read entry 4 of that row, and types 19 to
 * 22 read entry typeId - 19. In update(), death and hurt handling come before the state logic,
 * which steers with the range tests and pursue(). tryHit and tryHitRoll take hits from outside
 * this class. takeDamage pays out gold, loot and experience and reports map progress. draw() adds
 * hurt, damage-number, label and stun overlays.
 */
package unnamed;

public class Enemy extends Actor {

    /**
     * Last damage taken through tryHit or tryHitRoll, after the minimum of 5 is applied; draw()
     * prints it while the enemy is hurt or dead.
     */
    private int hitDamage = 0;
    /**
     * Rolled effect for the current melee hit, or 0 when none was rolled; it is set just before
     * each checkHit call that passes this enemy.
     */
    public int hitEffect = 0;

    private byte state = 0;

    private static final byte STATE_IDLE = 0;
    private static final byte STATE_WANDER = 1;
    private static final byte STATE_CHASE = 2;
    private static final byte STATE_ATTACK = 3;
    private static final byte STATE_DEAD = 4;
    /**
     * Frames of stun set by tryHit and counted down once per update; while it is nonzero and the
     * enemy is not hurt, the state machine is skipped.
     */
    private int stunTimer = 0;
    /**
     * Each range test compares both axes against half of these values, so a range of 200 is a 200
     * by 200 box. Detect and attack boxes centre on the enemy, and wander and leash boxes centre
     * on the spawn point.
     */
    private short detectRange = 200;
    private short wanderRange = 150;
    private short leashRange = 200;
    private short attackRange = 30;
    private Actor target = null;
    /**
     * Static, so every ranged enemy shares this one count, and the every-second-shot rule
     * alternates across all their shots rather than per enemy.
     */
    private static int shotCounter = 0;
    private String label = null;
    private int hp = 0;
    public int damageReduction = 0;
    /**
     * Frame times by action: actions 0 to 3 get 3 and every later action gets 1.
     */
    private static int[] animFrames = {3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private int spawnX;
    private int spawnY;
    /**
     * Counts update frames spent detouring in pursue(); 0 means no detour, and once it passes
     * detourLimit (800) the enemy reverses.
     */
    private short detourTimer = 0;
    private short detourLimit = 800;

    /**
     * The spawn point is kept as the centre of the wander and leash boxes, and initType() then
     * sets size, ranges and stats for the type.
     */
    protected Enemy(byte objectType, int spawnX, int spawnY) {
        this.typeId = objectType;
        ImageUtil.log(new StringBuffer("enemy Type:").append(this.typeId).toString());
        this.x = spawnX;
        this.y = spawnY;
        this.spawnX = this.x;
        this.spawnY = this.y;
        initType();
    }

    private void setState(byte newState) {
        if (this.state < STATE_IDLE || this.state > STATE_DEAD) {
            return;
        }
        this.state = newState;
        // Every state change clears detourTimer, so pursue() starts each new state without a pending
        // detour.
        detourTimer = 0;
    }

    public void initType() {
        // Only types 19 to 22, 24, 27, 28, 46 and 47 go past this point; any other type keeps the
        // defaults and gets no frames, hp or target.
        if ((this.typeId < 19 || this.typeId > 22) && this.typeId != 27 && this.typeId != 28 && this.typeId != 24
                && this.typeId != 46 && this.typeId != 47) {
            return;
        }
        this.frameTimes = animFrames;
        this.parts = UiAssets.tileSet;
        this.frameSet = UiAssets.getFrameSet(this.typeId);
        this.state = STATE_IDLE;
        // Starts on a random idle action 0 to 3. Walking uses 4 + direction, being hurt 8 +
        // direction, dying 12 + direction and attacking 16 + direction.
        playAnimation(ImageUtil.nextInt(4));

        // Types 20, 22 and 27 are the ranged types (the same three appear in isInAttackRange and
        // in the firing branch). They get a wide detect box, a small wander and leash box and an
        // attack range of 250.
        switch (this.typeId) {
            case 19:
                this.variant = 2;
                this.width = 24;
                this.height = 38;
                break;
            case 20:
                this.variant = 2;
                this.detectRange = 350;
                this.wanderRange = 60;
                this.leashRange = 120;
                this.attackRange = 250;
                this.width = 24;
                this.height = 50;
                break;
            case 21:
                this.variant = 2;
                this.width = 20;
                this.height = 42;
                break;
            case 22:
                this.variant = 2;
                this.detectRange = 350;
                this.wanderRange = 60;
                this.leashRange = 120;
                this.attackRange = 250;
                this.width = 24;
                this.height = 50;
                break;
            case 24:
                this.variant = 4;
                this.width = 20;
                this.height = 42;
                this.label = GameData.characterNames[6];
                break;
            case 27:
                this.variant = 2;
                this.detectRange = 350;
                this.wanderRange = 60;
                this.leashRange = 120;
                this.attackRange = 250;
                this.width = 24;
                this.height = 50;
                break;
            case 28:
                this.variant = 4;
                this.width = 20;
                this.height = 42;
                this.label = GameData.characterNames[7];
                break;
            case 32:
                this.variant = 0;
                this.detectRange = 350;
                this.wanderRange = 60;
                this.leashRange = 120;
                this.attackRange = 250;
                this.width = 24;
                this.height = 50;
                break;
            case 46:
            case 47:
                this.variant = 4;
                this.width = 20;
                this.height = 42;
                break;
        }

        // These five types share entry 4 of the map's monster row. For the others, typeId 19 to 22
        // maps to entries 0 to 3. In a stats row, column 0 gives hp and column 2 gives
        // damageReduction.
        if (this.typeId == 47 || this.typeId == 46
                || this.typeId == 27 || this.typeId == 28
                || this.typeId == 24) {
            // Map monster entries are 1-based monster ids, so an entry of 0 would index
            // monsterStats at -1.
            this.hp = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][4] - 1][0];
            this.damageReduction = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][4] - 1][2];
        } else {
            this.hp = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][this.typeId - 19] - 1][0];
            this.damageReduction = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][this.typeId - 19] - 1][2];
        }
        this.target = GameState.player;
    }

    /**
     * Example with the default 200: the target counts as in range only if |dx| < 100 and |dy| <
     * 100; a distance of exactly 100 on either axis is out.
     */
    private boolean isTargetInRange() {
        if (!hasValidTarget()) return false;
        if (Math.abs(this.x - this.target.x) < this.detectRange / 2
                && Math.abs(this.y - this.target.y) < this.detectRange / 2) {
            return true;
        }
        return false;
    }

    private boolean isInAttackRange() {
        if (!hasValidTarget()) return false;
        // Ranged types need the target in a straight lane. That is either within width/2 across
        // and attackRange/2 along the vertical, or the reverse. For type 20 (width 24, range 250)
        // it means |dx| < 12 with |dy| < 125, or |dx| < 125 with |dy| < 12.
        if (this.typeId == 22 || this.typeId == 20 || this.typeId == 27) {
            if (((Math.abs(this.x - this.target.x) < this.width / 2)
                    && Math.abs(this.y - this.target.y) < this.attackRange / 2)
                    || (Math.abs(this.x - this.target.x) < this.attackRange / 2
                    && Math.abs(this.y - this.target.y) < this.width / 2)) {
                return true;
            }
            return false;
        }

        // Other types use a square box. With the default attackRange of 30, both |dx| and |dy|
        // must be under 15.
        if (Math.abs(this.x - this.target.x) < this.attackRange / 2
                && Math.abs(this.y - this.target.y) < this.attackRange / 2) {
            return true;
        }
        return false;
    }

    /**
     * The leash box centres on the spawn point, not the enemy. A chasing enemy keeps up the chase
     * while the target stays inside it, even after the target leaves the detect box.
     */
    private boolean isTargetNearSpawn() {
        if (!hasValidTarget()) return false;
        if (Math.abs(this.spawnX - this.target.x) < this.leashRange / 2
                && Math.abs(this.spawnY - this.target.y) < this.leashRange / 2) {
            return true;
        }
        return false;
    }

    private boolean hasValidTarget() {
        if (this.target == null || !this.target.active || this.target.isDead()) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only for an inactive enemy and true in every other case, including while the
     * death animation plays.
     */
    public boolean update() {
        if (!this.active) {
            return false;
        }

        // animate() returns whether the current animation finished; a dead enemy is deactivated only
        // after its death animation ends.
        boolean cycleEnded = animate();
        if (isDead()) {
            if (cycleEnded) {
                this.active = false;
            }
            return true;
        }

        // The stun is counted down before busy is worked out, so a stun of n blocks the state
        // machine for n - 1 frames after the hit frame.
        if (this.stunTimer > 0) {
            this.stunTimer--;
        }

        boolean busy;
        if (!isHurt()) {
            busy = this.stunTimer != 0;
        } else {

            // When the hurt animation ends, the enemy enters the attack state if the stun is over;
            // otherwise it shows the idle pose for its facing and waits for the stun to run out.
            if (cycleEnded) {
                if (this.stunTimer == 0) {
                    setState(STATE_ATTACK);
                    playAnimation(4 + this.direction);
                } else {
                    playAnimation(0 + this.direction);
                }
            } else {
                // While the hurt animation runs, the enemy faces the target and nudges by 1, but
                // only when canMove allows a step opposite its facing.
                faceTarget(this.target);
                if (canMove(opposite(this.direction), 1)) {
                    nudge(1);
                }
            }
            busy = true;
        }

        if (!busy) {
            switch (this.state) {
                case STATE_IDLE:
                    // Spotting the target comes before anything else. Otherwise, each time an idle
                    // cycle ends there is a 50% chance to start walking in a random direction 0 to
                    // 3.
                    if (isTargetInRange()) {
                        setState(STATE_CHASE);
                        lookAt(this.target.x, this.target.y);
                        playAnimation(4 + this.direction);
                    } else if (cycleEnded && ImageUtil.nextInt(100) < 50) {
                        setState(STATE_WANDER);
                        playAnimation(4 + ImageUtil.nextInt(4));
                    }
                    break;

                case STATE_WANDER:
                    if (isTargetInRange()) {
                        setState(STATE_CHASE);
                        lookAt(this.target.x, this.target.y);
                        playAnimation(4 + this.direction);
                        break;
                    }

                    // Wandering stays inside a box of wanderRange around spawn; once outside the
                    // box, the enemy heads back.
                    boolean isNearSpawn =
                            Math.abs(this.x - this.spawnX) < this.wanderRange / 2 &&
                                    Math.abs(this.y - this.spawnY) < this.wanderRange / 2;

                    if (!isNearSpawn) {
                        pursue(this.spawnX, this.spawnY);
                    } else {
                        // Inside the wander box it just keeps walking on its current facing;
                        // stepForward's result is ignored here.
                        stepForward();
                        // Each time a walk cycle ends inside the box there is a 20% chance to go
                        // idle.
                        if (cycleEnded && ImageUtil.nextInt(100) < 20) {
                            setState(STATE_IDLE);
                            playAnimation(ImageUtil.nextInt(4));
                        }
                    }
                    break;

                case STATE_CHASE:
                    // The enemy gives up the chase only when the target is outside the detect box
                    // and also outside the leash box around spawn. Otherwise it attacks when close
                    // enough or keeps pursuing.
                    if (isInAttackRange()) {
                        setState(STATE_ATTACK);
                        playAnimation(16 + this.direction);
                    } else if (!isTargetInRange() && !isTargetNearSpawn()) {
                        setState(STATE_WANDER);
                        playAnimation(4 + this.direction);
                    } else {
                        pursue(this.target.x, this.target.y);
                    }
                    break;

                case STATE_ATTACK:
                    if (isInAttackRange()) {
                        // turn toward the target; a change of facing restarts the attack animation
                        boolean turned = false;
                        Actor victim = this.target;
                        if (victim != null) {
                            byte oldDirection = this.direction;
                            int targetX = victim.x;
                            int targetY = victim.y;
                            // Facing rule: 0 means the target has the smaller y and 1 the larger
                            // y. If the x distance is bigger, that is replaced by 3 (larger x) or
                            // 2 (smaller x). Example: dx = +30, dy = -10 first gives 0, then 3.
                            if (targetY < this.y) {
                                this.direction = 0;
                            } else {
                                this.direction = 1;
                            }
                            if (Math.abs(targetX - this.x) > Math.abs(targetY - this.y)) {
                                if (targetX > this.x) {
                                    this.direction = 3;
                                } else {
                                    this.direction = 2;
                                }
                            }
                            turned = this.direction != oldDirection;
                        }
                        // A change of facing drops the state to chase and restarts the attack
                        // animation in the new direction. The checks below still run this frame.
                        if (turned) {
                            setState(STATE_CHASE);
                            playAnimation(16 + this.direction);
                        }
                        // Damage is dealt only while an attack action (16 to 23) is playing; a
                        // walk or idle action in this state does nothing.
                        if (this.action < 16 || this.action > 23) {
                            break;
                        }
                        if (this.typeId != 27 && this.typeId != 22 && this.typeId != 20) {
                            // melee: the hit box comes from the current animation frame
                            if (this.action <= this.frameSet.length) {
                                short[][] frameParts = this.frameSet[this.action];
                                if (this.frame < frameParts.length) {
                                    short[] part = frameParts[this.frame];
                                    short partIndex = part[0];
                                    short partImage = this.parts[partIndex][0];
                                    // Only parts whose image equals NO_PART act as hit boxes; their
                                    // size comes from columns 3 and 4.
                                    if (partImage == UiAssets.NO_PART) {
                                        short partWidth = this.parts[partIndex][3];
                                        short partHeight = this.parts[partIndex][4];
                                        // Part offsets are relative to the enemy's anchor, and
                                        // subtracting half the size centres the box on them.
                                        // Example: offset (10, -20) with a 16 by 12 part gives
                                        // hitX = x + 2 and hitY = y - 26.
                                        int hitX = this.x + part[1] - partWidth / 2;
                                        int hitY = this.y + part[2] - partHeight / 2;

                                        if (this.target != null) {
                                            short effect = 0;
                                            if (this.typeId != 47 && this.typeId != 46
                                                    && this.typeId != 28 && this.typeId != 24
                                                    && this.typeId != 27) {
                                                // Effect chance is (entry - 1) / 4 * 10 percent with
                                                // integer division. Entries 1 to 4 give 0%, 5 to 8
                                                // give 10% and 9 to 12 give 20%. The effect is read
                                                // at random from column 6 or 7 of the stats row.
                                                if (ImageUtil.nextInt(100) < (GameData.mapMonsters[GameState.currentMap][this.typeId - 19] - 1) / 4 * 10) {
                                                    effect = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][this.typeId - 19] - 1][6 + ImageUtil.nextInt(2)];
                                                }
                                            } else if (ImageUtil.nextInt(100) < 50) {
                                                effect = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][4] - 1][6 + ImageUtil.nextInt(2)];
                                            }
                                            this.hitEffect = effect;
                                            ((PlayerData) this.target).checkHit(hitX, hitY, partWidth, partHeight, this);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        // ranged: fire on frame 5 of every second shot
                        if (this.frame == 5) {
                            // The counter goes up on every frame-5 tick, but a projectile spawns
                            // only on even counts.
                            shotCounter++;
                            short effect = 0;
                            if (shotCounter % 2 == 0) {
                                if (this.typeId == 27) {
                                    if (ImageUtil.nextInt(100) < 50) {
                                        effect = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][4] - 1][6 + ImageUtil.nextInt(2)];
                                    }
                                    // The projectile's start point depends on facing. For 0 it is
                                    // a full height above the anchor, for 1 it is 4 right and 1
                                    // below, and for 2 and 3 it is a quarter width to that side
                                    // and 32 up. Column 1 of the stats row is passed along with
                                    // the projectile type (29 here, 39 for the other ranged
                                    // types).
                                    switch (this.direction) {
                                        case 0:
                                            EffectManager.spawn(this.direction, this.x, this.y - this.height,
                                                    GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][4] - 1][1], (byte) 29, effect);
                                            break;
                                        case 1:
                                            EffectManager.spawn(this.direction, this.x + 4, this.y + 1,
                                                    GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][4] - 1][1], (byte) 29, effect);
                                            break;
                                        case 2:
                                            EffectManager.spawn(this.direction, this.x - this.width / 4, this.y - 32,
                                                    GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][4] - 1][1], (byte) 29, effect);
                                            break;
                                        case 3:
                                            EffectManager.spawn(this.direction, this.x + this.width / 4, this.y - 32,
                                                    GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][4] - 1][1], (byte) 29, effect);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    if (ImageUtil.nextInt(100) < (GameData.mapMonsters[GameState.currentMap][this.typeId - 19] - 1) / 4 * 10) {
                                        effect = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][this.typeId - 19] - 1][6 + ImageUtil.nextInt(2)];
                                    }
                                    switch (this.direction) {
                                        case 0:
                                            EffectManager.spawn(this.direction, this.x, this.y - this.height,
                                                    GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][this.typeId - 19] - 1][1], (byte) 39, effect);
                                            break;
                                        case 1:
                                            EffectManager.spawn(this.direction, this.x + 4, this.y + 1,
                                                    GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][this.typeId - 19] - 1][1], (byte) 39, effect);
                                            break;
                                        case 2:
                                            EffectManager.spawn(this.direction, this.x - this.width / 4, this.y - 32,
                                                    GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][this.typeId - 19] - 1][1], (byte) 39, effect);
                                            break;
                                        case 3:
                                            EffectManager.spawn(this.direction, this.x + this.width / 4, this.y - 32,
                                                    GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][this.typeId - 19] - 1][1], (byte) 39, effect);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    } else if (isTargetInRange()) {
                        setState(STATE_CHASE);
                        playAnimation(4 + this.direction);
                    } else if (!isTargetNearSpawn()) {
                        setState(STATE_WANDER);
                        playAnimation(4 + this.direction);
                    }
                    break;
            }

        }

        return true;
    }

    private boolean isDetouring() {
        if (this.detourTimer != 0) {
            return true;
        }
        return false;
    }

    /**
     * Re-aims at the goal only when isBlocked reports a clear way and no detour is running;
     * otherwise it keeps its current heading and walk animation.
     */
    private void pursue(int targetX, int targetY) {
        if (!isBlocked(targetX, targetY) && !isDetouring()) {
            lookAt(targetX, targetY);
            playAnimation(4 + this.direction);
        }

        boolean blockedAhead = stepForward();
        // A blocked step starts a detour with a turn; detourTimer counts the time spent detouring.
        if (blockedAhead) {
            this.detourTimer++;
            // A blocked step turns a quarter: 0 to 3, 1 to 2, 2 to 0, 3 to 1. Each such frame also
            // extends the detour count.
            switch (this.direction) {
                case 0:
                    this.direction = 3;
                    break;
                case 1:
                    this.direction = 2;
                    break;
                case 2:
                    this.direction = 0;
                    break;
                case 3:
                    this.direction = 1;
                    break;
            }

            playAnimation(4 + this.direction);
            return;
        }

        if (isDetouring()) {
            this.detourTimer++;

            // When canTurnBack allows it, the enemy turns the opposite way to the blocked turn (0
            // to 2, 1 to 3, 2 to 1, 3 to 0), back toward its old line, and ends the detour.
            if (canTurnBack()) {
                this.detourTimer = 0;
                switch (this.direction) {
                    case 0:
                        this.direction = 2;
                        break;
                    case 1:
                        this.direction = 3;
                        break;
                    case 2:
                        this.direction = 1;
                        break;
                    case 3:
                        this.direction = 0;
                        break;
                    default:
                        break;
                }

                playAnimation(4 + this.direction);
                return;
            }

            // After detourLimit frames of detour without success, the enemy reverses and resets the
            // timer.
            if (this.detourTimer > this.detourLimit) {
                this.detourTimer = 0;

                // This is a full reversal (0 and 1 swap, 2 and 3 swap). The timer is reset, so the
                // next blocked step starts a fresh detour.
                switch (this.direction) {
                    case 0:
                        this.direction = 1;
                        break;
                    case 1:
                        this.direction = 0;
                        break;
                    case 2:
                        this.direction = 3;
                        break;
                    case 3:
                        this.direction = 2;
                        break;
                    default:
                        break;
                }

                playAnimation(4 + this.direction);
            }
        }

    }

    /**
     * An enemy that is mid hurt animation cannot be hit, so each hurt animation doubles as a short
     * invulnerability window.
     */
    private boolean canBeHit() {
        if (!this.active || isHurt() || this.hp <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Damage under 5 is raised to 5, and hitDamage is stored even if the boxes then miss. The
     * enemy's box has its bottom centre at the anchor. Example: width 24 and height 50 at (100,
     * 200) give the box (88, 150, 24, 50). Only a hit that leaves it alive plays the hurt
     * animation and sets the stun. Returns true on any overlap, fatal or not.
     */
    public final boolean tryHit(int hitX, int hitY, int hitW, int hitH, int damage, int stunTime) {
        boolean hit = false;
        if (!canBeHit()) {
            return false;
        } else {
            if (damage < 5) {
                damage = 5;
            }

            this.hitDamage = damage;
            if (ImageUtil.overlaps(this.x - this.width / 2, this.y - this.height, this.width, this.height, hitX, hitY, hitW, hitH)) {
                if (!takeDamage(damage)) {
                    setState(STATE_ATTACK);
                    playAnimation(8 + this.direction);
                    this.stunTimer = stunTime;
                }

                hit = true;
            }

            return hit;
        }
    }

    /**
     * Same as tryHit but with no stun and a hit roll against column 3 of the stats row. Example:
     * points[2] = 5 and defence 30 give a threshold of 75, so any roll above 75 misses. A miss
     * returns false even though the boxes overlap.
     */
    public final boolean tryHitRoll(int hitX, int hitY, int hitW, int hitH, int damage) {
        boolean hit = false;
        if (!canBeHit()) {
            return false;
        }

        if (damage < 5) {
            damage = 5;
        }

        this.hitDamage = damage;
        if (ImageUtil.overlaps(this.x - this.width / 2, this.y - this.height, this.width, this.height, hitX, hitY, hitW, hitH)) {
            int monsterTypeIndex = this.typeId - 19;
            if (this.typeId == 47 || this.typeId == 46
                    || this.typeId == 28 || this.typeId == 27
                    || this.typeId == 24) {
                monsterTypeIndex = 4;
            }

            short defenceValue = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][monsterTypeIndex] - 1][3];
            if (ImageUtil.nextInt(100) > 100 + PlayerData.points[2] - defenceValue) {
                return false;
            }

            if (!takeDamage(damage)) {
                setState(STATE_ATTACK);
                playAnimation(8 + this.direction);
            }

            hit = true;
        }

        return hit;
    }

    /**
     * Returns true when this hit kills the enemy. Gold from column 5 is added to stats[8] and
     * shown in a message box.
     */
    private boolean takeDamage(int damage) {
        this.hp -= damage;
        if (this.hp <= 0) {
            this.hp = 0;
            setState(STATE_DEAD);
            playAnimation(12 + this.direction);

            int monsterTypeIndex = this.typeId - 19;
            if (this.typeId == 47 || this.typeId == 46
                    || this.typeId == 28 || this.typeId == 27
                    || this.typeId == 24) {
                monsterTypeIndex = 4;
            }

            short goldReward = GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][monsterTypeIndex] - 1][5];
            PlayerData.stats[8] += goldReward;
            MessageBox.show(new StringBuffer("get").append(goldReward).append(" G").toString());

            // A loot entry is drawn from the first 40 slots of the map's table, and values 5 to 9
            // are shifted down by one.
            int drop = GameData.lootTables[GameState.currentMap][ImageUtil.nextInt(40)];
            if (drop >= 5 && drop <= 9) {
                drop--;
            }

            // The drop survives only if the roll is under lootChance + stats[0] / 4 +
            // bonusStats[4]. Example: 20 + 40 / 4 + 5 gives 35. Only values above 0 spawn an item,
            // so 0 and -1 drop nothing.
            if (ImageUtil.nextInt(100) >= GameData.lootChances[GameState.currentMap] + PlayerData.stats[0] / 4 + PlayerData.bonusStats[4]) {
                drop = -1;
            }

            if (drop > 0) {
                EffectManager.spawn(drop, this.x, this.y);
            }

            // Experience is column 4 of the stats row times expMultiplier.
            PlayerData.addExp(PlayerData.expMultiplier * GameData.monsterStats[GameData.mapMonsters[GameState.currentMap][monsterTypeIndex] - 1][4]);
            int aliveCount;
            // On maps 2 and 36, progress is reported only after the last living enemy dies. This
            // enemy's hp is already 0, so it is not counted. These maps never report the per-type
            // progress at the end.
            if (GameState.currentMap == 2) {
                aliveCount = 0;

                for (int index = 0; index < GameState.objects.size; index++) {
                    Actor obj = (Actor) GameState.objects.get(index);
                    if (obj instanceof Enemy && ((Enemy) obj).hp > 0) {
                        aliveCount++;
                    }
                }

                if (aliveCount == 0) {
                    Physics.progress((short) 21);
                }
                return true;
            }

            if (GameState.currentMap == 36) {
                aliveCount = 0;

                for (int index = 0; index < GameState.objects.size; index++) {
                    Actor obj = (Actor) GameState.objects.get(index);
                    if (obj instanceof Enemy && ((Enemy) obj).hp > 0) {
                        aliveCount++;
                    }
                }

                if (aliveCount == 0) {
                    Physics.progress((short) 100);
                }
                return true;
            }

            // On map 28, only types 46 and 47 count. Once none of them is alive, progress 23 is
            // reported and every StaticSprite of type 23 is deactivated.
            if (GameState.currentMap == 28) {
                aliveCount = 0;

                for (int index = 0; index < GameState.objects.size; index++) {
                    Actor obj = (Actor) GameState.objects.get(index);
                    if (obj instanceof Enemy
                            && ((Enemy) obj).hp > 0
                            && (((Enemy) obj).typeId == 46 || ((Enemy) obj).typeId == 47)) {
                        aliveCount++;
                    }
                }

                if (aliveCount == 0) {
                    Physics.progress((short) 23);
                    for (int i = 0; i < GameState.objects.size; i++) {
                        Actor obj = (Actor) GameState.objects.get(i);
                        if (obj instanceof StaticSprite && ((StaticSprite) obj).typeId == 23) {
                            obj.active = false;
                        }
                    }
                }
                return true;
            }

            // On every other map, each kill reports progress with this enemy's own type.
            Physics.progress(this.typeId);
            return true;
        }
        return false;
    }

    public final void draw() {
        if (!this.active) {
            return;
        }
        super.draw();

        // The hurt overlay uses frame set 12 in variant 0 or 1, chosen by whether direction is
        // even. It moves on one overlay frame for every two animation frames and wraps at that
        // variant's length.
        if (isHurt()) {
            UiAssets.drawFrame(
                    this.x - TileMap.camX,
                    this.y - this.height / 2 - TileMap.drawY,
                    12,
                    this.direction % 2 == 0 ? 0 : 1,
                    this.frame / 2 %
                            UiAssets.frameSets[12][this.direction % 2 == 0 ? 0 : 1].length
            );
        }

        if (isDead() && this.frame == 0) {
            UiAssets.drawFrame(
                    this.x - TileMap.camX,
                    this.y - this.height / 2 - TileMap.drawY,
                    12,
                    this.direction % 2 == 0 ? 0 : 1,
                    this.frame / 2 %
                            UiAssets.frameSets[12][this.direction % 2 == 0 ? 0 : 1].length
            );
        }

        // The number starts a quarter height above the head and rises 2 pixels per animation
        // frame.
        if (isHurt() || isDead()) {
            // Damage above a threshold tied to attack and damage reduction uses the alternate glyph
            // set; with attack 55 and damage reduction 0 the threshold is 450.
            if (this.hitDamage > PlayerData.points[0] * (450 - this.damageReduction) / 55) {
                ImageUtil.drawNumber(UiAssets.fontLetters, this.hitDamage, this.x - TileMap.camX,
                        this.y - TileMap.drawY - this.height - this.height / 4 - (this.frame << 1), 17);
            } else {
                ImageUtil.drawNumber(UiAssets.fontDigits, this.hitDamage, this.x - TileMap.camX,
                        this.y - TileMap.drawY - this.height - this.height / 4 - (this.frame << 1), 17);
            }
        }

        // The label is drawn 70 pixels above the anchor; only types 24 and 28 are given one.
        if (this.label != null) {
            Primitives.drawText(this.label, this.x - TileMap.camX,
                    this.y - TileMap.drawY - 70 - GameCanvas.fontHeight / 2, 2, 16118000);
        }

        // The stun overlay (frame set 45) picks its frame from stunTimer, so it cycles as the stun
        // counts down.
        if (this.stunTimer > 0 && !isDead()) {
            UiAssets.drawFrame(
                    this.x - TileMap.camX,
                    this.y - this.height - TileMap.drawY,
                    45,
                    0,
                    this.stunTimer %
                            UiAssets.frameSets[45][0].length
            );
        }
    }

}
