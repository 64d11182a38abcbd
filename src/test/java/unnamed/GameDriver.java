package unnamed;

import java.lang.reflect.Field;

import com.MainMidlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet on MicroEmulator in this JVM (headless, 240x320, the game's classes on the
 * system class path) and presses keys on the device the way a player does. Each test class gets
 * a JVM of its own, so every test class starts from a fresh launch.
 */
public final class GameDriver {
    /**
     * Negative key codes differ between devices; these are the ones the emulated device sends.
     */
    public static final int SOFT1 = -6;
    public static final int SOFT2 = -7;
    public static final int SELECT = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;

    private GameDriver() {
    }

    /** Launches the MIDlet once per JVM and waits until the game loop runs. */
    public static void launch() {
        // gameCanvas stays set after the first launch, so a second call in the same JVM does
        // nothing.
        if (MainMidlet.gameCanvas == null) {
            // With the system class loader the tests and the MIDlet share one copy of every static
            // field, which all the direct reads and writes here depend on.
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "com.MainMidlet"});
            // screen() >= 0 waits until the game loop has set its first state.
            waitFor("game canvas", () -> MainMidlet.gameCanvas != null && GameCanvas.graphics != null && screen() >= 0, 20000);
        }
    }

    /**
     * The emulated device alone, with no game running, and the hero and the tables a map load
     * makes and reads: for the rules under the jobs.
     */
    public static void launchDevice() {
        // No MIDlet class is named, so only the device starts.
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320"});
        GameState.player = new PlayerData();
        ItemUtil.dataB = ItemUtil.loadFile("/data/arm/b.bin");
        ItemUtil.dataC = ItemUtil.loadFile("/data/arm/c.bin");
        ItemUtil.dataF = ItemUtil.loadFile("/data/arm/f.bin");
        ItemUtil.dataW = ItemUtil.loadFile("/data/arm/w.bin");
        ItemUtil.dataS = ItemUtil.loadFile("/data/arm/s.bin");
        ItemUtil.dataR = ItemUtil.loadFile("/data/arm/r.bin");
        ItemUtil.dictionary = ImageUtil.loadBytes("/data/arm/dic.bin");
        UiAssets.tileSet = ImageUtil.loadClips("/data/map/all_clips.dat");
        UiAssets.frameSets = ImageUtil.loadFrameData("/data/map/actors_frames.dat");
    }

    /** The hero and the tasks of a new game, as its map load sets them up. */
    public static void startOver() {
        // The flag is up only while the defaults load, and is lowered again so later loads are not
        // affected.
        RmsUtil.newGameRequested = true;
        PlayerData.loadDefaults();
        Physics.resetQuests();
        RmsUtil.newGameRequested = false;
    }

    /** Fills every cell of the bag with one of the item. */
    public static void fillBag(int id) {
        for (int r = 0; r < PlayerData.inventory.length; r++) {
            for (int c = 0; c < PlayerData.inventory[r].length; c++) {
                // Each cell is {id, 0, count 1}.
                PlayerData.inventory[r][c] = new short[]{(short) id, 0, 1};
            }
        }
    }

    /** From launch to the title menu, with sound switched on or off at the prompt. */
    public static void toTitle(boolean sound) {
        launch();
        waitFor("sound prompt", () -> screen() == 3, 10000);
        press(sound ? SOFT1 : SOFT2);
        waitFor("title menu", () -> screen() == 5, 10000);
        // Catches a prompt that swallowed the key or read it wrongly.
        if (ImageUtil.soundOn != sound) {
            throw new AssertionError("sound prompt answered wrongly");
        }
    }

    /** From launch to map 0 of a new game. */
    public static void newGame() {
        toTitle(false);
        press(SELECT);
        waitFor("new game", () -> screen() == 6 && GameState.pendingMapData == null && GameState.player != null, 20000);
    }

    /** Presses and releases a key on the current screen; the key is held for two frames. */
    public static void press(int key) {
        hold(key, 160);
    }

    public static void hold(int key, long millis) {
        MIDletDisplay.keyPressed(key);
        sleep(millis);
        MIDletDisplay.keyReleased(key);
        // The pause after release keeps the next key from running into this one.
        sleep(160);
    }

    /** The device's keys as the display receives them. */
    public static final class MIDletDisplay {
        public static void keyPressed(int key) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        }

        public static void keyReleased(int key) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        }
    }

    /** What the device shows now. */
    public static java.awt.image.BufferedImage screenshot() {
        java.awt.image.BufferedImage copy = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        Exception[] failure = new Exception[1];
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // copied on the display's event thread, so between two paints and never halfway through one
        javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                Object common = MIDletBridge.getMicroEmulator();
                // emulatorContext is private, so it is read by reflection.
                Field f = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
                f.setAccessible(true);
                org.microemu.EmulatorContext context = (org.microemu.EmulatorContext) f.get(common);
                java.awt.Image img = ((org.microemu.device.j2se.J2SEMutableImage) ((org.microemu.app.ui.noui.NoUiDisplayComponent)
                        context.getDisplayComponent()).getDisplayImage()).getImage();
                // Copied, so later paints cannot change the returned image.
                copy.getGraphics().drawImage(img, 0, 0, null);
            } catch (Exception e) {
                failure[0] = e;
            }
            done.countDown();
        });
        try {
            // Fails after 5 seconds if the event thread never runs the copy or the copy threw.
            if (!done.await(5, java.util.concurrent.TimeUnit.SECONDS) || failure[0] != null) {
                throw new IllegalStateException("no screenshot", failure[0]);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    public static Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** The playing music track, or -1. */
    public static int track() {
        return ((Integer) get(ImageUtil.class, "currentTrack")).intValue();
    }

    public static int menuCursor() {
        try {
            Field f = GameCanvas.class.getDeclaredField("menuCursor");
            f.setAccessible(true);
            return f.getInt(MainMidlet.gameCanvas);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the game loop to run a few frames. */
    public static void frames(int n) {
        // The wait counts from the current frame, not from launch.
        int end = GameCanvas.frameCounter + n;
        waitFor(n + " frames", () -> GameCanvas.frameCounter >= end, 10000);
    }

    public static int screen() {
        return ((Integer) get(GameCanvas.class, "screenState")).intValue();
    }

    public static Object get(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that already holds returns at once,
        // even with a zero wait.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
