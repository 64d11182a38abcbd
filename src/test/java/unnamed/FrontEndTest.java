/*
 * Walks the front end on the running MIDlet from the splash to Exit. The tests run in name order
 * because each starts on the screen and settings the one before left. The title menu has six
 * entries, and the tests expect its cursor back on 0 whenever the title returns. Continue, entry
 * 1, should be skipped while rmsGAME holds no record.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import com.MainMidlet;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The front end, from launch to Exit, in the order a player meets it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {

    @Test
    public void a_startupShowsTheLogoThenAsksForSound() {
        launch();
        assertEquals(2, screen());
        assertNotNull(GameCanvas.iconSheet);
        press(SELECT);
        assertEquals("keys are ignored during the splash", 2, screen());
        waitFor("sound prompt", () -> screen() == 3, 5000);
        assertTrue("the splash lasts about 30 frames", GameCanvas.frameCounter >= 30);
        press(SOFT1);
        waitFor("title", () -> screen() == 5, 5000);
        assertTrue(ImageUtil.soundOn);
        assertEquals("title music", 0, track());
    }

    @Test
    public void b_titleMenuSkipsContinueWithoutASave() throws Exception {
        assertEquals(5, screen());
        // From 0, RIGHT lands on 2 with no save; LEFT from 0 wraps to 5, and RIGHT from 5 goes
        // back to 0.
        press(RIGHT);
        frames(2);
        assertEquals("Continue is skipped", 2, menuCursor());
        press(LEFT);
        frames(2);
        assertEquals(0, menuCursor());
        press(LEFT);
        assertEquals("the cursor wraps to More games", 5, menuCursor());
        press(RIGHT);
        // The menu looks for a save again while it is shown, so a one-byte record written now lets
        // RIGHT stop on 1.
        RecordStore store = RecordStore.openRecordStore("rmsGAME", true);
        store.addRecord(new byte[1], 0, 1);
        store.closeRecordStore();
        press(RIGHT);
        frames(2);
        assertEquals("with a save Continue is offered", 1, menuCursor());
        // Removes the record so later tests see no save; LEFT then brings the cursor back to 0.
        RecordStore.deleteRecordStore("rmsGAME");
        press(LEFT);
    }

    @Test
    public void c_soundSettingsApplyOnSelect() {
        // Entry 2 opens the sound settings, screen 8, whose cursor 0 is sound on and 1 is sound
        // off.
        press(RIGHT);
        press(SELECT);
        waitFor("sound settings", () -> screen() == 8, 2000);
        assertEquals("the cursor starts on the current setting", 0, menuCursor());
        press(RIGHT);
        assertEquals(1, menuCursor());
        press(SELECT);
        waitFor("title", () -> screen() == 5, 2000);
        assertFalse(ImageUtil.soundOn);
        assertEquals("the music stops with the sound", -1, track());
        press(RIGHT);
        press(SELECT);
        waitFor("sound settings", () -> screen() == 8, 2000);
        assertEquals(1, menuCursor());
        // The cursor moves to on, then SOFT2 leaves, and the setting must stay off.
        press(LEFT);
        press(SOFT2);
        waitFor("title", () -> screen() == 5, 2000);
        assertFalse("back changes nothing", ImageUtil.soundOn);
        press(RIGHT);
        press(SELECT);
        waitFor("sound settings", () -> screen() == 8, 2000);
        press(LEFT);
        press(SELECT);
        waitFor("title", () -> screen() == 5, 2000);
        assertTrue(ImageUtil.soundOn);
        assertEquals("the title music follows", 0, track());
    }

    @Test
    public void d_aboutScrollsWithArrows() {
        // Two RIGHTs go 0, 2, 3, and entry 3 opens About, screen 7.
        press(RIGHT);
        press(RIGHT);
        press(SELECT);
        waitFor("about", () -> screen() == 7, 2000);
        String[] lines = (String[]) get(GameCanvas.class, "aboutLines");
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], GameCanvas.font.stringWidth(lines[i]) <= 200);
        }
        frames(2);
        int arrow = 0xAAAAAA;
        // The scroll arrows are drawn in 0xAAAAAA, the lower one at (120, 313) and the upper at
        // (120, 303).
        assertEquals("more text below", arrow, screenshot().getRGB(120, 313) & 0xFFFFFF);
        assertNotEquals("nothing above", arrow, screenshot().getRGB(120, 303) & 0xFFFFFF);
        // Lines fit in the height left after 50 pixels: with an 18-pixel font, 270 / 18 = 15.
        // Pressing DOWN for every hidden line, plus one more, must stop at the end.
        int visible = (320 - 50) / GameCanvas.fontHeight;
        for (int i = 0; i < lines.length - visible; i++) {
            press(DOWN);
        }
        press(DOWN);
        frames(2);
        assertEquals(arrow, screenshot().getRGB(120, 303) & 0xFFFFFF);
        assertNotEquals("the end of the text", arrow, screenshot().getRGB(120, 313) & 0xFFFFFF);
        press(SOFT2);
        waitFor("title", () -> screen() == 5, 2000);
    }

    @Test
    public void e_pauseStopsAndOnlyTheLeftSoftKeyResumes() throws Exception {
        // Pausing through the emulator stops the music. After startApp the game stays paused and
        // ignores SELECT and RIGHT until SOFT1.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(GameCanvas.paused);
        assertEquals(-1, track());
        MIDletBridge.getMIDletAccess().startApp();
        press(SELECT);
        press(RIGHT);
        frames(2);
        assertTrue("still paused", GameCanvas.paused);
        assertEquals(0, menuCursor());
        press(SOFT1);
        assertFalse(GameCanvas.paused);
        assertEquals("the screen's music again", 0, track());
        assertEquals(5, screen());
    }

    @Test
    public void z_exitEndsTheMidlet() {
        // Three RIGHTs go 0, 2, 3, 4 to Exit; this test is named to run last because the MIDlet
        // ends.
        for (int i = 0; i < 3; i++) {
            press(RIGHT);
        }
        assertEquals(4, menuCursor());
        press(SELECT);
        waitFor("exit", () -> MainMidlet.instance == null, 2000);
        assertEquals(-1, track());
    }
}
