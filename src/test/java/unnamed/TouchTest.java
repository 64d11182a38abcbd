package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import com.MainMidlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The soft keys by touch, on a display taller than the game's 240x320 view. */
public class TouchTest {

    @Test
    public void aTouchOnTheLeftIconAnswersTheSoundPrompt() {
        // The display is 400 px tall: (400 - 320) / 2 = 40 px lie above the view.
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "400", "com.MainMidlet"});
        waitFor("sound prompt", () -> MainMidlet.gameCanvas != null && screen() == 3, 20000);
        frames(2);
        // paint centres the view 40 px down; the icon is drawn at the view's bottom-left corner
        int x = ((Integer) get(GameCanvas.class, "commandX")).intValue() + 10;
        // For example, with commandY 20: 40 + 320 - 20 - 7 = 333 on the display.
        int y = 40 + 320 - ((Integer) get(GameCanvas.class, "commandY")).intValue() - 7;
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        waitFor("the title", () -> screen() == 5, 5000);
        assertTrue(ImageUtil.soundOn);
    }
}
