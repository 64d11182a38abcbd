package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tasks, events and teleport points: the state that talking, killing and picking things up
 * changes, and that is saved after the hero's record.
 *
 * A task's stage is -1 until it is accepted; its last stage (the last line of its
 * GameData.taskDescriptions row) means done. Tasks 0-5 are main tasks, 6-9 extension tasks.
 */
public final class Physics implements Loadable, SaveData {
    /**
     * One stage per task, indexed by task number; -1 means not accepted.
     */
    public static int[] taskStages = new int[10];
    /** NPC types that the current main and extension task wait on, or -1. */
    public static int[] activeTypes = {-1, -1};
    /** Teleport points on each map. */
    public static short[] teleportPoints = new short[37];
    /** The teleport list {map, state}: state 2 reached, 1 not reached yet. */
    public static byte[][] locations = new byte[0][];

    /**
     * An event is kind * 1000 + id, with kind 1 talk, 2 kill or clear, 3 item. Dividing by 1000
     * gives the kind, so ids must stay below 1000.
     */
    private static final int TALK = 1000;
    private static final int KILL = 2000;
    private static final int ITEM = 3000;
    /** Who gives each task. */
    private static final byte[] GIVER = {13, 13, 13, 13, 13, 13, 17, 18, 17, 18};
    /** The task that must be done before each task is offered, or -1. */
    private static final byte[] NEEDS = {-1, 0, 1, 2, 3, 4, -1, -1, 6, 7};
    /** Per task and stage: the event that ends the stage (talk to an NPC type, a kill or clear id, an item). */
    private static final short[][] STEPS = {{KILL + 21, TALK + 13}, {ITEM + 600, TALK + 13},
        {ITEM + 601, TALK + 13}, {KILL + 24, TALK + 13}, {KILL + 27, TALK + 13}, {KILL + 23, TALK + 13},
        {ITEM + 602, TALK + 17}, {TALK + 15, TALK + 18, ITEM + 604, TALK + 18}, {KILL + 100, TALK + 17},
        {KILL + 28, TALK + 18}};
    /** Per task and stage: the map where the work is. */
    private static final byte[][] WHERE = {{2, 0}, {4, 0}, {8, 0}, {14, 0}, {22, 0}, {28, 0}, {29, 0},
        {0, 0, 6, 0}, {36, 0}, {24, 0}};
    /**
     * Tasks 0-5 fill slot 0 (main), and tasks 6 and up fill slot 1 (extension).
     */
    private static final int LAST_MAIN_TASK = 5;
    /**
     * Maps that hold a teleport point.
     */
    private static final byte[] TELEPORTS = {0, 7, 15, 23, 34};
    private static final String[] GREETINGS = {"Rest well, traveller. The roads are not safe.",
        "Potions and gear, have a look!", "I sell arms, and refine them with stones.",
        "I can send you to every stone you have touched.", "The fields were quiet once.", "Stay sharp out there."};
    /** The screen each NPC type opens after talking: merchant, blacksmith, teleporter. */
    private static final byte[] SERVICES = {-1, 3, 5, 17, -1, -1};

    private static boolean[] reached = new boolean[37];
    private static int pendingScreen = -1;

    static {
        // Only these maps get a teleport point. Entering any other map never marks it reached.
        for (int i = 0; i < TELEPORTS.length; i++) {
            teleportPoints[TELEPORTS[i]] = 1;
        }
        // newGame gives every task -1 before any reader can look at the stages.
        newGame();
    }

    public Physics() {
    }

    private static void newGame() {
        for (int i = 0; i < taskStages.length; i++) {
            taskStages[i] = -1;
        }
        // One reached flag per map, matching teleportPoints.
        reached = new boolean[teleportPoints.length];
        refresh();
    }

    /** Drops a pending event; a new game also starts every task and teleport point afresh. */
    public static void resetQuests() {
        pendingScreen = -1;
        if (RmsUtil.newGameRequested) {
            newGame();
        }
    }

    public static boolean isTaskActive(int task) {
        return task >= 0 && task < taskStages.length && taskStages[task] >= 0;
    }

    private static boolean isDone(int task) {
        // A description row of n lines means stages 0 to n-1, with n-1 as done. STEPS and WHERE
        // need an entry for every stage below that.
        return taskStages[task] == GameData.taskDescriptions[task].length - 1;
    }

    /** Whether task q has reached stage n. */
    public static boolean hasReachedStage(int q, int n) {
        // A task that is not accepted (-1) has reached no stage n >= 0.
        return taskStages[q] >= n;
    }

    /** The map of the current main (slot 0) or extension (slot 1) task's work, or -1. */
    public static int getTaskMap(byte slot) {
        // Slot 0 scans tasks 0-5 and slot 1 scans 6-9. The lowest unfinished accepted task wins.
        for (int t = slot == 0 ? 0 : LAST_MAIN_TASK + 1; t <= (slot == 0 ? LAST_MAIN_TASK : taskStages.length - 1); t++) {
            if (isTaskActive(t) && !isDone(t)) {
                return WHERE[t][taskStages[t]];
            }
        }
        return -1;
    }

    /** The NPC type whose talk moves task t on now, or -1. */
    private static int waitsOn(int t) {
        int stage = taskStages[t];
        if (stage < 0) {
            // A task not yet accepted waits on its giver, but only once the task it needs is done.
            return NEEDS[t] < 0 || isDone(NEEDS[t]) ? GIVER[t] : -1;
        }
        // An accepted task waits on an NPC only while its current step is a talk step.
        return !isDone(t) && STEPS[t][stage] / TALK == 1 ? STEPS[t][stage] - TALK : -1;
    }

    private static void refresh() {
        activeTypes[0] = -1;
        activeTypes[1] = -1;
        // The loop runs downwards so the lowest-numbered task of each slot is written last and
        // wins.
        for (int t = taskStages.length - 1; t >= 0; t--) {
            if (waitsOn(t) >= 0) {
                activeTypes[t <= LAST_MAIN_TASK ? 0 : 1] = waitsOn(t);
            }
        }
    }

    /**
     * Moves on every task whose current stage waits on this event, a kill or clear only on the
     * stage's own map; true when one did.
     */
    private static boolean advance(int event) {
        boolean moved = false;
        for (int t = 0; t < taskStages.length; t++) {
            int stage = taskStages[t];
            // Talk and item events count on any map, but a kill or clear counts only on the
            // stage's own map.
            if (stage >= 0 && !isDone(t) && STEPS[t][stage] == event
                    && (event / TALK != KILL / TALK || WHERE[t][stage] == GameState.currentMap)) {
                // A step that follows an item step hands that item in. In task 1, item 600 is
                // taken from the bag when the hero talks to NPC 13.
                if (stage > 0 && STEPS[t][stage - 1] / ITEM == 1) {
                    PlayerData.removeItem(STEPS[t][stage - 1] - ITEM);
                }
                taskStages[t]++;
                moved = true;
                // Kill and item steps announce the task's title. Talk steps show a dialog in
                // applyEvent instead.
                if (event >= KILL) {
                    Message.show(GameData.taskTitles[t]);
                }
            }
        }
        // Runs even when nothing moved.
        refresh();
        return moved;
    }

    /** A kill or clear id reached: a monster type, or 21, 23 and 100 for cleared maps. */
    public static void progress(short id) {
        advance(KILL + id);
    }

    /**
     * An event: type 0 entered map a, 1 talked to NPC type a, 2 picked up item a. Talking opens a
     * dialog about the first task the NPC has news of, or its greeting and then its service.
     */
    public static void applyEvent(short type, short a, short b) {
        if (type == 0) {
            // Once reached, a point stays reached; maps without a teleport point never become
            // reached.
            reached[a] = reached[a] || teleportPoints[a] > 0;
        } else if (type == 2) {
            advance(ITEM + a);
        } else if (type == 1) {
            // NPC types start at 13. a - 13 indexes characterNames, GREETINGS and SERVICES, so
            // these tables must cover every talking type.
            String name = GameData.characterNames[a - 13] + ": ";
            for (int t = 0; t < taskStages.length; t++) {
                int stage = taskStages[t];
                // stage is read before advance, so stage + 1 is the line of the stage just
                // reached. advance may also move other tasks waiting on the same talk.
                if (stage >= 0 && waitsOn(t) == a && advance(TALK + a)) {
                    MessageBox.showDialog(name + GameData.taskDescriptions[t][stage + 1]);
                    // Finishing the last main task opens screen 18 once the dialog closes.
                    if (t == LAST_MAIN_TASK && isDone(t)) {
                        pendingScreen = 18;
                    }
                    return;
                }
            }
            for (int t = 0; t < taskStages.length; t++) {
                if (taskStages[t] < 0 && waitsOn(t) == a) {
                    taskStages[t] = 0;
                    refresh();
                    MessageBox.showDialog(name + GameData.taskDescriptions[t][0]);
                    return;
                }
            }
            MessageBox.showDialog(name + GREETINGS[a - 13]);
            // Types without a service get -1, which leaves nothing pending.
            pendingScreen = SERVICES[a - 13];
        }
    }

    /**
     * Runs what an event left pending once its dialog has closed. Returns true while an event
     * holds the world.
     */
    public static boolean pollEvents() {
        // The world stays held for as long as any dialog is shown.
        if (MessageBox.visible) {
            return true;
        }
        if (pendingScreen >= 0) {
            // The screen opens on the first frame after the dialog closes, and that frame still
            // counts as held.
            GameUi.openScreen(pendingScreen);
            pendingScreen = -1;
            return true;
        }
        return false;
    }

    /** The teleport list: every teleport point, usable once it has been reached. */
    public static void refreshLocations() {
        locations = new byte[TELEPORTS.length][];
        for (int i = 0; i < TELEPORTS.length; i++) {
            // State 2 means reached and 1 means not yet reached.
            locations[i] = new byte[]{TELEPORTS[i], (byte) (reached[TELEPORTS[i]] ? 2 : 1)};
        }
    }

    /** A projectile hit a wall: the boss's fireballs shake the ground. */
    public static void resolveCollision(Actor shot, int x, int y) {
        if (shot.typeId == 29) {
            TileMap.shakeTicks = 6;
        }
    }

    public void save(DataOutputStream out) {
        try {
            for (int i = 0; i < taskStages.length; i++) {
                // Stages are written as bytes, so only values from -1 to 127 read back unchanged.
                // The record is 10 stage bytes followed by 37 flags.
                out.writeByte(taskStages[i]);
            }
            for (int i = 0; i < reached.length; i++) {
                out.writeBoolean(reached[i]);
            }
        } catch (IOException e) {
            ImageUtil.logError("save tasks: " + e);
        }
    }

    /** Reads what save wrote; a short record starts the tasks afresh. */
    public void read(DataInputStream in) {
        try {
            // The record is read into new arrays first, so a short record changes nothing before
            // newGame runs.
            int[] stages = new int[taskStages.length];
            boolean[] points = new boolean[reached.length];
            for (int i = 0; i < stages.length; i++) {
                stages[i] = in.readByte();
            }
            for (int i = 0; i < points.length; i++) {
                points[i] = in.readBoolean();
            }
            taskStages = stages;
            reached = points;
            refresh();
        } catch (IOException e) {
            ImageUtil.log("tasks record: " + e, true);
            // A short or missing record starts every task and teleport point afresh.
            newGame();
        }
    }
}
