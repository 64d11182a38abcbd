/*
 * Runs the game loop on its own thread and draws every screen onto one full-screen canvas. Key and
 * touch callbacks only record an action code in keyAction. Each frame, run copies that code into
 * pendingAction, lets the branch for the current screenState consume it, then repaints and sleeps
 * so the frame lasts at least frameDelayMs. setScreen moves between screens and calls
 * enterOrExitScreen to free the old screen's images, load the new one's and install its soft-key
 * commands from commandTable. Most state is static and shared with GameState, GameUi, TileMap,
 * PlayerData and UiAssets, and openShop hands the display to a GameCanvas2 running on a thread of
 * its own.
 */
package unnamed;

import com.MainMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is itself the Runnable for the game thread. run only leaves its loop when an
 * exception reaches the outer catch, so it needs a thread of its own.
 */
public final class GameCanvas extends Canvas implements GameData, Runnable {
    /**
     * Kept so that openShop can look up the Display of the owning MIDlet.
     */
    private MainMidlet midlet;
    /**
     * Physical screen size. These defaults hold until run reads getWidth and getHeight. paint,
     * pointerPressed and the about-text wrapping all use these values.
     */
    private static int displayWidth = 240;
    private static int displayHeight = 320;
    /**
     * Size of the game view in pixels. run shrinks each side to the display when the display is
     * smaller, and paint centres a view of this size. On a 240 by 400 display the view stays 240
     * by 320 and sits 40 pixels below the top.
     */
    public static int clipWidth = 240;
    public static int clipHeight = 320;
    public static int spareValue = 0;
    private static int spareCounter = 0;
    private static String platformName = null;
    /**
     * Minimum frame length used by run's sleep. At 70 ms the loop runs at most about 14 frames per
     * second (1000 / 70 ≈ 14.3).
     */
    private static long frameDelayMs = 70L;
    /**
     * detectPlatform sets this to 0, 1, 2 or 3 from the first brand found in the platform name.
     * The value stays 2 when no brand matches.
     */
    public static int platformId = 2;
    /**
     * Index of the current screen, −1 before the first setScreen call. It picks the commandTable
     * row, the update branch in run and the drawing branch in paint.
     */
    private static int screenState = -1;
    /**
     * Screen that command 1 returns to on screen 9. setScreen records it just before entering 9.
     */
    private static int previousScreenState = -1;
    // Soft-key commands {left, right} shown on each screen
    private static byte[][] commandTable = new byte[][]{
        {-1, -1}, {-1, -1}, {-1, -1}, {4, 5}, {-1, -1}, {0, -1}, {2, 8}, {-1, 1}, {0, 1}
    };
    /**
     * Targets for the select action on menu screens, indexed by menuCursor. Most entries are
     * screen numbers passed to setScreen, while 9, 10 and −2 get special handling in
     * handleCommand. enterOrExitScreen replaces or nulls this array when each menu screen opens,
     * and a null array makes select do nothing.
     */
    private static int[] menuItems = new int[1];
    /**
     * Position in menuItems. setScreen resets it to 0. On screen 8 it is 0 for the sound-on box
     * and 1 for the sound-off box.
     */
    private int menuCursor = 0;
    public static Font font = null;
    /**
     * Width of one CJK glyph in the current font, measured in run, with 12 used when the font
     * reports 0. Several menu layouts position their text in multiples of this width.
     */
    public static int chineseCharWidth = 12;
    /**
     * Line height of the font, with 13 used when the font reports 0. Text layout in paint steps by
     * this value.
     */
    public static int fontHeight = 13;
    /**
     * Prompt drawn in the centre of screen 3, where the two soft keys choose sound on or off.
     */
    private String soundPrompt = "ENABLE SOUNDS?";
    /**
     * Index of the first about line shown on screen 7. It stays between 0 and the last offset that
     * still fills aboutVisibleLines.
     */
    private int textScroll = 0;
    private static String[] aboutLines = null;
    /**
     * Number of about lines that fit, recomputed on entering screen 7 as (displayHeight − 50) /
     * fontHeight. A 320-pixel display with 13-pixel lines gives 270 / 13 = 20.
     */
    private int aboutVisibleLines = 8;
    /**
     * frameCounter is only incremented in this class and drives blinking and looping animations.
     * tickCounter is reset by setScreen, so it measures time on the current screen: 30 ticks on a
     * splash screen is about 2.1 s at 70 ms per frame.
     */
    public static int frameCounter = 0;
    private static int tickCounter = 0;
    /**
     * Picture for splash screens 0, 1 and 2. It is set when each of those screens opens and
     * dropped when it closes.
     */
    private static Image background;
    /**
     * Sprite sheet for the soft-key command icons. Screen 2 loads it, and screens 3 and 4 load it
     * again only if it is still null.
     */
    public static Image iconSheet;
    private static boolean screenFlag = false;
    /**
     * Graphics of the paint call in progress, stored at the start of paint. fillScreen,
     * drawCommands and drawCommandFrame draw through it, so they only work while paint is running.
     */
    public static Graphics graphics = null;
    /**
     * Direction of the last title-menu move: 1 after moving left, 0 after moving right, −1 after
     * setScreen. drawTitleScreen uses it to step over the continue entry in the same direction.
     */
    private int lastDirection = -1;
    /**
     * Action handled in the current frame, copied from keyAction at the start of each frame. Codes
     * are 0 left, 1 right, 2 up, 3 down, 4 select, 5 left soft key, 6 right soft key, 7 '#', 8
     * '*', and 9 to 18 for the digits 0 to 9.
     */
    public static int pendingAction = -1;
    /**
     * Latest action set by keyPressed or pointerPressed. keyReleased and resetInput clear it.
     */
    private static int keyAction = -1;
    /**
     * Key codes that detectPlatform finds from key names, with −999 meaning not found. keyPressed
     * uses these probed codes only when softKey2Code was found.
     */
    private static int softKey1Code = -999;
    private static int softKey2Code = -999;
    private static int selectKeyCode = -999;
    private static int leftKeyCode = -999;
    private static int rightKeyCode = -999;
    private static int upKeyCode = -999;
    private static int downKeyCode = -999;
    /**
     * Command shown on each soft key, used as an index into GameData.commandIcons and as the value
     * handleCommand switches on. −1 means no command and no icon.
     */
    public static int leftCommand = -1;
    public static int rightCommand = -1;
    /**
     * Distance of the command icons from the left and right view edges (commandX) and from the
     * bottom edge (commandY). Screens 6, 7 and 8 change these when they open and close, and
     * pointerPressed uses the same numbers for its touch zones.
     */
    private static int commandX = 8;
    private static int commandY = 0;
    /**
     * lastTimeMs is the start of the current frame and frameStartMs the end of the previous one.
     * frameElapsedMs is the length of the previous frame including its sleep, and fpsTimerMs is
     * the time left in the current one-second window.
     */
    private static long lastTimeMs;
    private static long frameStartMs = 0L;
    private static long fpsTimerMs = 1000L;
    private static long frameElapsedMs;
    /**
     * True while the canvas is off the display, between hideNotify and showNotify.
     */
    public static boolean hidden = false;
    /**
     * fpsCounter counts frames inside the current one-second window. When the window ends, run
     * copies it to lastFps and starts again at 0.
     */
    private int fpsCounter = 0;
    private int lastFps = 0;
    /**
     * Stops a nested repaint request while repaint and serviceRepaints are running.
     */
    private boolean repainting = false;
    private boolean unusedFlag = false;
    /**
     * visible makes hideNotify pause only once per hide. paused freezes all screen updates until
     * the left soft key is pressed.
     */
    private static boolean visible = false;
    public static boolean paused = false;
    /**
     * Shop screen, created by the first openShop call and reused on later calls.
     */
    public static GameCanvas2 shop;
    public static boolean openedFromSkills = false;
    public static boolean smsSending = false;
    public static boolean clearKeys = true;

    public GameCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);

        // An exception while probing the platform is printed and ignored. The key codes then stay
        // at −999, and keyPressed falls back to getGameAction and the raw soft-key codes.
        try {
            detectPlatform();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Identifies the handset and finds soft/direction key codes by probing key names
    private void detectPlatform() {
        // The name is upper-cased so the substring tests below ignore case. The first brand that
        // matches decides platformId.
        platformName = System.getProperty("microedition.platform").toUpperCase();
        System.out.println("---platform" + platformName + "---");
        if (platformName.indexOf("NOKIA") >= 0) {
            platformId = 0;
        } else if (platformName.indexOf("SONY") >= 0) {
            platformId = 1;
        } else if (platformName.indexOf("MOTO") >= 0) {
            platformId = 2;
        } else if (platformName.indexOf("SAMSUNG") >= 0) {
            platformId = 3;
        }

        String softTag = "SOFT";
        String soft1Tag = "SOFT1";
        String soft2Tag = "SOFT2";
        String selectTag = "SELECT";
        String enterTag = "ENTER";
        String leftTag = "LEFT";
        String rightTag = "RIGHT";
        String upTag = "UP";
        String downTag = "DOWN";

        // Probes every key code from −127 to 126. getKeyName throws for codes the device does not
        // know, and the empty catch skips them. Because of the else-if chain, each code fills at
        // most one role, and each role keeps the lowest code whose name matches. A key named "Left
        // Soft" matches the first test through SOFT plus LEFT, and the later left-arrow test
        // excludes names that contain SOFT.
        for (int i = -127; i < 127; i++) {
            try {
                String keyName = this.getKeyName(i);
                if (softKey1Code == -999
                    && (keyName.toUpperCase().indexOf(soft1Tag) >= 0
                        || keyName.toUpperCase().indexOf(softTag) >= 0
                            && keyName.toUpperCase().indexOf(leftTag) >= 0)) {
                    softKey1Code = i;
                    System.out.println(i + "==KEY_SOFT1 from :" + keyName);
                } else if (softKey2Code == -999
                    && (keyName.toUpperCase().indexOf(soft2Tag) >= 0
                        || keyName.toUpperCase().indexOf(softTag) >= 0
                            && keyName.toUpperCase().indexOf(rightTag) >= 0)) {
                    softKey2Code = i;
                    System.out.println(i + "==KEY_SOFT2 from :" + keyName);
                } else if (upKeyCode == -999 && keyName.toUpperCase().indexOf(upTag) >= 0) {
                    upKeyCode = i;
                    System.out.println(i + "==KEY_UP from :" + keyName);
                } else if (downKeyCode == -999 && keyName.toUpperCase().indexOf(downTag) >= 0) {
                    downKeyCode = i;
                    System.out.println(i + "==KEY_DOWN from :" + keyName);
                } else if (leftKeyCode == -999
                    && keyName.toUpperCase().indexOf(leftTag) >= 0
                    && keyName.toUpperCase().indexOf(softTag) < 0) {
                    leftKeyCode = i;
                    System.out.println(i + "==KEY_LEFT from :" + keyName);
                } else if (rightKeyCode == -999
                    && keyName.toUpperCase().indexOf(rightTag) >= 0
                    && keyName.toUpperCase().indexOf(softTag) < 0) {
                    rightKeyCode = i;
                    System.out.println(i + "==KEY_RIGHT from :" + keyName);
                } else if (selectKeyCode == -999 && (keyName.toUpperCase().indexOf(selectTag) >= 0
                    || keyName.toUpperCase().indexOf(enterTag) >= 0)) {
                    // Select accepts names containing either SELECT or ENTER.
                    selectKeyCode = i;
                    System.out.println(i + "==KEY_SELECT from :" + keyName);
                }
            } catch (Exception exception) {
            }
        }

        // Asks the VM to collect the temporary strings made while probing 254 key names.
        System.gc();
    }

    /**
     * Turns the frame's pendingAction into a command for the menu-style screens 3, 5, 7, 8 and 9,
     * which call this from run. The left soft key yields leftCommand, the right soft key yields
     * rightCommand, and select or '5' yields command 0, meaning pick the current menu entry. On
     * screen 3, whose commands are 4 and 5, the left soft key turns sound on and the right turns
     * it off, and both then go to screen 4.
     */
    private void handleCommand() {
        int command = -1;
        if (pendingAction == 5) {
            command = leftCommand;
        } else if (pendingAction == 6) {
            command = rightCommand;
        } else if (pendingAction == 4 || pendingAction == 14) {
            command = 0;
        }

        boolean handled = false;
        switch (command) {
            case 0:
                // Command 0 does nothing unless a menu exists and the cursor lies inside it. On
                // screen 3 menuItems is null, so select is ignored there and only the soft keys
                // act.
                if (menuItems != null && menuItems.length > 0 && menuCursor >= 0 && menuCursor < menuItems.length) {
                    // Menu value 9 quits the application, 10 loads the saved game, and −2 opens
                    // the shop page that ends in state 7. Other values are screen numbers.
                    if (menuItems[menuCursor] == 9) {
                        // Quitting stops the music, then destroys and notifies the MIDlet and
                        // clears its static instance.
                        ImageUtil.stopMusic();
                        MainMidlet.instance.destroyApp(true);
                        MainMidlet.instance.notifyDestroyed();
                        MainMidlet.instance = null;
                    } else if (menuItems[menuCursor] == 10) {
                        // Continue sets the flags that make loading step 19 read the saved game,
                        // then enters the game screen 6.
                        RmsUtil.loadRequested = true;
                        RmsUtil.newGameRequested = false;
                        handled = true;
                        this.setScreen(6);
                    } else {
                        // The break leaves the switch without calling setScreen, and handled stays
                        // false, so the input is not cleared here.
                        if (menuItems[menuCursor] == -2) {
                            openShop(7);
                            break;
                        }

                        // On screen 8 both entries lead to screen 5, and the cursor picks the
                        // setting: cursor 0 turns sound on and cursor 1 turns it off.
                        if (screenState == 8) {
                            ImageUtil.soundOn = menuCursor == 0;
                        }

                        this.setScreen(menuItems[menuCursor]);
                        handled = true;
                    }
                }
                break;
            // Command 5 is the right soft key on screen 3. It continues to the title animation on
            // screen 4 with sound off.
            case 5:
                ImageUtil.soundOn = false;
                this.setScreen(4);
                break;
            // Command 1 means back. Screen 9 returns to the screen recorded when it opened, and
            // any other screen goes to the title menu 5, as on screen 7, whose right soft key
            // carries command 1.
            case 1:
                if (screenState == 9) {
                    this.setScreen(previousScreenState);
                } else {
                    this.setScreen(5);
                }

                handled = true;
                break;
            // Command 2 opens the in-game menu by setting GameState.menuOpen and putting commands
            // 0 and 1 on the soft keys.
            case 2:
                GameState.menuOpen = true;
                setCommands(0, 1);
                handled = true;
                break;
            // Command 4 is the left soft key on screen 3. It continues to the title animation on
            // screen 4 with sound on.
            case 4:
                ImageUtil.soundOn = true;
                this.setScreen(4);
                break;
            // Command 8 opens the shop with −1 as the next state.
            case 8:
                openShop(-1);
                break;
            default:
                break;
        }

        // Only branches that set handled clear the input here. Most of the screen branches in run
        // clear it again after this returns.
        if (handled) {
            resetInput();
        }
    }

    /**
     * Track 0 plays on the title menu. Any other screen plays the current map's track from
     * GameData.mapMusic.
     */
    public static void playCurrentMusic() {
        ImageUtil.playMusic(screenState == 5 ? 0 : GameData.mapMusic[GameState.currentMap], -1);
    }

    /**
     * Switching to the screen already shown does nothing, so repeated calls keep the cursor and
     * counters. Otherwise the per-screen state is reset and the old screen's exit work runs before
     * the new screen's entry work, so images are freed before new ones load. Only after both does
     * screenState change.
     */
    public final void setScreen(int screen) {
        if (screen != screenState) {
            this.menuCursor = 0;
            tickCounter = 0;
            this.textScroll = 0;
            resetInput();
            this.lastDirection = -1;
            this.enterOrExitScreen(screenState, false);
            this.enterOrExitScreen(screen, true);
            // This is recorded before screenState is overwritten, so it holds the screen being
            // left. Going from 5 to 9 stores 5, and command 1 on screen 9 later returns there.
            if (screen == 9) {
                previousScreenState = screenState;
            }

            screenState = screen;
        }
    }

    /**
     * Loads and frees each screen's resources. Opening a screen also installs the soft-key
     * commands from its commandTable row. Negative screens are skipped, which covers the exit call
     * made from the initial state −1.
     */
    private void enterOrExitScreen(int screen, boolean entering) {
        if (screen >= 0) {
            if (entering) {
                // Opening screen 6 reads row {2, 8}. Opening screen 7 reads {−1, 1}, so only the
                // right soft key shows a command there.
                setCommands(commandTable[screen][0], commandTable[screen][1]);
            }

            switch (screen) {
                // Screens 0, 1 and 2 each load one splash picture into background and drop it on
                // exit, so only one picture is held at a time.
                case 0:
                    if (entering) {
                        background = ImageUtil.loadImage("cmcc");
                    } else {
                        background = null;
                        System.gc();
                    }

                    return;
                case 1:
                    if (entering) {
                        background = ImageUtil.loadImage("mbox");
                    } else {
                        background = null;
                        System.gc();
                    }

                    return;
                case 2:
                    if (entering) {
                        background = ImageUtil.loadImage("logo");
                        // The command icon sheet is loaded here and kept for later screens, which
                        // reload it only when it is null.
                        iconSheet = ImageUtil.loadImage("misc");
                    } else {
                        background = null;
                        System.gc();
                    }

                    return;
                case 3:
                    if (entering) {
                        // Screen 3 has no menu, so only the soft-key commands 4 and 5 act.
                        menuItems = null;
                        if (iconSheet == null) {
                            iconSheet = ImageUtil.loadImage("misc");
                        }
                    } else {
                        System.gc();
                    }

                    return;
                case 4:
                    if (entering) {
                        if (iconSheet == null) {
                            iconSheet = ImageUtil.loadImage("misc");
                        }

                        // Loads the assets for the title animation, which run plays on screen 4
                        // before moving on to 5.
                        UiAssets.loadResources();
                        UiAssets.loadPanelImages();
                        menuItems = new int[]{5};
                    } else {
                        System.gc();
                    }

                    return;
                case 5:
                    if (entering) {
                        ImageUtil.playMusic(0, -1);
                        UiAssets.loadResources();
                        UiAssets.loadPanelImages();
                        // Title menu entries in order: 6 enters the game screen, 10 continues a
                        // save, 8 is sound settings, 7 the about screen, 9 quits and −2 opens the
                        // shop. Entry 1, continue, is the one drawTitleScreen skips when no save
                        // exists. newGameRequested is set each time this menu opens and is cleared
                        // by continue.
                        menuItems = new int[]{6, 10, 8, 7, 9, -2};
                        RmsUtil.newGameRequested = true;
                    } else {
                        // Leaving the title menu stops its music and drops the menu array.
                        ImageUtil.stopMusic();
                        menuItems = null;
                        System.gc();
                    }

                    return;
                case 6:
                    if (entering) {
                        menuItems = null;
                        // Command icons sit 2 pixels from the corners on the game screen.
                        commandX = 2;
                        commandY = 2;
                        // The array holds a map number followed by a tile column and row, the same
                        // layout that loading steps 9 and 27 read from GameState.pendingMapData.
                        short[] startMap = new short[]{0, 28, 32};
                        GameState.enterMap(startMap);
                    } else {
                        // Leaving the game closes the in-game menu and stops the map music. The
                        // icons move back to 8 pixels from the sides.
                        GameState.menuOpen = false;
                        ImageUtil.stopMusic();
                        commandX = 8;
                        commandY = 2;
                    }

                    return;
                case 7:
                    if (entering) {
                        menuItems = new int[]{5};
                        commandX = 15;
                        commandY = 2;
                        // The eight UI images load only if another screen has not already loaded
                        // them. The about and sound screens both use them.
                        if (GameUi.uiImages == null) {
                            GameUi.uiImages = new Image[8];
                            GameUi.uiImages[0] = ImageUtil.loadImage("UI_0");
                            GameUi.uiImages[1] = ImageUtil.loadImage("UI_1");
                            GameUi.uiImages[2] = ImageUtil.loadImage("UI_2");
                            GameUi.uiImages[3] = ImageUtil.loadImage("UI_3");
                            GameUi.uiImages[4] = ImageUtil.loadImage("UI_4");
                            GameUi.uiImages[5] = ImageUtil.loadImage("UI_5");
                            GameUi.uiImages[6] = ImageUtil.loadImage("UI_6");
                            GameUi.uiImages[7] = ImageUtil.loadImage("UI_7");
                        }

                        // The about text uses '|' as its line break. It is wrapped to 40 pixels
                        // less than the display width, which is 200 pixels on a 240-pixel display.
                        aboutLines = ImageUtil.wrapText("About the game：|经典暗黑系列再次强势袭来，继暗黑战神后又一力作。全面超越的系统，爽快的打击感，华丽的魔法效果，一定让你欲罢不能。更丰富的任务，更多样性的怪物，以及强大BOSS战等着你的挑战!||游戏规则：|需要完成电脑角色布置的任务，一共六个主线任务，四个支线任务等着你去完成。如果游戏中生命值归零，则游戏结束，需从最后保存的地点重新开始。||游戏操作：|方向键或数字键2,4,6,8：移动人物|确认键或数字键5：攻击，与其他人物对话|数字键1,3,7,9,0：技能快捷键，可自行设定|# 键：Shortcuts，可自行设定|* key：Show map，物品界面为丢弃物品|左软键 使用菜单|各界面的按键会略有不同，请查看所属界面的帮助信息||开发团队|策划：AX|程序：BQ|Art：CW|Test：DZ||Phone Service000-00000000|EMAIL：support@mail.example|开发商:EXAMPLE-GAMES公司 ", '|', displayWidth - 40);
                        this.aboutVisibleLines = (displayHeight - 50) / fontHeight;
                    } else {
                        commandX = 8;
                        commandY = 2;

                        // Clearing each element and then the array releases the images. The next
                        // screen that needs them reloads all eight.
                        for (int i = 0; i < GameUi.uiImages.length; i++) {
                            GameUi.uiImages[i] = null;
                        }

                        GameUi.uiImages = null;
                        System.gc();
                    }

                    return;
                case 8:
                    if (entering) {
                        commandX = 15;
                        commandY = 2;
                        // Both entries go to the title menu. handleCommand sets the sound option
                        // from the cursor before it switches.
                        menuItems = new int[]{5, 5};
                        if (GameUi.uiImages == null) {
                            GameUi.uiImages = new Image[8];
                            GameUi.uiImages[0] = ImageUtil.loadImage("UI_0");
                            GameUi.uiImages[1] = ImageUtil.loadImage("UI_1");
                            GameUi.uiImages[2] = ImageUtil.loadImage("UI_2");
                            GameUi.uiImages[3] = ImageUtil.loadImage("UI_3");
                            GameUi.uiImages[4] = ImageUtil.loadImage("UI_4");
                            GameUi.uiImages[5] = ImageUtil.loadImage("UI_5");
                            GameUi.uiImages[6] = ImageUtil.loadImage("UI_6");
                            GameUi.uiImages[7] = ImageUtil.loadImage("UI_7");
                        }

                        // The cursor starts on the box that matches the current sound setting: 0
                        // when sound is on, 1 when it is off.
                        this.menuCursor = ImageUtil.soundOn ? 0 : 1;
                    } else {
                        commandX = 8;
                        commandY = 2;

                        for (int i = 0; i < GameUi.uiImages.length; i++) {
                            GameUi.uiImages[i] = null;
                        }

                        GameUi.uiImages = null;
                        System.gc();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Records one action per key press in keyAction, which run reads at the start of the next
     * frame. Nothing is recorded while AppState.inputBlocked is set, and openShop sets it.
     */
    public final void keyPressed(int keyCode) {
        if (!AppState.inputBlocked) {
            // The keys '#', '*' and '0'-'9' map to actions 7-18, so '2' is 11, '4' is 13, '5' is
            // 14, '6' is 15 and '8' is 17.
            switch (keyCode) {
                case Canvas.KEY_POUND:
                    keyAction = 7;
                    break;
                case Canvas.KEY_STAR:
                    keyAction = 8;
                    break;
                case Canvas.KEY_NUM0:
                    keyAction = 9;
                    break;
                case Canvas.KEY_NUM1:
                    keyAction = 10;
                    break;
                case Canvas.KEY_NUM2:
                    keyAction = 11;
                    break;
                case Canvas.KEY_NUM3:
                    keyAction = 12;
                    break;
                case Canvas.KEY_NUM4:
                    keyAction = 13;
                    break;
                case Canvas.KEY_NUM5:
                    keyAction = 14;
                    break;
                case Canvas.KEY_NUM6:
                    keyAction = 15;
                    break;
                case Canvas.KEY_NUM7:
                    keyAction = 16;
                    break;
                case Canvas.KEY_NUM8:
                    keyAction = 17;
                    break;
                case Canvas.KEY_NUM9:
                    keyAction = 18;
                    break;
                default:
                    keyAction = -1;
            }

            // The key is not a digit, '#' or '*', so it is tried as a direction, select or soft
            // key.
            if (keyAction == -1) {
                // If detectPlatform found no right soft key, directions and fire come from the
                // platform's game actions, and soft keys from the raw codes ±6 and ±21 or ±7 and
                // ±22. Otherwise only the probed codes are compared, in the order soft keys,
                // arrows, select, and an unmatched code leaves keyAction at −1.
                if (softKey2Code == -999) {
                    int gameAction = -1;

                    try {
                        // getGameAction can throw for codes the platform does not map. The message
                        // goes to ImageUtil.lastError, and gameAction stays −1.
                        gameAction = this.getGameAction(keyCode);
                    } catch (Exception exception) {
                        ImageUtil.lastError = exception.getMessage();
                    }

                    if (keyAction == -1) {
                        switch (gameAction) {
                            case Canvas.UP:
                                keyAction = 2;
                                break;
                            case Canvas.LEFT:
                                keyAction = 0;
                                break;
                            case Canvas.RIGHT:
                                keyAction = 1;
                                break;
                            case Canvas.DOWN:
                                keyAction = 3;
                                break;
                            case Canvas.FIRE:
                                keyAction = 4;
                                break;
                            default:
                                break;
                        }
                    }

                    if (keyAction == -1) {
                        // Code −6 or 21 gives 5, the left soft key, and −7 or 22 gives 6, the
                        // right soft key. Any other code leaves keyAction at −1.
                        if (Math.abs(keyCode) != 6 && Math.abs(keyCode) != 21) {
                            if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 22) {
                                keyAction = 6;
                            }
                        } else {
                            keyAction = 5;
                        }

                        return;
                    }
                } else {
                    if (keyCode == softKey1Code) {
                        keyAction = 5;
                        return;
                    }

                    if (keyCode == softKey2Code) {
                        keyAction = 6;
                        return;
                    }

                    if (keyCode == upKeyCode) {
                        keyAction = 2;
                        return;
                    }

                    if (keyCode == downKeyCode) {
                        keyAction = 3;
                        return;
                    }

                    if (keyCode == leftKeyCode) {
                        keyAction = 0;
                        return;
                    }

                    if (keyCode == rightKeyCode) {
                        keyAction = 1;
                        return;
                    }

                    if (keyCode == selectKeyCode) {
                        keyAction = 4;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Releasing any key clears the action. A held key therefore repeats its action each frame on
     * screens whose branch in run does not call resetInput, while screens that call it see one
     * action per press.
     */
    public final void keyReleased(int keyCode) {
        keyAction = -1;
    }

    // Maps the number keys 4, 6, 2, 8 and 5 onto left, right, up, down and select
    public static void normalizeAction() {
        // Other codes pass through unchanged, so '#', '*', '0' and the soft keys keep their own
        // meaning. Handlers call this before testing 0 to 4 so that arrows and digits act alike:
        // '8' arrives as 17 and leaves as 3, down.
        if (pendingAction == 13) {
            pendingAction = 0;
        } else if (pendingAction == 15) {
            pendingAction = 1;
        } else {
            if (pendingAction == 11) {
                pendingAction = 2;
                return;
            }

            if (pendingAction == 17) {
                pendingAction = 3;
                return;
            }

            if (pendingAction == 14) {
                pendingAction = 4;
            }
        }
    }

    /**
     * Accepts both the raw '5' code and select, so the answer is the same before and after
     * normalizeAction.
     */
    public static boolean isConfirmPressed() {
        return pendingAction == 14 || pendingAction == 4;
    }

    /**
     * Touch only stands in for the soft keys. A tap inside a command icon's rectangle sets
     * keyAction 5 or 6, and a tap anywhere else does nothing.
     */
    public final void pointerPressed(int x, int y) {
        // The touch is taken into the view's coordinates, which paint centres in the display.
        x -= (displayWidth - clipWidth) / 2;
        y -= (displayHeight - clipHeight) / 2;
        if (leftCommand != -1) {
            short width = GameData.commandIcons[leftCommand][2];
            short height = GameData.commandIcons[leftCommand][3];
            // With commandX and commandY at 2, as on the game screen, a 30 by 16 icon on a
            // 320-pixel-high view gives a left zone of x 3 to 31 and y 303 to 317.
            int left = commandX;
            // The touch zone is the command icon's rectangle at the bottom corner. Its size comes
            // from commandIcons entries 2 and 3, and the edges themselves do not count as hits.
            int top = clipHeight - height - commandY;
            if (x > left && x < left + width && y > top && y < top + height) {
                keyAction = 5;
            }
        }

        if (rightCommand != -1) {
            short width = GameData.commandIcons[rightCommand][2];
            short height = GameData.commandIcons[rightCommand][3];
            // The right zone mirrors the left one from the right edge. A 30-pixel icon with
            // commandX 2 on a 240-pixel view has left = 240 − 30 − 2 = 208, so it spans x 209 to
            // 237. If the two zones overlap, this later test wins.
            int left = clipWidth - width - commandX;
            int top = clipHeight - height - commandY;
            if (x > left && x < left + width && y > top && y < top + height) {
                keyAction = 6;
            }
        }
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Only stores the commands. drawCommands shows them on the next paint, and handleCommand and
     * the game-screen code read them when a soft key arrives.
     */
    public static void setCommands(int leftCommandValue, int rightCommandValue) {
        leftCommand = leftCommandValue;
        rightCommand = rightCommandValue;
        System.out.println("setCommand:" + leftCommand + "," + rightCommand);
    }

    /**
     * Clearing keyAction as well as pendingAction stops the same press from being read again next
     * frame, because run copies keyAction into pendingAction at every frame start.
     */
    public static void resetInput() {
        keyAction = -1;
        pendingAction = -1;
    }

    /**
     * Draws the soft-key icons. With the in-game menu open they are placed against the menu
     * window's margins, otherwise against the bottom corners of the view. Right command 8 is drawn
     * as an animation instead of a plain icon.
     */
    public static void drawCommands() {
        if (GameState.menuOpen) {
            if (leftCommand != -1) {
                ImageUtil.drawIcon(leftCommand, iconSheet, commandX + GameUi.leftMargin, GameUi.bottomLimit + 19, 36);
            }

            if (rightCommand != -1) {
                // Command 8 loops through animation 0 of UiAssets.rightCommandFrames at
                // tickCounter modulo its frame count, so with 4 frames tick 10 shows frame 2. The
                // return skips the plain icon.
                if (rightCommand == 8) {
                    drawCommandFrame(
                        UiAssets.rightCommandFrames, UiAssets.rightCommandParts, 226, clipHeight - 17, 0, tickCounter % UiAssets.rightCommandFrames[0].length
                    );
                    return;
                }

                ImageUtil.drawIcon(rightCommand, iconSheet, GameUi.rightLimit - commandX, GameUi.bottomLimit + 19, 40);
                return;
            }
        } else {
            if (leftCommand != -1) {
                ImageUtil.drawIcon(leftCommand, iconSheet, commandX, clipHeight - commandY, 36);
            }

            if (rightCommand != -1) {
                if (rightCommand == 8) {
                    drawCommandFrame(
                        UiAssets.rightCommandFrames, UiAssets.rightCommandParts, 226, clipHeight - 17, 0, tickCounter % UiAssets.rightCommandFrames[0].length
                    );
                    return;
                }

                ImageUtil.drawIcon(rightCommand, iconSheet, clipWidth - commandX, clipHeight - commandY, 40);
            }
        }
    }

    /**
     * Draws one frame of an animation built from parts of UiAssets.rightImage. A frame is a flat
     * list of triples: part index, x offset, y offset. A part row gives source x, y, width and
     * height in entries 1 to 4, with an optional transform in entry 5. Each part is centred on its
     * offset point, so a 20 by 10 part with offset (4, −2) at (226, 303) lands at (220, 296).
     */
    private static void drawCommandFrame(short[][][] clips, short[][] parts, int x, int y, int clip, int frame) {
        Graphics g = graphics;
        if (clip > clips.length) {
            return;
        }

        short[][] frames = clips[clip];
        // A frame index past the end is logged, and nothing is drawn.
        if (frame >= frames.length) {
            ImageUtil.logError("fameId overfload");
            return;
        }

        short[] pieces = frames[frame];

        for (int i = 0; i < pieces.length / 3; i++) {
            short part = pieces[i * 3];
            short srcX = parts[part][1];
            short srcY = parts[part][2];
            short width = parts[part][3];
            short height = parts[part][4];
            short offsetX = pieces[i * 3 + 1];
            short offsetY = pieces[i * 3 + 2];
            int drawX = x + offsetX - width / 2;
            int drawY = y + offsetY - height / 2;
            // Parts that lie wholly outside the view are skipped.
            if (drawX + width >= 0 && drawX <= clipWidth && drawY + height >= 0 && drawY <= clipHeight) {
                Image image = UiAssets.rightImage;
                // Part rows with five or fewer entries have no transform entry, so they use 0.
                if (parts[part].length <= 5) {
                    ImageUtil.drawRegion(g, image, drawX, drawY, srcX, srcY, width, height, 0);
                } else {
                    ImageUtil.drawRegion(g, image, drawX, drawY, srcX, srcY, width, height, parts[part][5]);
                }
            }
        }
    }

    /**
     * Sets up the view size and font metrics, then loops forever. Each pass updates the current
     * screen from the frame's input, repaints synchronously and sleeps so the frame lasts at least
     * frameDelayMs. An exception that reaches the outer catch ends the loop and the thread.
     */
    @Override
    public final void run() {
        // The sizes are read after full-screen mode is set, so they cover the whole screen area
        // that mode provides.
        this.setFullScreenMode(true);
        displayWidth = this.getWidth();
        displayHeight = this.getHeight();
        // The view never grows past its default 240 by 320. A smaller display shrinks it, and a
        // larger display leaves a border that paint fills.
        if (clipWidth > displayWidth) {
            clipWidth = displayWidth;
        }

        if (clipHeight > displayHeight) {
            clipHeight = displayHeight;
        }

        ImageUtil.log("SCREEN:" + displayWidth + "," + displayHeight, true);
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }

        // A CJK sample glyph is measured because several menu layouts count in CJK glyph widths. A
        // reported width of 0 falls back to 12.
        chineseCharWidth = font.stringWidth("测");
        if (chineseCharWidth == 0) {
            chineseCharWidth = 12;
        }

        fontHeight = font.getHeight();
        if (fontHeight == 0) {
            fontHeight = 13;
        }

        // The program starts at the logo screen 2, so splash screens 0 and 1 are not reached from
        // here.
        this.setScreen(2);

        try {
            while (true) {
                // The previous frame's length, from its start to the end of its sleep. fpsTimerMs
                // counts down one second, and when it drops below zero the frames counted in that
                // window become lastFps. With steady 70 ms frames, 14 frames are counted and the
                // 15th takes the timer from 20 to −50, which becomes 950.
                frameElapsedMs = frameStartMs - lastTimeMs;
                lastTimeMs = System.currentTimeMillis();
                fpsTimerMs -= frameElapsedMs;
                if (fpsTimerMs < 0L) {
                    fpsTimerMs += 1000L;
                    // If a frame overshoots the window by more than a full second, adding 1000
                    // still leaves the timer negative, so it restarts at a whole second.
                    if (fpsTimerMs < 0L) {
                        fpsTimerMs = 1000L;
                    }

                    this.lastFps = this.fpsCounter;
                    this.fpsCounter = 0;
                } else {
                    this.fpsCounter++;
                }

                tickCounter++;
                frameCounter++;
                // The frame's input is taken once here, and every handler below reads this same
                // value.
                pendingAction = keyAction;
                // While paused, nothing updates and every action except the left soft key is
                // dropped. That key resumes the game, restarting the title music on screen 5, or
                // the map music on screen 6 when no map is loading.
                if (paused) {
                    if (pendingAction == 5) {
                        if (screenState == 5) {
                            ImageUtil.playMusic(0, -1);
                        } else if (screenState == 6 && GameState.pendingMapData == null) {
                            ImageUtil.playMusic(GameData.mapMusic[GameState.currentMap], -1);
                        }

                        paused = false;
                    }

                    resetInput();
                } else {
                    switch (screenState) {
                        // Splash screens advance after 30 ticks, about 2.1 s at 70 ms per frame,
                        // and ignore keys.
                        case 0:
                            if (tickCounter >= 30) {
                                this.setScreen(1);
                            }

                            resetInput();
                            break;
                        case 1:
                            if (tickCounter >= 30) {
                                this.setScreen(2);
                            }

                            resetInput();
                            break;
                        case 2:
                            if (tickCounter >= 30) {
                                this.setScreen(3);
                            }

                            resetInput();
                            break;
                        case 3:
                            // The sound prompt acts only through the soft-key commands 4 and 5.
                            this.handleCommand();
                            resetInput();
                            break;
                        case 4:
                            // The title animation plays once. Screen 5 starts when tickCounter
                            // reaches the last frame index of animation 0, the frame
                            // drawTitleScreen draws at tickCounter modulo the length. With 40
                            // frames that happens at tick 39.
                            if (UiAssets.frameData[0].length - 1 <= tickCounter) {
                                this.setScreen(5);
                            }

                            resetInput();
                            break;
                        case 5:
                            // On the title menu, left and right, or '4' and '6', move the cursor.
                            // lastDirection remembers which way, for drawTitleScreen.
                            normalizeAction();
                            if (pendingAction == 0) {
                                this.lastDirection = 1;
                                this.menuCursor--;
                            } else if (pendingAction == 1) {
                                this.lastDirection = 0;
                                this.menuCursor++;
                            }

                            // Wraps the cursor around the menu. With six entries, moving left from
                            // 0 gives (−1 + 6) % 6 = 5, the shop entry, and moving right from 5
                            // gives 0.
                            this.menuCursor = (this.menuCursor + menuItems.length) % menuItems.length;
                            this.handleCommand();
                            resetInput();
                            break;
                        case 6: {
                            // Each frame on the game screen adds one to loadStep. While a map is
                            // pending, that count picks the loading work below, and steps with no
                            // case do nothing. This spreads the work over about 30 frames, so
                            // paint can draw the progress bar between steps.
                            GameState.loadStep++;
                            boolean eventHandled = false;
                            // Map loading is spread over several frames, one step per frame
                            if (GameState.pendingMapData != null) {
                                switch (GameState.loadStep) {
                                    case 1:
                                        // Step 1 stops the music and makes the pending map
                                        // current, so later steps and paint refer to it.
                                        ImageUtil.stopMusic();
                                        GameState.currentMap = GameState.pendingMapData[0];
                                        break;
                                    case 3:
                                        // Step 3 unloads the previous map through
                                        // GameState.unloadMap.
                                        GameState.unloadMap();
                                        break;
                                    case 6:
                                        // Step 6 reads each item data file only while its field is
                                        // null, so the files stay loaded across map changes.
                                        if (ItemUtil.dataB == null) {
                                            ItemUtil.dataB = ItemUtil.loadFile("/data/arm/b.bin");
                                        }

                                        if (ItemUtil.dataC == null) {
                                            ItemUtil.dataC = ItemUtil.loadFile("/data/arm/c.bin");
                                        }

                                        if (ItemUtil.dataF == null) {
                                            ItemUtil.dataF = ItemUtil.loadFile("/data/arm/f.bin");
                                        }

                                        if (ItemUtil.dataW == null) {
                                            ItemUtil.dataW = ItemUtil.loadFile("/data/arm/w.bin");
                                        }

                                        if (ItemUtil.dataS == null) {
                                            ItemUtil.dataS = ItemUtil.loadFile("/data/arm/s.bin");
                                        }

                                        if (ItemUtil.dataR == null) {
                                            ItemUtil.dataR = ItemUtil.loadFile("/data/arm/r.bin");
                                        }

                                        if (ItemUtil.dictionary == null) {
                                            ItemUtil.dictionary = ImageUtil.loadBytes("/data/arm/dic.bin");
                                        }
                                        break;
                                    case 9: {
                                        short[] mapData = GameState.pendingMapData;
                                        if (TileMap.tileSheet == null) {
                                            TileMap.tileSheet = ImageUtil.loadTileSheet("/data/map/buildings.dat");
                                        }

                                        // Step 9 loads the map grid. Tiles are 16 pixels, so pixel
                                        // sizes are tile counts shifted left by 4: a 50-column map
                                        // is 800 pixels wide. The camera starts centred on the
                                        // entry tile, so column 28 on a 240-pixel view gives camX
                                        // = 448 − 120 = 328 before clamping.
                                        TileMap.mapLayers = ImageUtil.loadMapLayers("/data/map/map_" + mapData[0] + ".dat");
                                        TileMap.mapPixelW = TileMap.mapLayers[0].length << 4;
                                        TileMap.mapPixelH = TileMap.mapLayers.length << 4;
                                        TileMap.camX = (mapData[1] << 4) - clipWidth / 2;
                                        TileMap.camY = (mapData[2] << 4) - clipHeight / 2;
                                        TileMap.clampCamera();
                                        TileMap.lastCamX = TileMap.camX;
                                        TileMap.lastCamY = TileMap.camY;
                                        TileMap.drawY = TileMap.camY;
                                        TileMap.dirty = true;
                                        // The tile buffer covers the view plus two tiles each way
                                        // in whole tiles: (240 / 16 + 2) × 16 = 272 by (320 / 16 +
                                        // 2) × 16 = 352. Addition binds before the shift. The
                                        // buffer is created once and reused for later maps, and
                                        // dirty makes paint redraw it in full.
                                        TileMap.bufW = clipWidth / 16 + 2 << 4;
                                        TileMap.bufH = clipHeight / 16 + 2 << 4;
                                        if (TileMap.buffer == null) {
                                            TileMap.buffer = Image.createImage(TileMap.bufW, TileMap.bufH);
                                        }

                                        TileMap.bufferGraphics = TileMap.buffer.getGraphics();
                                        break;
                                    }
                                    case 12:
                                        // Step 12 drops the title animation data and loads the map
                                        // clips and actor frame sets if they are not already held.
                                        UiAssets.clipData = null;
                                        UiAssets.frameData = null;
                                        if (UiAssets.tileSet == null) {
                                            UiAssets.tileSet = ImageUtil.loadClips("/data/map/all_clips.dat");
                                        }

                                        if (UiAssets.frameSets == null) {
                                            UiAssets.frameSets = ImageUtil.loadFrameData("/data/map/actors_frames.dat");
                                        }
                                        break;
                                    case 15:
                                        // Step 15 loads the level images through UiAssets.
                                        UiAssets.loadLevelImages();
                                        break;
                                    case 18:
                                        // Step 18 creates the map's objects through
                                        // GameState.loadObjects.
                                        GameState.loadObjects();
                                        break;
                                    case 19:
                                        // Step 19 restores a save only when continue was chosen.
                                        // The player is read first and the quest state second from
                                        // one stream, so this order must match the order in which
                                        // the record was written. Quest state is reset just before
                                        // it is read.
                                        if (RmsUtil.loadRequested) {
                                            ByteArrayInputStream byteStream = new ByteArrayInputStream(RmsUtil.readRecord("rmsGAME"));
                                            DataInputStream dataStream = new DataInputStream(byteStream);
                                            Loadable player = (Loadable) GameState.player;
                                            player.read(dataStream);
                                            // A new Physics instance serves only as the Loadable
                                            // that reads the quest data.
                                            Loadable quests = new Physics();
                                            Physics.resetQuests();
                                            quests.read(dataStream);

                                            try {
                                                dataStream.close();
                                                byteStream.close();
                                            } catch (IOException exception) {
                                            }
                                        }
                                        break;
                                    case 20:
                                        Physics.resetQuests();
                                        break;
                                    case 21:
                                        // Step 21 refreshes the HUD images, and step 24 loads the
                                        // in-game menu resources.
                                        UiAssets.refreshHudImages();
                                        break;
                                    case 24:
                                        GameUi.loadResources();
                                        break;
                                    case 27:
                                        // Step 27 resets the player defaults, then puts the player
                                        // at the centre of the entry tile: tile (28, 32) gives (28
                                        // × 16 + 8, 32 × 16 + 8) = (456, 520).
                                        PlayerData.loadDefaults();
                                        if (GameState.pendingMapData != null) {
                                            GameState.player.x = (GameState.pendingMapData[1] << 4) + 8;
                                            GameState.player.y = (GameState.pendingMapData[2] << 4) + 8;
                                        }

                                        GameState.menuOpen = false;
                                        // Leaves the map in free-roaming mode with commands 2 and
                                        // 8 on the soft keys. The load and new-game request flags are
                                        // cleared so the next map change does not reload the save.
                                        setCommands(2, 8);
                                        GameState.pendingMenu = false;
                                        RmsUtil.loadRequested = false;
                                        RmsUtil.newGameRequested = false;
                                        break;
                                    case 29:
                                        // Step 29 sends event 0 with the new map number to
                                        // Physics.applyEvent.
                                        Physics.applyEvent((short) 0, (short) GameState.currentMap, (short) 0);
                                        break;
                                    case 30:
                                        // Step 30 ends loading. Clearing pendingMapData lets the
                                        // game update below run in this same frame, and paint
                                        // stops drawing the progress bar.
                                        GameState.pendingMapData = null;
                                        MessageBox.showBanner("Enter" + GameData.locationNames[GameState.currentMap], 30);
                                        // Each quest has a guard pair. Its item is dropped only
                                        // when the quest has reached stage 0 and not stage 1, and
                                        // the player is on the quest's map. At most one of these
                                        // drops happens per map entry.
                                        if (!Physics.hasReachedStage(1, 1) && GameState.currentMap == 4 && Physics.hasReachedStage(1, 0)) {
                                            GameState.dropItem(600, 128, 592);
                                        } else if (!Physics.hasReachedStage(2, 1) && GameState.currentMap == 8 && Physics.hasReachedStage(2, 0)) {
                                            GameState.dropItem(601, 432, 80);
                                        } else if (!Physics.hasReachedStage(6, 1) && GameState.currentMap == 29 && Physics.hasReachedStage(6, 0)) {
                                            GameState.dropItem(602, 784, 112);
                                        } else if (!Physics.hasReachedStage(7, 3) && GameState.currentMap == 6 && Physics.hasReachedStage(7, 2)) {
                                            GameState.dropItem(604, 352, 160);
                                        }

                                        // Each diaryPages entry equal to -1 drops its page at its
                                        // diaryPagePlaces tile (tile coordinates times 16) when that
                                        // entry belongs to the current map.
                                        for (int i = 0; i < PlayerData.diaryPages.length; i++) {
                                            if (PlayerData.diaryPages[i] == -1 && GameData.diaryPagePlaces[i][0] == GameState.currentMap) {
                                                GameState.dropItem(606, GameData.diaryPagePlaces[i][1] << 4, GameData.diaryPagePlaces[i][2] << 4);
                                            }
                                        }

                                        // The map's track starts once the banner and item drops
                                        // are set up.
                                        ImageUtil.playMusic(GameData.mapMusic[GameState.currentMap], -1);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // Runs once no map is loading.
                            if (GameState.pendingMapData == null) {
                                // When pendingMenu is set, as screen mode 18 does after the ending
                                // text, any action clears the map and returns to the title menu.
                                if (GameState.pendingMenu && pendingAction != -1) {
                                    GameState.clearMap();
                                    MainMidlet.gameCanvas.setScreen(5);
                                } else {
                                    // When MessageBox.tick returns true, the input is cleared, so
                                    // the same key does not also move the player or open a menu.
                                    if (MessageBox.tick()) {
                                        resetInput();
                                    }

                                    // When Physics.pollEvents returns true, the input is cleared,
                                    // and eventHandled keeps NPCs and enemies still for this
                                    // frame.
                                    if (Physics.pollEvents()) {
                                        eventHandled = true;
                                        resetInput();
                                    }

                                    // Outside the in-game menu, the left soft key opens menu
                                    // screen 0 and the right soft key opens the shop.
                                    if (!GameState.menuOpen && GameState.player.active) {
                                        // The break leaves the screen-6 case at once, so the
                                        // camera and actors are not updated in the frame that
                                        // opens the menu or the shop.
                                        if (pendingAction == 5) {
                                            GameUi.switchScreen(0);
                                            resetInput();
                                            break;
                                        }

                                        if (pendingAction == 6) {
                                            MainMidlet.gameCanvas.openShop(-1);
                                            resetInput();
                                            break;
                                        }
                                    }

                                    // With the menu open, input drives the menu. The break at the
                                    // end skips the camera and all actor updates, so the world
                                    // stands still.
                                    if (GameState.menuOpen) {
                                        normalizeAction();
                                        // Directions move the selection through the grid
                                        // GameUi.cellIds[screenMode][row][col]. Mode 16, a text
                                        // page, has no grid and only scrolls.
                                        if (pendingAction >= 0 && pendingAction <= 3) {
                                            if (GameUi.screenMode != 16) {
                                                int previousCol = GameUi.selCol;
                                                int previousRow = GameUi.selRow;
                                                if (pendingAction != 0 && pendingAction != 1) {
                                                    if (pendingAction == 2 || pendingAction == 3) {
                                                        if (GameUi.screenMode != 9 && GameUi.screenMode != 13) {
                                                            if (pendingAction == 2) {
                                                                GameUi.selRow--;
                                                            } else if (pendingAction == 3) {
                                                                GameUi.selRow++;
                                                            }

                                                            // Rows wrap around, and a column past the end of the
                                                            // new row falls back to 0. With 3 rows, up from row
                                                            // 0 gives (−1 + 3) % 3 = 2.
                                                            GameUi.selRow = (GameUi.selRow + GameUi.cellIds[GameUi.screenMode].length) % GameUi.cellIds[GameUi.screenMode].length;
                                                            if (GameUi.selCol >= GameUi.cellIds[GameUi.screenMode][GameUi.selRow].length) {
                                                                GameUi.selCol = 0;
                                                            }
                                                        } else {
                                                            // The skill trees have irregular layouts, so vertical moves are mapped per cell
                                                            if (pendingAction == 2) {
                                                                // Up from column 1 row 2 goes to row 0, and up from
                                                                // column 1 row 1 jumps to row 0 column 2, following
                                                                // the tree's links.
                                                                if (GameUi.selCol == 1 && GameUi.selRow == 2) {
                                                                    GameUi.selRow -= 2;
                                                                } else if (GameUi.selCol == 3 && GameUi.selRow == 2) {
                                                                    GameUi.selRow -= 2;
                                                                } else if (GameUi.selCol == 1 && GameUi.selRow == 1) {
                                                                    GameUi.selRow = 0;
                                                                    GameUi.selCol = 2;
                                                                } else if (GameUi.selCol == 2 && GameUi.selRow == 2) {
                                                                    GameUi.selRow = 1;
                                                                    GameUi.selCol = 1;
                                                                } else if (GameUi.selCol == 1 && GameUi.selRow == 4) {
                                                                    GameUi.selRow = 3;
                                                                    GameUi.selCol = 2;
                                                                } else if (GameUi.selCol == 2 && GameUi.selRow == 5) {
                                                                    GameUi.selRow = 4;
                                                                    GameUi.selCol = 1;
                                                                } else if (GameUi.selCol == 3 && GameUi.selRow == 0) {
                                                                    GameUi.selRow = 5;
                                                                    GameUi.selCol = 2;
                                                                } else if (GameUi.selCol == 1 && GameUi.selRow == 5) {
                                                                    GameUi.selRow -= 2;
                                                                } else {
                                                                    GameUi.selRow--;
                                                                }
                                                            } else if (pendingAction == 3) {
                                                                // Down mirrors those jumps: from column 1 row 0 it
                                                                // goes to row 2, and from column 2 row 0 it goes to
                                                                // row 1 column 1.
                                                                if (GameUi.selCol == 1 && GameUi.selRow == 0) {
                                                                    GameUi.selRow += 2;
                                                                } else if (GameUi.selCol == 1 && GameUi.selRow == 3) {
                                                                    GameUi.selRow += 2;
                                                                } else if (GameUi.selCol == 3 && GameUi.selRow == 0) {
                                                                    GameUi.selRow += 2;
                                                                } else if (GameUi.selCol == 3 && GameUi.selRow == 2) {
                                                                    GameUi.selRow++;
                                                                    GameUi.selCol = 2;
                                                                } else if (GameUi.selCol == 2 && GameUi.selRow == 0) {
                                                                    GameUi.selRow = 1;
                                                                    GameUi.selCol = 1;
                                                                } else if (GameUi.selCol == 1 && GameUi.selRow == 1) {
                                                                    GameUi.selRow = 2;
                                                                    GameUi.selCol = 2;
                                                                } else if (GameUi.selCol == 2 && GameUi.selRow == 3) {
                                                                    GameUi.selRow = 4;
                                                                    GameUi.selCol = 1;
                                                                } else if (GameUi.selCol == 1 && GameUi.selRow == 4) {
                                                                    GameUi.selRow = 5;
                                                                    GameUi.selCol = 2;
                                                                } else {
                                                                    GameUi.selRow++;
                                                                }
                                                            }

                                                            // The row is wrapped and the column checked the same
                                                            // way as for regular grids.
                                                            GameUi.selRow = (GameUi.selRow + GameUi.cellIds[GameUi.screenMode].length) % GameUi.cellIds[GameUi.screenMode].length;
                                                            if (GameUi.selCol >= GameUi.cellIds[GameUi.screenMode][GameUi.selRow].length) {
                                                                GameUi.selCol = 0;
                                                            }
                                                        }
                                                    }
                                                } else if (GameUi.screenMode >= 23 && GameUi.screenMode <= 30) {
                                                    // The eight diary pages, modes 23 to 30, form a
                                                    // ring. Left from 23 gives 23 + (−1 + 8) % 8 = 30,
                                                    // and right from 30 gives 23 + 8 % 8 = 23.
                                                    if (pendingAction == 0) {
                                                        GameUi.switchScreen(23 + (GameUi.screenMode - 23 - 1 + 8) % 8);
                                                    } else if (pendingAction == 1) {
                                                        GameUi.switchScreen(23 + (GameUi.screenMode - 23 + 1) % 8);
                                                    }
                                                } else {
                                                    if (pendingAction == 0) {
                                                        GameUi.selCol--;
                                                    } else if (pendingAction == 1) {
                                                        GameUi.selCol++;
                                                    }

                                                    // Columns wrap within the current row, so in a
                                                    // 4-column row, right from column 3 gives 0.
                                                    GameUi.selCol = (GameUi.selCol + GameUi.cellIds[GameUi.screenMode][GameUi.selRow].length) % GameUi.cellIds[GameUi.screenMode][GameUi.selRow].length;
                                                }

                                                // refreshInfo runs only when the selection has
                                                // actually moved.
                                                if (previousCol != GameUi.selCol || previousRow != GameUi.selRow) {
                                                    GameUi.refreshInfo();
                                                }
                                            }

                                            // Up and down also scroll any text held in textLines,
                                            // between 0 and the last offset that still fills
                                            // visibleLines. With 12 lines and 8 visible, the
                                            // offset stays from 0 to 4.
                                            if (GameUi.textLines != null) {
                                                if (pendingAction == 2 && GameUi.scrollOffset > 0) {
                                                    GameUi.scrollOffset--;
                                                }

                                                if (pendingAction == 3 && GameUi.scrollOffset + GameUi.visibleLines < GameUi.textLines.length) {
                                                    GameUi.scrollOffset++;
                                                }
                                            }

                                            // Direction keys are used up here.
                                            resetInput();
                                        }

                                        // The menu's own command mapping. Select arrives as 4
                                        // because normalizeAction has already turned '5' into 4.
                                        int command = -1;
                                        if (pendingAction == 5) {
                                            command = leftCommand;
                                        } else if (pendingAction == 6) {
                                            command = rightCommand;
                                        } else if (pendingAction == 4) {
                                            command = 0;
                                        }

                                        if (command == 0) {
                                            // Mode 19 is the sound setting. Column 0 turns sound
                                            // on and starts the map music, column 1 turns it off,
                                            // and the menu then returns to the previous mode.
                                            if (GameUi.screenMode == 19) {
                                                ImageUtil.soundOn = GameUi.selCol == 0;
                                                if (ImageUtil.soundOn) {
                                                    ImageUtil.playMusic(GameData.mapMusic[GameState.currentMap], -1);
                                                } else {
                                                    ImageUtil.stopMusic();
                                                }

                                                GameUi.switchScreen(GameUi.prevScreenMode);
                                            } else if (GameUi.screenMode != 21) {
                                                // Select on mode 13 activates the selected cell
                                                // without bounds checks. Modes 21 and 22 ignore
                                                // select, and other modes activate the cell only
                                                // when mode, row and column lie inside cellIds.
                                                if (GameUi.screenMode == 13) {
                                                    GameUi.handleAction(GameUi.cellIds[GameUi.screenMode][GameUi.selRow][GameUi.selCol]);
                                                } else if (GameUi.screenMode != 22
                                                    && GameUi.screenMode >= 0
                                                    && GameUi.screenMode < GameUi.cellIds.length
                                                    && GameUi.selRow < GameUi.cellIds[GameUi.screenMode].length
                                                    && GameUi.selCol < GameUi.cellIds[GameUi.screenMode][GameUi.selRow].length) {
                                                    GameUi.handleAction(GameUi.cellIds[GameUi.screenMode][GameUi.selRow][GameUi.selCol]);
                                                }
                                            }

                                            resetInput();
                                        } else if (command == 7) {
                                            // Command 7 activates the selected cell in any mode
                                            // whose indices are in range.
                                            if (GameUi.screenMode >= 0
                                                && GameUi.screenMode < GameUi.cellIds.length
                                                && GameUi.selRow < GameUi.cellIds[GameUi.screenMode].length
                                                && GameUi.selCol < GameUi.cellIds[GameUi.screenMode][GameUi.selRow].length) {
                                                GameUi.handleAction(GameUi.cellIds[GameUi.screenMode][GameUi.selRow][GameUi.selCol]);
                                            }

                                            resetInput();
                                        } else if (command == 6) {
                                            // Command 6 acts only in mode 12, whose page shows the
                                            // shortcut slots.
                                            if (GameUi.screenMode == 12) {
                                                GameUi.handleAction(GameUi.cellIds[GameUi.screenMode][GameUi.selRow][GameUi.selCol]);
                                            }

                                            resetInput();
                                        } else if (command == 3) {
                                            // Command 3 builds a help or detail page and shows it
                                            // in mode 16. In modes 2, 3 and 4 it shows the
                                            // selected item's text only when slot value 0 is above
                                            // 0.
                                            if (GameUi.screenMode == 2 || GameUi.screenMode == 3 || GameUi.screenMode == 4) {
                                                int slotValue = GameUi.getSlotValue(0);
                                                int slotExtra = GameUi.getSlotValue(1);
                                                if (slotValue > 0) {
                                                    GameUi.textLines = ItemUtil.itemText(
                                                        slotValue, slotExtra, GameUi.rightLimit - GameUi.leftMargin
                                                    );
                                                    GameUi.switchScreen(16);
                                                }
                                            }

                                            if (GameUi.screenMode == 11) {
                                                GameUi.textLines = ImageUtil.wrapText(
                                                    GameUi.mapHintText, '|', GameUi.rightLimit - GameUi.leftMargin
                                                );
                                                GameUi.switchScreen(16);
                                            } else if (GameUi.screenMode == 9) {
                                                // Skill cells are numbered from 300, so cell 305 is
                                                // skill 5. The text joins name and description, then
                                                // the learning condition when present, the MP cost
                                                // when it is above 0, and the effect when it is
                                                // above 0, with '|' between lines for wrapText.
                                                int skill = GameUi.cellIds[9][GameUi.selRow][GameUi.selCol] - 300;
                                                int textWidth = GameUi.rightLimit - GameUi.leftMargin;
                                                String text = "Name skills：" + PlayerData.skillNames[skill] + "|Skill description：" + PlayerData.skillTexts[skill][0];
                                                if (PlayerData.skillTexts[skill][1] != null) {
                                                    text = text + "|Learning conditions：" + PlayerData.skillTexts[skill][1];
                                                }

                                                if (PlayerData.skills[skill][1] > 0) {
                                                    text = text + "|Use MP：" + PlayerData.skills[skill][1];
                                                }

                                                // The effect value carries a percent sign for every
                                                // skill except skill 16.
                                                if (PlayerData.skills[skill][2] > 0) {
                                                    if (skill == 16) {
                                                        text = text + "| effect：" + PlayerData.skills[skill][2];
                                                    } else {
                                                        text = text + "| effect：" + PlayerData.skills[skill][2] + "%";
                                                    }
                                                }

                                                GameUi.textLines = ImageUtil.wrapText(text, '|', textWidth);
                                                GameUi.switchScreen(16);
                                            } else if (GameUi.screenMode == 10) {
                                                int task = GameUi.selRow;
                                                int textWidth = GameUi.rightLimit - GameUi.leftMargin;
                                                String text;
                                                // A negative stage means the task has not been
                                                // accepted. Otherwise the text for the current stage
                                                // is shown, so stage 2 of a task shows
                                                // taskDescriptions[task][2].
                                                if (Physics.taskStages[task] < 0) {
                                                    text = "Task：Has not yet accepted。";
                                                } else {
                                                    text = "Task description："
                                                        + GameData.taskDescriptions[task][Physics.taskStages[task]];
                                                }

                                                GameUi.textLines = ImageUtil.wrapText(text, '|', textWidth);
                                                GameUi.switchScreen(16);
                                            } else if (GameUi.screenMode == 1) {
                                                // Mode 1's help is a fixed text explaining the
                                                // attributes.
                                                GameUi.textLines = ImageUtil.wrapText(
                                                    "力量：影响角色的物理攻击强度。|敏捷：影响角色的物理防御力、魔法防御力、命中。|体力：影响角色的生命值。|精力：影响角色的魔法值、魔法攻击力、魔法防御力。|攻击：判断角色产生物理伤害能力的属性，数值越大，伤害越高。|防御：判断角色减免物理伤害能力的属性，数值越大，减免伤害越高。|命中：判断角色产生物理伤害几率的属性。|属性点：可以自由分配到力量、敏捷、体力、精力、运气五个属性上去的点数|加点：移动光标到所需加点的属性上，按中间键或5键进行加点。|加成：每个属性加号后面的数值为自动加成，会随着等级的增加自动增加。|等级：角色在游戏中的级别", '|', GameUi.rightLimit - GameUi.leftMargin
                                                );
                                                GameUi.switchScreen(16);
                                            }

                                            resetInput();
                                        } else if (command == 1) {
                                            // Back from the listed modes closes the menu and
                                            // restores commands 2 and 8. Other modes step back one
                                            // level: the text page goes to the mode it came from,
                                            // diary pages to mode 2, modes 19 to 22 to mode 15,
                                            // mode 13 to 12 and the rest to mode 0.
                                            if (GameUi.screenMode != 8
                                                && GameUi.screenMode != 7
                                                && GameUi.screenMode != 6
                                                && GameUi.screenMode != 0
                                                && GameUi.screenMode != 5
                                                && GameUi.screenMode != 4
                                                && GameUi.screenMode != 3
                                                && GameUi.screenMode != 17) {
                                                if (GameUi.screenMode == 16) {
                                                    GameUi.switchScreen(GameUi.prevScreenMode);
                                                } else if (GameUi.screenMode >= 23 && GameUi.screenMode <= 30) {
                                                    GameUi.switchScreen(2);
                                                } else if (GameUi.screenMode >= 19 && GameUi.screenMode <= 22) {
                                                    GameUi.switchScreen(15);
                                                } else if (GameUi.screenMode == 13) {
                                                    GameUi.switchScreen(12);
                                                } else {
                                                    GameUi.switchScreen(0);
                                                }
                                            } else {
                                                GameState.menuOpen = false;
                                                setCommands(2, 8);
                                            }

                                            resetInput();
                                        }

                                        // Mode-specific keys checked after the commands. '0'
                                        // (action 9) in modes 1 and 9 opens the shop with next
                                        // state 17 or 18, '*' (action 8) in mode 2 runs action
                                        // 202, and '*' in mode 11 closes the menu. normalizeAction
                                        // leaves 8 and 9 alone, so they arrive here intact.
                                        switch (GameUi.screenMode) {
                                            case 1:
                                                if (pendingAction == 9) {
                                                    MainMidlet.gameCanvas.openShop(17);
                                                }
                                                break;
                                            case 2:
                                                if (pendingAction == 8) {
                                                    GameUi.handleAction(202);
                                                    resetInput();
                                                }
                                                break;
                                            case 9:
                                                if (pendingAction == 9) {
                                                    MainMidlet.gameCanvas.openShop(18);
                                                }
                                                break;
                                            case 11:
                                                if (pendingAction == 8) {
                                                    GameState.menuOpen = false;
                                                    setCommands(2, 8);
                                                    resetInput();
                                                }
                                                break;
                                            case 18:
                                                // Scrolls the ending text up until it has fully passed
                                                if (GameUi.endingTextY + GameUi.textLines.length * fontHeight > GameUi.bottomLimit) {
                                                    GameUi.endingTextY--;
                                                } else {
                                                    // Once the last line has passed, pendingMenu makes
                                                    // the next action leave for the title menu.
                                                    GameState.pendingMenu = true;
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        break;
                                    }

                                    // The camera follows the player. Each frame it moves by
                                    // 1/smoothing of the distance between the player and the view
                                    // centre, and never lets the player get more than maxStep past
                                    // the centre. With half width 120, player x 500 and camX 300,
                                    // the distance is 80: a maxStep of 40 puts the camera at 500 −
                                    // 120 − 40 = 340, and a maxStep of 100 with smoothing 4 moves
                                    // it by 20.
                                    int targetX = GameState.player.x;
                                    int targetY = GameState.player.y;
                                    int halfWidth = clipWidth / 2;
                                    int halfHeight = clipHeight / 2;
                                    if (targetX - TileMap.camX > halfWidth) {
                                        if (targetX - TileMap.camX - halfWidth > TileMap.maxStep) {
                                            TileMap.camX = targetX - halfWidth - TileMap.maxStep;
                                        } else {
                                            // Integer division truncates, so a distance smaller
                                            // than smoothing moves the camera by 0 and the
                                            // approach stops short of exact centring.
                                            TileMap.camX += (targetX - TileMap.camX - halfWidth) / TileMap.smoothing;
                                        }
                                    } else if (targetX - TileMap.camX < halfWidth) {
                                        if (targetX - TileMap.camX - halfWidth < -TileMap.maxStep) {
                                            TileMap.camX = targetX - halfWidth + TileMap.maxStep;
                                        } else {
                                            TileMap.camX += (targetX - TileMap.camX - halfWidth) / TileMap.smoothing;
                                        }
                                    }

                                    // The vertical axis follows the same rule, using the half
                                    // height.
                                    if (targetY - TileMap.camY > halfHeight) {
                                        if (targetY - TileMap.camY - halfHeight > TileMap.maxStep) {
                                            TileMap.camY = targetY - halfHeight - TileMap.maxStep;
                                        } else {
                                            TileMap.camY += (targetY - TileMap.camY - halfHeight) / TileMap.smoothing;
                                        }
                                    } else if (targetY - TileMap.camY < halfHeight) {
                                        if (targetY - TileMap.camY - halfHeight < -TileMap.maxStep) {
                                            TileMap.camY = targetY - halfHeight + TileMap.maxStep;
                                        } else {
                                            TileMap.camY += (targetY - TileMap.camY - halfHeight) / TileMap.smoothing;
                                        }
                                    }

                                    // The camera is clamped to the map after following. A move
                                    // counts only when the clamped position changed, and
                                    // refreshView runs only then.
                                    TileMap.clampCamera();
                                    boolean cameraMoved;
                                    if (TileMap.lastCamX == TileMap.camX && TileMap.lastCamY == TileMap.camY) {
                                        cameraMoved = false;
                                    } else {
                                        TileMap.lastCamX = TileMap.camX;
                                        TileMap.lastCamY = TileMap.camY;
                                        cameraMoved = true;
                                    }

                                    if (cameraMoved) {
                                        GameState.refreshView();
                                    }

                                    // Shake alternates the drawn row by −1 and +1 and changes only
                                    // drawY, not the camera. shakeTicks 4 gives −1, +1, −1, +1 and
                                    // then 0.
                                    if (TileMap.shakeTicks > 0) {
                                        TileMap.shakeOffset = TileMap.shakeTicks % 2 == 0 ? -1 : 1;
                                        TileMap.shakeTicks--;
                                    } else {
                                        TileMap.shakeOffset = 0;
                                    }

                                    // drawY is kept within 0 and mapPixelH − clipHeight, so the
                                    // view never reaches past the map's top or bottom.
                                    TileMap.drawY = TileMap.camY + TileMap.shakeOffset;
                                    if (TileMap.drawY < 0) {
                                        TileMap.drawY = 0;
                                    }

                                    if (TileMap.drawY > TileMap.mapPixelH - clipHeight) {
                                        TileMap.drawY = TileMap.mapPixelH - clipHeight;
                                    }

                                    // Actors update every frame. NPCs and enemies are skipped in a
                                    // frame where a physics event was handled, and inactive
                                    // enemies and projectiles are skipped.
                                    for (int i = 0; i < GameState.actors.size; i++) {
                                        Actor actor = (Actor) GameState.actors.get(i);
                                        actor.update();
                                    }

                                    if (!eventHandled) {
                                        for (int i = 0; i < GameState.npcs.size; i++) {
                                            Actor npc = (Actor) GameState.npcs.get(i);
                                            npc.update();
                                        }

                                        for (int i = 0; i < GameState.enemies.size; i++) {
                                            Actor enemy = (Actor) GameState.enemies.get(i);
                                            if (enemy.active) {
                                                enemy.update();
                                            }
                                        }
                                    }

                                    for (int i = 0; i < GameState.projectiles.size; i++) {
                                        Actor projectile = (Actor) GameState.projectiles.get(i);
                                        if (projectile.active) {
                                            projectile.update();
                                        }
                                    }

                                    // Each drawOrder row pairs an object's index with its y.
                                    // sortRows orders the rows on column 1, and paint draws the
                                    // objects in that order.
                                    GameState.sortObjects();
                                    int orderCount = 0;

                                    for (int i = 0; i < GameState.sortedObjects.size; i++) {
                                        Actor actor = (Actor) GameState.sortedObjects.get(i);
                                        // Filling stops when drawOrder is full. Reaching 200
                                        // entries only logs the object count.
                                        if (orderCount >= GameState.drawOrder.length) {
                                            System.out.println("need more order room");
                                            break;
                                        }

                                        if (orderCount >= 200) {
                                            System.out.println("=================all objs:" + GameState.sortedObjects.size + "=================");
                                        }

                                        GameState.drawOrder[orderCount][0] = orderCount;
                                        GameState.drawOrder[orderCount][1] = actor.y;
                                        orderCount++;
                                    }

                                    ImageUtil.sortRows(GameState.drawOrder, 1, GameState.sortedObjects.size);
                                }
                            }
                            break;
                        }
                        case 7:
                            // About screen: up and down scroll one line within 0 and the last
                            // offset that fills aboutVisibleLines. The right soft key returns to
                            // the title through command 1.
                            normalizeAction();
                            if (pendingAction == 2 && this.textScroll > 0) {
                                this.textScroll--;
                            }

                            if (pendingAction == 3 && this.textScroll + this.aboutVisibleLines < aboutLines.length) {
                                this.textScroll++;
                            }

                            this.handleCommand();
                            break;
                        case 8:
                            // Sound screen: only the arrow actions move the cursor, because
                            // normalizeAction is not called here. The cursor wraps between 0 and
                            // 1, and select with menuItems {5, 5} returns to the title after
                            // setting sound from the cursor.
                            if (pendingAction == 0) {
                                this.menuCursor--;
                            } else if (pendingAction == 1) {
                                this.menuCursor++;
                            }

                            this.menuCursor = (this.menuCursor + 2) % 2;
                            this.handleCommand();
                            resetInput();
                            break;
                        case 9:
                            // Screen 9 moves a vertical cursor through menuItems when a menu
                            // exists. Otherwise only the soft-key commands act.
                            if (menuItems != null) {
                                normalizeAction();
                                if (pendingAction == 2) {
                                    this.menuCursor--;
                                } else if (pendingAction == 3) {
                                    this.menuCursor++;
                                }

                                this.menuCursor = (this.menuCursor + menuItems.length) % menuItems.length;
                            }

                            this.handleCommand();
                            resetInput();
                            break;
                        default:
                            break;
                    }
                }

                // serviceRepaints blocks until paint has finished, so updating and drawing take
                // turns, one after the other, on this thread.
                if (!this.repainting) {
                    this.repainting = true;
                    this.repaint();
                    this.serviceRepaints();
                    this.repainting = false;
                }

                frameStartMs = System.currentTimeMillis();

                try {
                    // Sleeps for what remains of the frame. If the work took 25 ms, the sleep is
                    // 45 ms, and a frame that already took 70 ms or more does not sleep.
                    if (frameStartMs - lastTimeMs < frameDelayMs) {
                        Thread.sleep(frameDelayMs - (frameStartMs - lastTimeMs));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // The time is read again after the sleep, so the next frame's elapsed time
                // includes it.
                frameStartMs = System.currentTimeMillis();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fills the whole view with one colour. It needs the graphics stored by paint.
     */
    public static void fillScreen(int color) {
        graphics.setClip(0, 0, clipWidth, clipHeight);
        graphics.setColor(color);
        graphics.fillRect(0, 0, clipWidth, clipHeight);
    }

    private void drawTitleScreen() {
        // Skips the "continue" entry when no saved game exists
        if (this.lastDirection == 0) {
            // Moving right from entry 0 onto continue with no saved game lands on entry 2, and
            // moving left from 2 lands on 0. The check runs while drawing, so the cursor is
            // corrected before the next frame's select reads it.
            if (this.menuCursor == 1 && !RmsUtil.hasRecord("rmsGAME")) {
                this.menuCursor = 2;
            }
        } else if (this.lastDirection == 1 && this.menuCursor == 1 && !RmsUtil.hasRecord("rmsGAME")) {
            this.menuCursor = 0;
        }

        // Animation 0 loops at the view centre by tickCounter. Animation 1 near the bottom shows
        // the frame numbered by menuCursor, one frame per menu entry.
        UiAssets.drawParts(UiAssets.frameData, UiAssets.clipData, clipWidth >> 1, clipHeight >> 1, 0, tickCounter % UiAssets.frameData[0].length);
        UiAssets.drawParts(UiAssets.frameData, UiAssets.clipData, clipWidth >> 1, clipHeight - 28, 1, this.menuCursor);
        drawCommands();
    }

    /**
     * Centres the splash picture on a filled background. When the picture is null, only the colour
     * is drawn.
     */
    private static void drawSplash(int bgColor) {
        fillScreen(bgColor);
        if (background != null) {
            graphics.setClip(0, 0, clipWidth, clipHeight);
            graphics.drawImage(
                background, (clipWidth - background.getWidth()) / 2, (clipHeight - background.getHeight()) / 2, 0
            );
        }

        drawCommands();
    }

    /**
     * Paints the whole display. It fills the display, moves the origin so the view is centred,
     * draws the pause page or the current screen, then restores the origin and fills the borders
     * around the view.
     */
    @Override
    protected final void paint(Graphics g) {
        graphics = g;
        g.setColor(10066329);
        g.setClip(0, 0, displayWidth, displayHeight);
        g.fillRect(0, 0, displayWidth, displayHeight);
        // On a 240 by 400 display with a 240 by 320 view, offsetX is 0 and offsetY is 40.
        int offsetX = (displayWidth - clipWidth) / 2;
        int offsetY = (displayHeight - clipHeight) / 2;
        g.translate(offsetX, offsetY);
        g.setClip(0, 0, clipWidth, clipHeight);
        // While paused, only the pause page and its hint are drawn.
        if (paused) {
            fillScreen(0);
            ImageUtil.drawText("PAUSE", clipWidth >> 1, clipHeight >> 1, 12303291, 3);
            ImageUtil.drawText("Select", 0, clipHeight, 12303291, 36);
        } else {
            switch (screenState) {
                case 0:
                case 1:
                case 2:
                    // Splash screens share one drawing and differ only in the background colour
                    // passed.
                    drawSplash(16777215);
                    break;
                case 3:
                    drawSplash(0);
                    ImageUtil.drawText(this.soundPrompt, clipWidth >> 1, clipHeight >> 1, 16777215, 3);
                    break;
                case 4:
                    this.drawTitleScreen();
                    break;
                case 5:
                    this.drawTitleScreen();
                    break;
                case 6: {
                    fillScreen(0);
                    // While a map loads, a progress bar shows loadStep out of loadTotal. On a 240
                    // by 320 view with 13-pixel lines, the bar is 180 wide at x 30, the label sits
                    // at y (320 − 6 − 13) × 70 / 100 = 210, and step 15 of 30 fills 90 pixels.
                    if (GameState.pendingMapData != null) {
                        int step = GameState.loadStep;
                        int total = GameState.loadTotal;
                        int barWidth = clipWidth * 3 / 4;
                        int barX = (clipWidth - barWidth) / 2;
                        int textY = (clipHeight - 6 - fontHeight) * 70 / 100;
                        ImageUtil.drawText("Loading...", barX, textY, 13421772, 0);
                        int barY = textY + fontHeight;
                        Primitives.fillRect(barX, barY, barWidth, 6, 3);
                        Primitives.fillBar(barX, barY, barWidth * step / total, 6, 6167);
                        break;
                    }

                    // Outside the menu, this branch draws the map, the objects and the HUD. With
                    // the menu open, the branch for GameUi.screenMode draws the menu page instead.
                    if (!GameState.menuOpen) {
                        int camX = TileMap.camX;
                        int drawY = TileMap.drawY;
                        // Visible tile range: camX 328 gives columns 20 to 20 + 15 + 1 = 36, one
                        // extra for a partly shown tile.
                        int firstCol = camX / 16;
                        int lastCol = firstCol + clipWidth / 16 + 1;
                        int firstRow = drawY / 16;
                        int lastRow = firstRow + clipHeight / 16 + 1;
                        // The tile buffer wraps around; only newly exposed rows and columns are redrawn
                        if (TileMap.dirty) {
                            // A dirty buffer is redrawn in full and the cached range reset, as
                            // happens after each map load.
                            TileMap.dirty = false;
                            TileMap.redrawTiles(TileMap.bufferGraphics, firstCol, firstRow, lastCol, lastRow);
                            TileMap.cacheX0 = firstCol;
                            TileMap.cacheY0 = firstRow;
                            TileMap.cacheX1 = lastCol;
                            TileMap.cacheY1 = lastRow;
                        }

                        // When the view has moved sideways, only the columns that came into view
                        // are drawn. Moving right redraws from the old last column + 1 to the new
                        // last column, and moving left from the new first column to the old first
                        // column − 1. Rows are handled the same way below.
                        if (TileMap.cacheX0 != firstCol) {
                            int fromCol;
                            int toCol;
                            if (TileMap.cacheX0 < firstCol) {
                                fromCol = TileMap.cacheX1 + 1;
                                toCol = lastCol;
                            } else {
                                fromCol = firstCol;
                                toCol = TileMap.cacheX0 - 1;
                            }

                            TileMap.redrawTiles(TileMap.bufferGraphics, fromCol, firstRow, toCol, lastRow);
                            TileMap.cacheX0 = firstCol;
                            TileMap.cacheX1 = lastCol;
                        }

                        if (TileMap.cacheY0 != firstRow) {
                            int fromRow;
                            int toRow;
                            if (TileMap.cacheY0 < firstRow) {
                                fromRow = TileMap.cacheY1 + 1;
                                toRow = lastRow;
                            } else {
                                fromRow = firstRow;
                                toRow = TileMap.cacheY0 - 1;
                            }

                            TileMap.redrawTiles(TileMap.bufferGraphics, firstCol, fromRow, lastCol, toRow);
                            TileMap.cacheY0 = firstRow;
                            TileMap.cacheY1 = lastRow;
                        }

                        // The view is copied out of the wrapping buffer in one, two or four
                        // pieces, depending on whether it crosses the buffer's right or bottom
                        // edge. With camX 328 and a 272-pixel buffer, srcX is 56 and endX is 568 %
                        // 272 = 24. Since endX is not past srcX, 216 columns come from x 56 and
                        // the last 24 from x 0, drawn at view x 216.
                        int srcX = camX % TileMap.bufW;
                        int srcY = drawY % TileMap.bufH;
                        int endX = (camX + clipWidth) % TileMap.bufW;
                        int endY = (drawY + clipHeight) % TileMap.bufH;
                        if (endX > srcX) {
                            if (endY > srcY) {
                                TileMap.drawMap(srcX, srcY, clipWidth, clipHeight, 0, 0);
                            } else {
                                TileMap.drawMap(srcX, srcY, clipWidth, clipHeight - endY, 0, 0);
                                TileMap.drawMap(srcX, 0, clipWidth, endY, 0, clipHeight - endY);
                            }
                        } else if (endY > srcY) {
                            TileMap.drawMap(srcX, srcY, clipWidth - endX, clipHeight, 0, 0);
                            TileMap.drawMap(0, srcY, endX, clipHeight, clipWidth - endX, 0);
                        } else {
                            TileMap.drawMap(srcX, srcY, clipWidth - endX, clipHeight - endY, 0, 0);
                            TileMap.drawMap(srcX, 0, clipWidth - endX, endY, 0, clipHeight - endY);
                            TileMap.drawMap(0, srcY, endX, clipHeight - endY, clipWidth - endX, 0);
                            TileMap.drawMap(0, 0, endX, endY, clipWidth - endX, clipHeight - endY);
                        }

                        // Objects are drawn in the order run sorted into drawOrder. An index at or
                        // past the current list size is skipped.
                        if (GameState.sortedObjects != null) {
                            for (int i = 0; i < GameState.sortedObjects.size; i++) {
                                int index;
                                Actor actor;
                                if ((index = GameState.drawOrder[i][0]) < GameState.sortedObjects.size
                                    && (actor = (Actor) GameState.sortedObjects.get(index)) != null) {
                                    actor.draw();
                                }
                            }
                        }

                        Graphics hud = graphics;
                        hud.setClip(0, 0, clipWidth, clipHeight);
                        // Anchor 36 is BOTTOM | LEFT in Graphics, so the HUD image sits on the
                        // bottom-left corner of the view.
                        hud.drawImage(GameUi.uiImages[6], 0, clipHeight, 36);
                        // The first two bars scale stats[1] of stats[2] and stats[3] of stats[4]
                        // to 75 pixels, so 30 of 120 gives 2250 / 120 = 18 pixels.
                        Primitives.fillBar(31, clipHeight - 16, PlayerData.stats[1] * 75 / PlayerData.stats[2], 2, 16711680);
                        Primitives.fillBar(31, clipHeight - 6, PlayerData.stats[3] * 75 / PlayerData.stats[4], 2, 255);
                        // The third bar is a full 182 pixels when stats[5] exceeds stats[7].
                        // Otherwise it shows stats[6] − (stats[7] − stats[5]) out of stats[6], so
                        // stats[5] 120, stats[6] 100 and stats[7] 150 give 70 × 182 / 100 = 127
                        // pixels.
                        if (PlayerData.stats[5] > PlayerData.stats[7]) {
                            Primitives.fillBar(31, clipHeight - 26, 182, 2, 16750848);
                        } else {
                            Primitives.fillBar(
                                31,
                                clipHeight - 26,
                                (PlayerData.stats[6] - (PlayerData.stats[7] - PlayerData.stats[5])) * 182 / PlayerData.stats[6],
                                2,
                                16750848
                            );
                        }

                        // The quick-slot row sits 20 pixels above the bottom. Slot i is at x 111 +
                        // 21 × i, so slot 2 is at 153, and its key label goes 18 pixels right and
                        // 18 down.
                        short slotY = (short) (clipHeight - 20);
                        hud.setClip(0, 0, clipWidth, clipHeight);

                        // The last three quick slots are drawn elsewhere, only while the item bar
                        // is open.
                        for (int i = 0; i < PlayerData.shortcuts.length - 3; i++) {
                            if (PlayerData.shortcuts[i] >= 0) {
                                // The listed slot values take the second branch and draw the plain
                                // icon while the matching skill timer is above zero. All others
                                // draw the image 18 entries further on.
                                if (PlayerData.shortcuts[i] != 13
                                    && PlayerData.shortcuts[i] != 4
                                    && PlayerData.shortcuts[i] != 9
                                    && PlayerData.shortcuts[i] != 14
                                    && PlayerData.shortcuts[i] != 3
                                    && PlayerData.shortcuts[i] != 8) {
                                    hud.drawImage(GameUi.skillIcons[PlayerData.shortcuts[i] + 18], 111 + i * 21, slotY, 0);
                                    ImageUtil.drawNumber(GameUi.fontImages, GameUi.skillKeys[i], 111 + i * 21 + 18, slotY + 18, 40);
                                    hud.setClip(0, 0, clipWidth, clipHeight);
                                } else if (PlayerData.skillTimers[PlayerData.skillTimerIndex[PlayerData.shortcuts[i]]] > 0) {
                                    hud.drawImage(GameUi.skillIcons[PlayerData.shortcuts[i]], 111 + i * 21, slotY, 0);
                                    ImageUtil.drawNumber(GameUi.fontImages, GameUi.skillKeys[i], 111 + i * 21 + 18, slotY + 18, 40);
                                    hud.setClip(0, 0, clipWidth, clipHeight);
                                } else {
                                    hud.drawImage(GameUi.skillIcons[PlayerData.shortcuts[i] + 18], 111 + i * 21, slotY, 0);
                                    ImageUtil.drawNumber(GameUi.fontImages, GameUi.skillKeys[i], 111 + i * 21 + 18, slotY + 18, 40);
                                    hud.setClip(0, 0, clipWidth, clipHeight);
                                }
                            }
                        }

                        // Active effect icons blink
                        if (frameCounter % 12 > 0 && frameCounter % 12 < 6) {
                            // The icons are drawn while frameCounter % 12 is 1 to 5, so they show
                            // for 5 frames in every 12. Each effect has its own place, 18 pixels
                            // apart, going leftward from 18 pixels inside the right edge.
                            if (PlayerData.stimulantTicks > 0) {
                                hud.drawImage(GameUi.stateImages[0], clipWidth - 18, 8, 0);
                            }

                            if (PlayerData.heroPotionTicks > 0) {
                                hud.drawImage(GameUi.stateImages[1], clipWidth - 36, 8, 0);
                            }

                            if (PlayerData.scrollTicks > 0) {
                                hud.drawImage(GameUi.stateImages[2], clipWidth - 54, 8, 0);
                            }

                            if (PlayerData.skillTimers[11] > 0) {
                                hud.drawImage(GameUi.skillIcons[34], clipWidth - 72, 8, 0);
                            }

                            if (PlayerData.skillTimers[12] > 0) {
                                hud.drawImage(GameUi.skillIcons[35], clipWidth - 90, 8, 0);
                            }
                        }

                        // While itemBarTicks is above 0, item shortcuts 5 to 7 are drawn 13 pixels
                        // apart from the left edge, just above the HUD image, and labelled 1 to 3.
                        if (PlayerData.itemBarTicks > 0) {
                            for (int i = 5; i < 8; i++) {
                                ImageUtil.drawSprite(
                                    1, GameUi.uiImages[5], GameUi.barRects, 13 * (i - 5), clipHeight - GameUi.uiImages[6].getHeight(), 36, 0
                                );
                                if (PlayerData.shortcuts[i] >= 0) {
                                    GameUi.drawItemIcon(
                                        PlayerData.shortcuts[i], 13 * (i - 5) + 8, clipHeight - GameUi.uiImages[6].getHeight() - 8
                                    );
                                }

                                ImageUtil.drawNumber(
                                    GameUi.digitImages, i - 4, 13 * (i - 5) + 8, clipHeight - GameUi.uiImages[6].getHeight() - 8, 20
                                );
                            }
                        }
                    } else {
                        switch (GameUi.screenMode) {
                            case 0: {
                                GameUi.drawWindowBackground();
                                ImageUtil.drawText(
                                    GameUi.menuLabel,
                                    clipWidth >> 1,
                                    14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2,
                                    16765052,
                                    1
                                );
                                // The list's x is (clipWidth − 2 × glyph width) >> 1, which is 108
                                // with 12-pixel glyphs on a 240-pixel view, since subtraction
                                // binds before the shift. Rows are 13 × 6 / 4 = 19 pixels apart
                                // and the list is centred vertically.
                                int x = clipWidth - (chineseCharWidth << 1) >> 1;
                                int areaHeight = GameUi.bottomLimit - GameUi.topMargin;
                                int areaTop = GameUi.topMargin + 28;
                                int lineStep = fontHeight * 6 / 4;
                                int y = areaTop + (areaHeight - GameUi.sectionNames.length * lineStep >> 1);
                                // Every box uses the width of the first name, so a longer name
                                // would extend past the rule lines.
                                int boxWidth = font.stringWidth(GameUi.sectionNames[0]) + 2;

                                for (int i = 0; i < GameUi.sectionNames.length; i++) {
                                    // The selected row takes the highlight colour, and the other
                                    // rows take the dim colour.
                                    int color = i == GameUi.selRow ? 14780957 : 11184810;
                                    Primitives.fillBar(x, y - 2, boxWidth, 1, color);
                                    Primitives.fillBar(x, y + fontHeight + 1, boxWidth - 1, 1, color);
                                    ImageUtil.drawText(GameUi.sectionNames[i], x + boxWidth / 2, y, color, 1);
                                    y += lineStep;
                                }
                                break;
                            }
                            case 1: {
                                GameUi.drawWindowBackground();
                                ImageUtil.drawText(
                                    GameUi.sectionNames[0],
                                    clipWidth >> 1,
                                    14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2,
                                    16765052,
                                    1
                                );
                                Graphics panel = graphics;
                                panel.setColor(3419690);
                                panel.setClip(0, 0, clipWidth, clipHeight);
                                panel.fillRect(
                                    GameUi.uiImages[1].getWidth(),
                                    14 + GameUi.uiImages[0].getHeight(),
                                    clipWidth - 2 * GameUi.uiImages[1].getWidth(),
                                    clipHeight - 20 - 14 - GameUi.uiImages[0].getHeight()
                                );
                                panel.setColor(2367517);
                                panel.setClip(0, 0, clipWidth, clipHeight);
                                panel.fillRect(12, 61, 51, 71);
                                int left = GameUi.leftMargin;
                                int rowY = GameUi.topMargin + 40;
                                int width = GameUi.rightLimit - left;
                                UiAssets.drawFrame(37, 119, 0, 1, frameCounter % GameState.player.frameSet[5].length);
                                int rowX = left + (width - 159 >> 1);
                                int statIndex = 0;

                                // statIndex walks PlayerData.stats apart from the row index,
                                // because some rows show two values. Row 0 shows stats[0]; rows 1
                                // and 2 show the pairs stats[1] and stats[2], then stats[3] and
                                // stats[4], with a separator; row 3 shows stats[5] and stats[7];
                                // row 4 shows stats[8]. Rows are 19 pixels apart.
                                for (int i = 0; i < PlayerData.statLabels.length; i++) {
                                    int x = rowX + 35;
                                    ImageUtil.drawSprite(7 + i, GameUi.uiImages[4], GameUi.titleRects, x, rowY, 20, 0);
                                    x += 39;
                                    GameUi.drawFrame(x, rowY, 120, 11);
                                    if (statIndex != 1 && statIndex != 3) {
                                        if (i == 4) {
                                            ImageUtil.drawNumber(GameUi.fontImages, PlayerData.stats[8], x + 60, rowY + 5, 3);
                                        } else if (i == 3) {
                                            ImageUtil.drawNumber(GameUi.fontImages, PlayerData.stats[5], x + 60 - 4, rowY + 5, 10);
                                            ImageUtil.drawNumber(GameUi.fontImages, PlayerData.stats[statIndex], x + 60 - 4, rowY + 5, 10);
                                            ImageUtil.drawImageAt(graphics, GameUi.fontImages[10], x + 60, rowY + 5, 3, 0);
                                            statIndex++;
                                            ImageUtil.drawNumber(GameUi.fontImages, PlayerData.stats[7], x + 60 + 4, rowY + 5, 6);
                                        } else {
                                            ImageUtil.drawNumber(GameUi.fontImages, PlayerData.stats[statIndex], x + 60, rowY + 5, 3);
                                        }
                                    } else {
                                        ImageUtil.drawNumber(GameUi.fontImages, PlayerData.stats[statIndex], x + 60 - 4, rowY + 5, 10);
                                        ImageUtil.drawImageAt(graphics, GameUi.fontImages[10], x + 60, rowY + 5, 3, 0);
                                        statIndex++;
                                        ImageUtil.drawNumber(GameUi.fontImages, PlayerData.stats[statIndex], x + 60 + 4, rowY + 5, 6);
                                    }

                                    rowY += 19;
                                    statIndex++;
                                }

                                panel.setColor(2367517);
                                panel.setClip(0, 0, clipWidth, clipHeight);
                                panel.fillRect(9, 172, 223, 121);
                                ImageUtil.drawSprite(12, GameUi.uiImages[4], GameUi.titleRects, clipWidth - 36 - 32 >> 1, 175, 20, 0);
                                ImageUtil.drawNumber(
                                    GameUi.fontImages,
                                    PlayerData.points[3],
                                    (clipWidth - 32 >> 1) + (36 + (PlayerData.skillPoints / 10 + 1 << 3)) / 2,
                                    175,
                                    20
                                );
                                int lineY = 196;
                                short cellWidth = GameUi.barRects[3][2];
                                short cellHeight = GameUi.barRects[3][3];

                                for (int i = 0; i < PlayerData.attributeLabels.length; i++) {
                                    ImageUtil.drawSprite(13 + i, GameUi.uiImages[4], GameUi.titleRects, 20, lineY, 20, 0);
                                    GameUi.drawFrame(49, lineY, 72, 11);
                                    ImageUtil.drawSprite(5, GameUi.uiImages[5], GameUi.barRects, 84, lineY + 3, 17, 0);
                                    ImageUtil.drawNumber(GameUi.fontImages, PlayerData.bonusStats[i], 93, lineY + 5, 3);
                                    ImageUtil.drawNumber(GameUi.fontImages, PlayerData.attributes[i], 62, lineY + 5, 3);
                                    // The selected attribute row gets a frame. The sprite beside
                                    // each row is 2 when points[3] is above 0 and the attribute is
                                    // below 999, and 3 otherwise.
                                    if (GameUi.selRow == i) {
                                        Primitives.drawBox(49 - cellWidth + 72, lineY + 11 - cellHeight, cellWidth, cellHeight, 14780957);
                                    }

                                    if (PlayerData.points[3] > 0 && PlayerData.attributes[i] < 999) {
                                        ImageUtil.drawSprite(
                                            2, GameUi.uiImages[5], GameUi.barRects, 48 - cellWidth / 2 + 72, lineY + cellHeight / 2 - 2, 17, 0
                                        );
                                    } else {
                                        ImageUtil.drawSprite(
                                            3, GameUi.uiImages[5], GameUi.barRects, 48 - cellWidth / 2 + 72, lineY + cellHeight / 2 - 2, 17, 0
                                        );
                                    }

                                    lineY += 15;
                                }

                                // Point rows start at y 193 and are 15 pixels apart.
                                int orderY = 193;
                                int spriteBase = 18;

                                for (int i = 0; i < PlayerData.pointLabels.length; i++) {
                                    // Row 3 of pointLabels is not drawn. spriteBase drops by one so
                                    // later rows keep consecutive sprite numbers.
                                    if (i == 3) {
                                        spriteBase--;
                                    } else {
                                        ImageUtil.drawSprite(spriteBase + i, GameUi.uiImages[4], GameUi.titleRects, 140, orderY, 20, 0);
                                        GameUi.drawFrame(169, orderY, 56, 11);
                                        ImageUtil.drawNumber(GameUi.fontImages, PlayerData.points[i], 197, orderY + 5, 3);
                                        orderY += 15;
                                    }
                                }

                                ImageUtil.drawText("  ", 16, 274, 16765052, 20);
                                break;
                            }
                            case 2:
                                GameUi.drawWindowBackground();
                                GameUi.drawInventory();
                                break;
                            case 3: {
                                GameUi.drawPlainBackground();
                                short cellWidth = GameUi.barRects[0][2];
                                short cellHeight = GameUi.barRects[0][3];
                                int lineHeight = fontHeight;
                                // Shop layout: the stock grid, a 12-pixel gap, then the inventory
                                // grid, followed by the gold, name and price lines. The block
                                // starts a quarter of the free height from the top, not at the
                                // centre.
                                int gridHeight = PlayerData.shopStock.length * (cellHeight + 2);
                                int totalHeight = (gridHeight << 1) + 24 + lineHeight * 3 + 4;
                                int gridWidth = PlayerData.inventory[0].length * (cellWidth + 2);
                                int x = (clipWidth - gridWidth) / 2;
                                int y = (clipHeight - totalHeight) / 4;
                                int gridX = x;
                                int gridY = y;
                                Primitives.drawBox(x - 12, y - 3, gridWidth + 24, gridHeight + 6, 6710886);

                                for (int row = 0; row < PlayerData.shopStock.length; row++) {
                                    for (int col = 0; col < PlayerData.shopStock[row].length; col++) {
                                        if (GameUi.uiImages != null) {
                                            ImageUtil.drawSprite(1, GameUi.uiImages[5], GameUi.barRects, x + col * (cellWidth + 2), y, 20, 0);
                                            GameUi.drawItemIcon(PlayerData.shopStock[row][col], x + col * (cellWidth + 2) + cellWidth / 2, y + cellHeight / 2);
                                        }
                                    }

                                    y += cellHeight + 2;
                                }

                                y += 12;
                                Primitives.drawBox(x - 12, y - 3, gridWidth + 24, PlayerData.inventory.length * (cellHeight + 2) + 6, 6710886);

                                for (int row = 0; row < PlayerData.inventory.length; row++) {
                                    for (int col = 0; col < PlayerData.inventory[row].length; col++) {
                                        ImageUtil.drawSprite(1, GameUi.uiImages[5], GameUi.barRects, x + col * (cellWidth + 2), y, 20, 0);
                                        GameUi.drawItemIcon(PlayerData.inventory[row][col][0], x + col * (cellWidth + 2) + cellWidth / 2, y + cellHeight / 2);
                                        // Stack counts from inventory entry 2 appear only for item
                                        // ids 1 to 8 and 500 to 507.
                                        if (PlayerData.inventory[row][col][0] >= 1 && PlayerData.inventory[row][col][0] <= 8
                                            || PlayerData.inventory[row][col][0] >= 500 && PlayerData.inventory[row][col][0] <= 507) {
                                            ImageUtil.drawNumber(
                                                GameUi.digitImages,
                                                PlayerData.inventory[row][col][2],
                                                x + 1 + col * (cellWidth + 2) + cellWidth / 2,
                                                y + cellHeight / 2,
                                                20
                                            );
                                        }
                                    }

                                    y += cellHeight + 2;
                                }

                                int selected = GameUi.getSelectedItemId();
                                int color;
                                // An empty cell (id 0) uses the highlight colour. Otherwise the cursor
                                // takes the item's own colour.
                                if (selected == 0) {
                                    color = 14780957;
                                } else {
                                    color = ItemUtil.itemColor(selected);
                                }

                                // The selection row counts through both grids. Rows at or past the
                                // stock's row count belong to the inventory and are shifted down
                                // by the 12-pixel gap.
                                Primitives.drawBox(
                                    gridX + (cellWidth + 2) * GameUi.selCol,
                                    gridY + (cellHeight + 2) * GameUi.selRow + (GameUi.selRow >= PlayerData.shopStock.length ? 12 : 0),
                                    cellWidth,
                                    cellHeight,
                                    color
                                );
                                y += 12;
                                x += 2;
                                int goldWidth = font.stringWidth(GameUi.goldLabel) + 1;
                                ImageUtil.drawText(GameUi.goldLabel, x, y, 12303291, 0);
                                GameUi.drawFrame(x + goldWidth + 2, y, 48, lineHeight);
                                ImageUtil.drawNumber(GameUi.fontImages, PlayerData.stats[8], x + goldWidth + 2 + 24, y + lineHeight / 2, 3);
                                int infoY = y + (lineHeight + 2);
                                if (GameUi.infoText != null) {
                                    int nameWidth = font.stringWidth(GameUi.nameLabel) + 1;
                                    int infoWidth = font.stringWidth(GameUi.infoText) + 2;
                                    // For the item text, the cursor's highlight colour is replaced
                                    // by the plain text colour.
                                    if (color == 14780957) {
                                        color = 12303291;
                                    }

                                    ImageUtil.drawText(GameUi.nameLabel, x, infoY, 12303291, 0);
                                    GameUi.drawFrame(x + nameWidth + 2, infoY, infoWidth, lineHeight);
                                    ImageUtil.drawText(GameUi.infoText, x + nameWidth + 2 + infoWidth / 2, infoY, color, 1);
                                    int priceY = infoY + (lineHeight + 2);
                                    // Stock rows show the buy price. Inventory rows show the sell
                                    // price, 30 percent of priceValue rounded down, so 250 sells
                                    // for 75.
                                    if (GameUi.selRow < PlayerData.shopStock.length) {
                                        int buyWidth = font.stringWidth(GameUi.buyPriceLabel) + 1;
                                        ImageUtil.drawText(GameUi.buyPriceLabel, x, priceY, 12303291, 0);
                                        GameUi.drawFrame(x + buyWidth + 2, priceY, 48, lineHeight);
                                        ImageUtil.drawNumber(GameUi.fontImages, GameUi.priceValue, x + buyWidth + 2 + 24, priceY + lineHeight / 2, 3);
                                        break;
                                    }

                                    int sellWidth = font.stringWidth(GameUi.sellPriceLabel) + 1;
                                    ImageUtil.drawText(GameUi.sellPriceLabel, x, priceY, 12303291, 0);
                                    GameUi.drawFrame(x + sellWidth + 2, priceY, 48, lineHeight);
                                    ImageUtil.drawNumber(GameUi.fontImages, GameUi.priceValue * 30 / 100, x + sellWidth + 2 + 24, priceY + lineHeight / 2, 3);
                                }
                                break;
                            }
                            case 4: {
                                GameUi.drawPlainBackground();
                                short cellWidth = GameUi.barRects[0][2];
                                short cellHeight = GameUi.barRects[0][3];
                                int lineHeight = fontHeight;
                                // Mode 4 uses the same layout and pricing as mode 3, over
                                // PlayerData.otherShopStock.
                                int gridHeight = PlayerData.otherShopStock.length * (cellHeight + 2);
                                int totalHeight = (gridHeight << 1) + 24 + lineHeight * 3 + 4;
                                int gridWidth = PlayerData.inventory[0].length * (cellWidth + 2);
                                int x = (clipWidth - gridWidth) / 2;
                                int y = (clipHeight - totalHeight) / 4;
                                int gridX = x;
                                int gridY = y;
                                Primitives.drawBox(x - 12, y - 3, gridWidth + 24, gridHeight + 6, 6710886);

                                for (int row = 0; row < PlayerData.otherShopStock.length; row++) {
                                    for (int col = 0; col < PlayerData.otherShopStock[row].length; col++) {
                                        if (GameUi.uiImages != null) {
                                            ImageUtil.drawSprite(1, GameUi.uiImages[5], GameUi.barRects, x + col * (cellWidth + 2), y, 20, 0);
                                            GameUi.drawItemIcon(PlayerData.otherShopStock[row][col], x + col * (cellWidth + 2) + cellWidth / 2, y + cellHeight / 2);
                                        }
                                    }

                                    y += cellHeight + 2;
                                }

                                y += 12;
                                Primitives.drawBox(x - 12, y - 3, gridWidth + 24, PlayerData.inventory.length * (cellHeight + 2) + 6, 6710886);

                                for (int row = 0; row < PlayerData.inventory.length; row++) {
                                    for (int col = 0; col < PlayerData.inventory[row].length; col++) {
                                        ImageUtil.drawSprite(1, GameUi.uiImages[5], GameUi.barRects, x + col * (cellWidth + 2), y, 20, 0);
                                        GameUi.drawItemIcon(PlayerData.inventory[row][col][0], x + col * (cellWidth + 2) + cellWidth / 2, y + cellHeight / 2);
                                        if (PlayerData.inventory[row][col][0] >= 1 && PlayerData.inventory[row][col][0] <= 8
                                            || PlayerData.inventory[row][col][0] >= 500 && PlayerData.inventory[row][col][0] <= 507) {
                                            ImageUtil.drawNumber(
                                                GameUi.digitImages,
                                                PlayerData.inventory[row][col][2],
                                                x + 1 + col * (cellWidth + 2) + cellWidth / 2,
                                                y + cellHeight / 2,
                                                20
                                            );
                                        }
                                    }

                                    y += cellHeight + 2;
                                }

                                int selected = GameUi.getSelectedItemId();
                                int color;
                                if (selected == 0) {
                                    color = 14780957;
                                } else {
                                    color = ItemUtil.itemColor(selected);
                                }

                                Primitives.drawBox(
                                    gridX + (cellWidth + 2) * GameUi.selCol,
                                    gridY + (cellHeight + 2) * GameUi.selRow + (GameUi.selRow >= PlayerData.otherShopStock.length ? 12 : 0),
                                    cellWidth,
                                    cellHeight,
                                    color
                                );
                                y += 12;
                                x += 2;
                                int goldWidth = font.stringWidth(GameUi.goldLabel) + 1;
                                ImageUtil.drawText(GameUi.goldLabel, x, y, 12303291, 0);
                                GameUi.drawFrame(x + goldWidth + 2, y, 48, lineHeight);
                                ImageUtil.drawNumber(GameUi.fontImages, PlayerData.stats[8], x + goldWidth + 2 + 24, y + lineHeight / 2, 3);
                                int infoY = y + (lineHeight + 2);
                                if (GameUi.infoText != null) {
                                    int nameWidth = font.stringWidth(GameUi.nameLabel) + 1;
                                    int infoWidth = font.stringWidth(GameUi.infoText) + 2;
                                    if (color == 14780957) {
                                        color = 12303291;
                                    }

                                    ImageUtil.drawText(GameUi.nameLabel, x, infoY, 12303291, 0);
                                    GameUi.drawFrame(x + nameWidth + 2, infoY, infoWidth, lineHeight);
                                    ImageUtil.drawText(GameUi.infoText, x + nameWidth + 2 + infoWidth / 2, infoY, color, 1);
                                    int priceY = infoY + (lineHeight + 2);
                                    if (GameUi.selRow < PlayerData.otherShopStock.length) {
                                        int buyWidth = font.stringWidth(GameUi.buyPriceLabel) + 1;
                                        ImageUtil.drawText(GameUi.buyPriceLabel, x, priceY, 12303291, 0);
                                        GameUi.drawFrame(x + buyWidth + 2, priceY, 48, lineHeight);
                                        ImageUtil.drawNumber(GameUi.fontImages, GameUi.priceValue, x + buyWidth + 2 + 24, priceY + lineHeight / 2, 3);
                                        break;
                                    }

                                    int sellWidth = font.stringWidth(GameUi.sellPriceLabel) + 1;
                                    ImageUtil.drawText(GameUi.sellPriceLabel, x, priceY, 12303291, 0);
                                    GameUi.drawFrame(x + sellWidth + 2, priceY, 48, lineHeight);
                                    ImageUtil.drawNumber(GameUi.fontImages, GameUi.priceValue * 30 / 100, x + sellWidth + 2 + 24, priceY + lineHeight / 2, 3);
                                }
                                break;
                            }
                            case 5: {
                                GameUi.drawPlainBackground();
                                // Same list layout as mode 0, but centred on four glyph widths,
                                // (240 − 48) >> 1 = 96, over the full margin area and listing
                                // GameUi.shopTabs.
                                int x = clipWidth - (chineseCharWidth << 2) >> 1;
                                int areaHeight = GameUi.bottomLimit - GameUi.topMargin;
                                int areaTop = GameUi.topMargin;
                                int lineStep = fontHeight * 6 / 4;
                                int y = areaTop + (areaHeight - GameUi.shopTabs.length * lineStep >> 1);
                                int boxWidth = font.stringWidth(GameUi.shopTabs[0]) + 2;

                                for (int i = 0; i < GameUi.shopTabs.length; i++) {
                                    int color = i == GameUi.selRow ? 14780957 : 11184810;
                                    Primitives.fillBar(x, y - 2, boxWidth, 1, color);
                                    Primitives.fillBar(x, y + fontHeight + 1, boxWidth - 1, 1, color);
                                    ImageUtil.drawText(GameUi.shopTabs[i], x + boxWidth / 2, y, color, 1);
                                    y += lineStep;
                                }
                                break;
                            }
                            case 6:
                            case 7:
                            case 8: {
                                GameUi.drawWindowBackground();
                                Graphics panel = graphics;
                                panel.setColor(3419690);
                                panel.fillRect(
                                    GameUi.uiImages[1].getWidth(),
                                    14 + GameUi.uiImages[0].getHeight(),
                                    clipWidth - 2 * GameUi.uiImages[1].getWidth(),
                                    clipHeight - 20 - 14 - GameUi.uiImages[0].getHeight()
                                );
                                ImageUtil.drawText(
                                    GameUi.strengthenLabel,
                                    clipWidth >> 1,
                                    14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2,
                                    16765052,
                                    1
                                );
                                int left = GameUi.leftMargin;
                                int top = GameUi.topMargin + 40;
                                int areaHeight = GameUi.bottomLimit - GameUi.topMargin;
                                int width = GameUi.rightLimit - GameUi.leftMargin;
                                short cellWidth = GameUi.barRects[0][2];
                                short cellHeight = GameUi.barRects[0][3];
                                int infoWidth = chineseCharWidth * 6;
                                int lineHeight = fontHeight;
                                int rowStep = fontHeight * 5 / 4;
                                // Equipment slots sit in pairs: even indices at the left margin,
                                // odd ones right-aligned. The slot number is selRow × 2 + selCol,
                                // so row 2 column 1 is slot 5. The loop advances i twice per pass
                                // and stops after a lone last slot.
                                int y = top + (areaHeight - rowStep * PlayerData.equipLabelFrames.length / 2 - PlayerData.inventory.length * cellHeight - (lineHeight << 1)) / 2;
                                int selected = GameUi.getSelectedItemId();
                                int color;
                                if (selected == 0) {
                                    color = 14780957;
                                } else {
                                    color = ItemUtil.itemColor(selected);
                                }

                                // Equipment slots are laid out in two columns
                                for (int i = 0; i < PlayerData.equipLabelFrames.length; i++) {
                                    ImageUtil.drawSprite(PlayerData.equipLabelFrames[i], GameUi.uiImages[4], GameUi.titleRects, left, y, 0, 0);
                                    ImageUtil.drawSprite(0, GameUi.uiImages[5], GameUi.barRects, left + 23, y + 5, 6, 0);
                                    GameUi.drawItemIcon(PlayerData.equipment[i][0], left + 23 + cellWidth / 2, y + 5);
                                    if ((GameUi.selRow << 1) + GameUi.selCol == i) {
                                        Primitives.drawBox(left + 23, y + 5 - cellHeight / 2, cellWidth, cellHeight, color);
                                    }

                                    i++;
                                    if (i >= PlayerData.equipLabelFrames.length) {
                                        break;
                                    }

                                    ImageUtil.drawSprite(PlayerData.equipLabelFrames[i], GameUi.uiImages[4], GameUi.titleRects, left + width, y, 24, 0);
                                    ImageUtil.drawSprite(0, GameUi.uiImages[5], GameUi.barRects, left + width - 23, y + 5, 10, 0);
                                    GameUi.drawItemIcon(PlayerData.equipment[i][0], left + width - 23 - cellWidth / 2, y + 5);
                                    if ((GameUi.selRow << 1) + GameUi.selCol == i) {
                                        Primitives.drawBox(left + width - 23 - cellWidth, y + 5 - cellHeight / 2, cellWidth, cellHeight, color);
                                    }

                                    y += rowStep;
                                }

                                // The character preview box is sized from the height of the slot
                                // rows: padding is half of what is left after 46 pixels. Rows
                                // taking 100 pixels give padding 27, a box 76 wide and 73 high.
                                int padding = (rowStep * (PlayerData.equipLabelFrames.length / 2) - 46) / 2;
                                int boxWidth = 22 + (padding << 1);
                                int boxHeight = 46 + padding;
                                Primitives.drawBox(left + width / 2 - boxWidth / 2, y - padding - boxHeight + (boxHeight - 46) / 2, boxWidth, boxHeight, 12303291);
                                panel.setColor(2367517);
                                panel.fillRect(left + width / 2 - boxWidth / 2, y - padding - boxHeight + (boxHeight - 46) / 2, boxWidth, boxHeight);
                                UiAssets.drawFrame(left + width / 2, y - padding, 0, 1, frameCounter % GameState.player.frameSet[5].length);
                                y += 20;
                                if (GameUi.infoText != null) {
                                    if (color == 14780957) {
                                        color = 12303291;
                                    }

                                    // The label sprite and the text frame are centred together
                                    // across the area width.
                                    int labelX = GameUi.leftMargin + (width - GameUi.titleRects[GameUi.titleIndex][2] - infoWidth - 1) / 2;
                                    ImageUtil.drawSprite(GameUi.titleIndex, GameUi.uiImages[4], GameUi.titleRects, labelX, y, 0, 0);
                                    int infoX = labelX + (GameUi.titleRects[GameUi.titleIndex][2] + 2);
                                    GameUi.drawFrame(infoX, y, infoWidth, lineHeight);
                                    ImageUtil.drawText(GameUi.infoText, infoX + infoWidth / 2, y, color, 1);
                                }
                                break;
                            }
                            case 9: {
                                GameUi.drawWindowBackground();
                                Graphics panel = graphics;
                                panel.setColor(3419690);
                                panel.fillRect(
                                    GameUi.uiImages[1].getWidth(),
                                    14 + GameUi.uiImages[0].getHeight(),
                                    clipWidth - 2 * GameUi.uiImages[1].getWidth(),
                                    clipHeight - 20 - 14 - GameUi.uiImages[0].getHeight()
                                );
                                ImageUtil.drawText(
                                    GameUi.sectionNames[2],
                                    clipWidth >> 1,
                                    14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2,
                                    16765052,
                                    1
                                );
                                panel.setClip(0, 0, clipWidth, clipHeight);
                                panel.setColor(2367517);
                                // Skill tree page: four fixed panels, each 81 by 92, at x 26 and
                                // 134 and y 54 and 164, with labels under them. Each skill icon is
                                // skillIcons[i] or skillIcons[i + 18] at its fixed place,
                                // depending on skills[i][0] and skills[i][3].
                                ImageUtil.drawSprite(25, GameUi.uiImages[4], GameUi.titleRects, 43, 148, 0, 0);
                                ImageUtil.drawSprite(24, GameUi.uiImages[4], GameUi.titleRects, 151, 148, 0, 0);
                                ImageUtil.drawSprite(26, GameUi.uiImages[4], GameUi.titleRects, 43, 258, 0, 0);
                                ImageUtil.drawSprite(27, GameUi.uiImages[4], GameUi.titleRects, 151, 258, 0, 0);
                                panel.setClip(0, 0, clipWidth, clipHeight);
                                panel.fillRect(26, 54, 81, 92);
                                panel.fillRect(134, 54, 81, 92);
                                panel.fillRect(26, 164, 81, 92);
                                panel.fillRect(134, 164, 81, 92);
                                panel.fillRect(8, 276, 224, 20);
                                ImageUtil.drawSprite(12, GameUi.uiImages[4], GameUi.titleRects, clipWidth - 36 - 32 >> 1, 280, 20, 0);
                                // The point count is placed from its digit count: (skillPoints /
                                // 10 + 1) × 8 pixels, so 15 points are taken as 16 pixels wide.
                                ImageUtil.drawNumber(
                                    GameUi.fontImages,
                                    PlayerData.skillPoints,
                                    (clipWidth - (PlayerData.skillPoints / 10 + 1 << 3) >> 1) + (36 + (PlayerData.skillPoints / 10 + 1 << 3)) / 2,
                                    280,
                                    20
                                );
                                panel.setClip(0, 0, clipWidth, clipHeight);

                                for (int i = 0; i < PlayerData.skills.length; i++) {
                                    if (PlayerData.skills[i][0] <= 0 && PlayerData.skills[i][3] <= 0) {
                                        panel.drawImage(GameUi.skillIcons[i], GameUi.skillIconPositions[i][0], GameUi.skillIconPositions[i][1], 0);
                                    } else {
                                        panel.drawImage(GameUi.skillIcons[i + 18], GameUi.skillIconPositions[i][0], GameUi.skillIconPositions[i][1], 0);
                                    }

                                    // The selected skill is the selected cell id minus 300.
                                    if (GameUi.cellIds[9][GameUi.selRow][GameUi.selCol] - 300 == i) {
                                        Primitives.drawBox(GameUi.skillIconPositions[i][0], GameUi.skillIconPositions[i][1], 18, 18, 14780957);
                                    }

                                    ImageUtil.drawNumber(
                                        GameUi.digitImages,
                                        PlayerData.skills[i][0],
                                        GameUi.skillIconPositions[i][0] + GameUi.skillIcons[i].getWidth(),
                                        GameUi.skillIconPositions[i][1] + GameUi.skillIcons[i].getHeight(),
                                        40
                                    );
                                    panel.setClip(0, 0, clipWidth, clipHeight);
                                }

                                // Sprite 2 appears under the tree when skill points remain and the
                                // selected skill's entry 3 is above 0, and sprite 3 otherwise.
                                if (PlayerData.skillPoints > 0
                                    && PlayerData.skills[GameUi.cellIds[9][GameUi.selRow][GameUi.selCol] - 300][3] > 0) {
                                    ImageUtil.drawSprite(
                                        2, GameUi.uiImages[5], GameUi.barRects, clipWidth >> 1, clipHeight - 20 + GameUi.uiImages[2].getHeight() + 2, 17, 0
                                    );
                                } else {
                                    ImageUtil.drawSprite(
                                        3, GameUi.uiImages[5], GameUi.barRects, clipWidth >> 1, clipHeight - 20 + GameUi.uiImages[2].getHeight() + 2, 17, 0
                                    );
                                }

                                for (int i = 0; i < GameUi.skillTreeArrows.length; i++) {
                                    GameUi.drawSelectIcon(GameUi.skillTreeArrows[i][0], GameUi.skillTreeArrows[i][1], GameUi.skillTreeArrows[i][2]);
                                }

                                ImageUtil.drawText("  ", 16, 274, 16765052, 20);
                                break;
                            }
                            case 10: {
                                GameUi.drawPlainBackground();
                                Graphics panel = graphics;
                                panel.setColor(3419690);
                                panel.fillRect(
                                    GameUi.uiImages[1].getWidth(),
                                    14 + GameUi.uiImages[2].getHeight(),
                                    clipWidth - 2 * GameUi.uiImages[1].getWidth(),
                                    clipHeight - 20 - 14 - GameUi.uiImages[2].getHeight()
                                );
                                // Task page: main tasks 0 to 5 go under the first title with lines
                                // fontHeight + 2 apart. The rest go under the second title,
                                // fontHeight + 1 apart, starting one line below it, so task 6 sits
                                // at extraTitleY + fontHeight + 1.
                                int titleY = 14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2;
                                ImageUtil.drawText("Main task:", 20, titleY, 16765052, 20);
                                panel.setColor(2367517);
                                panel.setClip(0, 0, clipWidth, clipHeight);
                                panel.fillRect(20, titleY + font.getHeight(), clipWidth - 40, 6 * (font.getHeight() + 1) + 5);
                                int mainTop = titleY + font.getHeight();
                                int extraTitleY = titleY + (7 * (font.getHeight() + 1) + 5);
                                panel.setClip(0, 0, clipWidth, clipHeight);
                                ImageUtil.drawText("Extension task:", 20, extraTitleY, 16765052, 20);
                                panel.setColor(2367517);
                                panel.setClip(0, 0, clipWidth, clipHeight);
                                panel.fillRect(20, extraTitleY + font.getHeight(), clipWidth - 40, 4 * (font.getHeight() + 1));

                                // Tasks 0-5 are main tasks, the rest are extension tasks
                                for (int i = 0; i < GameData.taskTitles.length; i++) {
                                    // Colour is picked in order: the selected row, then a task at
                                    // its last stage, then an active task, and otherwise the dim
                                    // colour.
                                    int color;
                                    if (i == GameUi.selRow) {
                                        color = 14780957;
                                    } else if (i < Physics.taskStages.length
                                        && Physics.taskStages[i] == GameData.taskDescriptions[i].length - 1) {
                                        color = 16777215;
                                    } else if (Physics.isTaskActive(i)) {
                                        color = 255;
                                    } else {
                                        color = 6710886;
                                    }

                                    // Inactive tasks show a name from taskNames: main task i uses
                                    // entry i and extension task i uses entry i − 6. Active tasks
                                    // show taskTitles[i].
                                    if (!Physics.isTaskActive(i)) {
                                        if (i > 5) {
                                            ImageUtil.drawText(GameData.taskNames[i - 6], 58, extraTitleY + (i - 5) * (font.getHeight() + 1), color, 20);
                                        } else {
                                            ImageUtil.drawText(GameData.taskNames[i], 58, mainTop + i * (font.getHeight() + 2), color, 20);
                                        }
                                    } else {
                                        if (i > 5) {
                                            ImageUtil.drawText(GameData.taskTitles[i], 58, extraTitleY + (i - 5) * (font.getHeight() + 1), 12303291, 20);
                                        } else {
                                            ImageUtil.drawText(GameData.taskTitles[i], 58, mainTop + i * (font.getHeight() + 2), 12303291, 20);
                                        }

                                        if (i > 5) {
                                            ImageUtil.drawText(GameData.taskTitles[i], 58, extraTitleY + (i - 5) * (font.getHeight() + 1), color, 20);
                                        } else {
                                            ImageUtil.drawText(GameData.taskTitles[i], 58, mainTop + i * (font.getHeight() + 2), color, 20);
                                        }
                                    }
                                }
                                break;
                            }
                            case 11: {
                                GameUi.drawWindowBackground();
                                Graphics panel = graphics;
                                panel.setColor(3419690);
                                panel.fillRect(
                                    GameUi.uiImages[1].getWidth(),
                                    14 + GameUi.uiImages[0].getHeight(),
                                    clipWidth - 2 * GameUi.uiImages[1].getWidth(),
                                    clipHeight - 20 - 14 - GameUi.uiImages[0].getHeight()
                                );
                                panel.setColor(2367517);
                                panel.fillRect(27, 94, 188, 150);
                                ImageUtil.drawText(
                                    GameUi.sectionNames[4],
                                    clipWidth >> 1,
                                    14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2,
                                    16765052,
                                    1
                                );

                                // Map i is drawn at (66 + 14 × column, 124 + 14 × row) from
                                // worldMapCells[i], so cell (3, 2) lands at (108, 152). Flags in
                                // entries 2 and 3 add sprite 3 at small offsets, and the current
                                // map gets sprite 4.
                                for (int i = 0; i < GameUi.worldMapCells.length; i++) {
                                    // The two cells returned by getTaskMap use sprite 1. Otherwise,
                                    // sprite 2 marks a map with a teleport point and sprite 0 one
                                    // without.
                                    if (i != Physics.getTaskMap((byte) 0) && i != Physics.getTaskMap((byte) 1)) {
                                        if (Physics.teleportPoints[i] > 0) {
                                            ImageUtil.drawSprite(
                                                2, GameUi.uiImages[7], GameUi.worldMapRects, 66 + GameUi.worldMapCells[i][0] * 14, 124 + GameUi.worldMapCells[i][1] * 14, 20, 0
                                            );
                                        } else {
                                            ImageUtil.drawSprite(
                                                0, GameUi.uiImages[7], GameUi.worldMapRects, 66 + GameUi.worldMapCells[i][0] * 14, 124 + GameUi.worldMapCells[i][1] * 14, 20, 0
                                            );
                                        }
                                    } else {
                                        ImageUtil.drawSprite(
                                            1, GameUi.uiImages[7], GameUi.worldMapRects, 66 + GameUi.worldMapCells[i][0] * 14, 124 + GameUi.worldMapCells[i][1] * 14, 20, 0
                                        );
                                    }

                                    if (GameUi.worldMapCells[i][2] == 1) {
                                        ImageUtil.drawSprite(
                                            3, GameUi.uiImages[7], GameUi.worldMapRects, 64 + GameUi.worldMapCells[i][0] * 14, 129 + GameUi.worldMapCells[i][1] * 14, 20, 0
                                        );
                                    }

                                    if (GameUi.worldMapCells[i][3] == 1) {
                                        ImageUtil.drawSprite(
                                            3, GameUi.uiImages[7], GameUi.worldMapRects, 71 + GameUi.worldMapCells[i][0] * 14, 122 + GameUi.worldMapCells[i][1] * 14, 20, 0
                                        );
                                    }

                                    if (i == GameState.currentMap) {
                                        ImageUtil.drawSprite(
                                            4, GameUi.uiImages[7], GameUi.worldMapRects, 70 + GameUi.worldMapCells[i][0] * 14, 128 + GameUi.worldMapCells[i][1] * 14, 20, 0
                                        );
                                    }
                                }

                                ImageUtil.drawText(GameUi.mapTitle, clipWidth >> 1, clipHeight - 50, 16777215, 17);
                                break;
                            }
                            case 12: {
                                GameUi.drawWindowBackground();
                                Graphics panel = graphics;
                                panel.setColor(3419690);
                                panel.fillRect(
                                    GameUi.uiImages[1].getWidth(),
                                    14 + GameUi.uiImages[0].getHeight(),
                                    clipWidth - 2 * GameUi.uiImages[1].getWidth(),
                                    clipHeight - 20 - 14 - GameUi.uiImages[0].getHeight()
                                );
                                panel.setColor(2367517);
                                panel.fillRect(63, 71, 117, 124);
                                panel.fillRect(63, 226, 117, 28);
                                ImageUtil.drawText(
                                    GameUi.sectionNames[5],
                                    clipWidth >> 1,
                                    14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2,
                                    16765052,
                                    1
                                );
                                ImageUtil.drawText(
                                    GameUi.skillShortcutsLabel,
                                    clipWidth >> 1,
                                    14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2 + 30,
                                    12295546,
                                    1
                                );
                                ImageUtil.drawText(GameUi.itemShortcutsLabel, clipWidth >> 1, 204, 12295546, 1);

                                // Key labels are 24 pixels apart from y 81. The last label moves
                                // to x 75 and 30 pixels further down, under the item slots.
                                for (int i = 0; i < GameUi.shortcutKeys.length; i++) {
                                    if (i == GameUi.shortcutKeys.length - 1) {
                                        ImageUtil.drawText(GameUi.shortcutKeys[i], 75, 81 + i * 24 + 30, 16777215, 20);
                                    } else {
                                        ImageUtil.drawText(GameUi.shortcutKeys[i], 95, 81 + i * 24, 16777215, 20);
                                    }
                                }

                                // Shortcut slots 0 to 4 hold skills, drawn as skill icon + 18.
                                // Slots 5 and up hold items and are numbered i − 4. The selected
                                // slot is the selected cell id minus 400.
                                for (int i = 0; i < GameUi.shortcutSlotPositions.length; i++) {
                                    ImageUtil.drawSprite(
                                        1, GameUi.uiImages[5], GameUi.barRects, GameUi.shortcutSlotPositions[i][0], GameUi.shortcutSlotPositions[i][1], 20, 0
                                    );
                                    if (PlayerData.shortcuts[i] >= 0) {
                                        if (i < 5) {
                                            panel.drawImage(
                                                GameUi.skillIcons[PlayerData.shortcuts[i] + 18],
                                                GameUi.shortcutSlotPositions[i][0],
                                                GameUi.shortcutSlotPositions[i][1],
                                                0
                                            );
                                        } else {
                                            GameUi.drawItemIcon(
                                                PlayerData.shortcuts[i], GameUi.shortcutSlotPositions[i][0] + 8, GameUi.shortcutSlotPositions[i][1] + 8
                                            );
                                        }
                                    }

                                    if (GameUi.cellIds[12][GameUi.selRow][GameUi.selCol] - 400 == i) {
                                        Primitives.drawBox(GameUi.shortcutSlotPositions[i][0], GameUi.shortcutSlotPositions[i][1], 16, 16, 14780957);
                                    }

                                    if (i >= 5) {
                                        ImageUtil.drawNumber(
                                            GameUi.digitImages, i - 4, GameUi.shortcutSlotPositions[i][0] + 14, GameUi.shortcutSlotPositions[i][1] + 14, 40
                                        );
                                    }
                                }
                                break;
                            }
                            case 13: {
                                GameUi.drawWindowBackground();
                                Graphics panel = graphics;
                                panel.setColor(3419690);
                                panel.fillRect(
                                    GameUi.uiImages[1].getWidth(),
                                    14 + GameUi.uiImages[0].getHeight(),
                                    clipWidth - 2 * GameUi.uiImages[1].getWidth(),
                                    clipHeight - 20 - 14 - GameUi.uiImages[0].getHeight()
                                );
                                ImageUtil.drawText(
                                    GameUi.sectionNames[2],
                                    clipWidth >> 1,
                                    14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2,
                                    16765052,
                                    1
                                );
                                panel.setClip(0, 0, clipWidth, clipHeight);
                                panel.setColor(2367517);
                                ImageUtil.drawSprite(25, GameUi.uiImages[4], GameUi.titleRects, 43, 148, 0, 0);
                                ImageUtil.drawSprite(24, GameUi.uiImages[4], GameUi.titleRects, 151, 148, 0, 0);
                                ImageUtil.drawSprite(26, GameUi.uiImages[4], GameUi.titleRects, 43, 258, 0, 0);
                                ImageUtil.drawSprite(27, GameUi.uiImages[4], GameUi.titleRects, 151, 258, 0, 0);
                                panel.setClip(0, 0, clipWidth, clipHeight);
                                panel.fillRect(26, 54, 81, 92);
                                panel.fillRect(134, 54, 81, 92);
                                panel.fillRect(26, 164, 81, 92);
                                panel.fillRect(134, 164, 81, 92);
                                panel.setClip(0, 0, clipWidth, clipHeight);

                                // Mode 13 draws the same tree as mode 9, without the point counter
                                // and learn marker. The icon depends only on skills[i][0], and the
                                // selection still reads cellIds[9].
                                for (int i = 0; i < PlayerData.skills.length; i++) {
                                    if (PlayerData.skills[i][0] > 0) {
                                        panel.drawImage(GameUi.skillIcons[i + 18], GameUi.skillIconPositions[i][0], GameUi.skillIconPositions[i][1], 0);
                                    } else {
                                        panel.drawImage(GameUi.skillIcons[i], GameUi.skillIconPositions[i][0], GameUi.skillIconPositions[i][1], 0);
                                    }

                                    if (GameUi.cellIds[9][GameUi.selRow][GameUi.selCol] - 300 == i) {
                                        Primitives.drawBox(GameUi.skillIconPositions[i][0], GameUi.skillIconPositions[i][1], 18, 18, 14780957);
                                    }

                                    ImageUtil.drawNumber(
                                        GameUi.digitImages,
                                        PlayerData.skills[i][0],
                                        GameUi.skillIconPositions[i][0] + GameUi.skillIcons[i].getWidth(),
                                        GameUi.skillIconPositions[i][1] + GameUi.skillIcons[i].getHeight(),
                                        40
                                    );
                                    panel.setClip(0, 0, clipWidth, clipHeight);
                                }
                                break;
                            }
                            case 14:
                                GameUi.drawWindowBackground();
                                GameUi.drawInventory();
                                break;
                            case 15: {
                                GameUi.drawPlainBackground();
                                int x = clipWidth - (chineseCharWidth << 2) >> 1;
                                int areaHeight = GameUi.bottomLimit - GameUi.topMargin;
                                int areaTop = GameUi.topMargin;
                                int lineStep = fontHeight * 6 / 4;
                                // Same list layout as mode 5, over GameUi.menuItems.
                                int y = areaTop + (areaHeight - GameUi.menuItems.length * lineStep >> 1);
                                int boxWidth = font.stringWidth(GameUi.menuItems[0]) + 2;

                                for (int i = 0; i < GameUi.menuItems.length; i++) {
                                    int color = i == GameUi.selRow ? 14780957 : 11184810;
                                    Primitives.fillBar(x, y - 2, boxWidth, 1, color);
                                    Primitives.fillBar(x, y + fontHeight + 1, boxWidth - 1, 1, color);
                                    ImageUtil.drawText(GameUi.menuItems[i], x + boxWidth / 2, y, color, 1);
                                    y += lineStep;
                                }
                                break;
                            }
                            case 16:
                            case 20:
                                GameUi.drawPlainBackground();
                                if (GameUi.textLines != null) {
                                    int maxWidth = 0;
                                    int textX;
                                    // Mode 16 centres the text block by its widest line. Mode 20
                                    // starts the text at the left margin.
                                    if (20 != GameUi.screenMode) {
                                        for (int i = 0; i < GameUi.textLines.length; i++) {
                                            int lineWidth = font.stringWidth(GameUi.textLines[i]);
                                            if (maxWidth < lineWidth) {
                                                maxWidth = lineWidth;
                                            }
                                        }

                                        textX = GameUi.leftMargin + (GameUi.rightLimit - GameUi.leftMargin - maxWidth) / 2;
                                    } else {
                                        textX = GameUi.leftMargin;
                                    }

                                    // The block is centred vertically for a full visibleLines
                                    // lines, even when fewer lines remain.
                                    int textY = GameUi.topMargin + (GameUi.bottomLimit - GameUi.topMargin - fontHeight * GameUi.visibleLines) / 2;

                                    for (int i = 0; i < GameUi.visibleLines && i + GameUi.scrollOffset < GameUi.textLines.length; i++) {
                                        ImageUtil.drawText(GameUi.textLines[GameUi.scrollOffset + i], textX, textY + fontHeight * i, 12303291, 0);
                                    }

                                    // An up arrow shows when lines are hidden above, and a down
                                    // arrow when lines are hidden below.
                                    int arrowY = clipHeight - 20 + GameUi.uiImages[2].getHeight();
                                    if (GameUi.scrollOffset > 0) {
                                        Primitives.drawLine(clipWidth >> 1, arrowY, (clipWidth >> 1) - 5, arrowY + 5, 11184810);
                                        Primitives.drawLine(clipWidth >> 1, arrowY, (clipWidth >> 1) + 5, arrowY + 5, 11184810);
                                        Primitives.drawLine((clipWidth >> 1) + 5, arrowY + 5, (clipWidth >> 1) - 5, arrowY + 5, 11184810);
                                    }

                                    if (GameUi.scrollOffset + GameUi.visibleLines < GameUi.textLines.length) {
                                        Primitives.drawLine(clipWidth >> 1, arrowY + 15, (clipWidth >> 1) - 5, arrowY + 10, 11184810);
                                        Primitives.drawLine(clipWidth >> 1, arrowY + 15, (clipWidth >> 1) + 5, arrowY + 10, 11184810);
                                        Primitives.drawLine((clipWidth >> 1) + 5, arrowY + 10, (clipWidth >> 1) - 5, arrowY + 10, 11184810);
                                    }
                                }
                                break;
                            case 17:
                                GameUi.drawPlainBackground();
                                if (GameUi.textLines != null) {
                                    int maxWidth = 0;

                                    for (int i = 0; i < GameUi.textLines.length; i++) {
                                        int lineWidth = font.stringWidth(GameUi.textLines[i]);
                                        if (maxWidth < lineWidth) {
                                            maxWidth = lineWidth;
                                        }
                                    }

                                    int textX = GameUi.leftMargin + (GameUi.rightLimit - GameUi.leftMargin - maxWidth) / 2;
                                    // Mode 17 centres each line within the widest line's width.
                                    int blockHeight = fontHeight * GameUi.visibleLines;
                                    int textY = GameUi.topMargin + (GameUi.bottomLimit - GameUi.topMargin - blockHeight) / 2;
                                    int color = 12303291;
                                    int lineIndex;

                                    for (int i = 0; i < GameUi.visibleLines && (lineIndex = i + GameUi.scrollOffset) < GameUi.textLines.length; i++) {
                                        // When Physics.locations covers a line, it picks the
                                        // colour. Entry 1 equal to 1 greys it, and the selected
                                        // row is highlighted.
                                        if (Physics.locations != null && lineIndex < Physics.locations.length) {
                                            // selRow is compared with the row on screen, i, not
                                            // with lineIndex. The colour carries over from the
                                            // previous line for lines past the end of
                                            // Physics.locations.
                                            if (GameUi.selRow == i) {
                                                color = 14780957;
                                            } else if (Physics.locations[lineIndex][1] == 1) {
                                                color = 6710886;
                                            } else {
                                                color = 16777215;
                                            }
                                        }

                                        ImageUtil.drawText(
                                            GameUi.textLines[lineIndex],
                                            textX + (maxWidth - font.stringWidth(GameUi.textLines[lineIndex])) / 2,
                                            textY + fontHeight * i,
                                            color,
                                            0
                                        );
                                    }
                                }
                                break;
                            case 18:
                                fillScreen(0);
                                // Ending page: the player animation sits in the corner. The text
                                // is clipped to the margin area, so lines that scroll above
                                // topMargin are cut off.
                                UiAssets.drawFrame(GameUi.rightLimit - 30, GameUi.topMargin + 60, 0, 5, frameCounter % GameState.player.frameSet[5].length);
                                if (GameUi.textLines != null) {
                                    int textX = GameUi.leftMargin;
                                    int textY = GameUi.endingTextY;
                                    Graphics text = graphics;
                                    text.setClip(GameUi.leftMargin, GameUi.topMargin, GameUi.rightLimit - GameUi.leftMargin, GameUi.bottomLimit - GameUi.topMargin);
                                    text.setColor(12303291);
                                    text.setFont(font);

                                    for (int i = 0; i < GameUi.textLines.length; i++) {
                                        text.drawString(GameUi.textLines[i], textX, textY + fontHeight * i, 20);
                                    }
                                }
                                break;
                            case 19: {
                                GameUi.drawPlainBackground();
                                int leftX = clipWidth >> 2;
                                // Sound setting, mode 19: two boxes, one at a quarter of the width
                                // and one at the centre + 20, centred vertically. The filled box
                                // follows selCol, 0 for on. The heading uses clipWidth >> 2 as its
                                // y.
                                int boxY = clipHeight - GameUi.barRects[1][3] >> 1;
                                int rightX = (clipWidth >> 1) + 20;
                                ImageUtil.drawText("Sound settings", clipWidth >> 1, clipWidth >> 2, 16777215, 3);
                                ImageUtil.drawSprite(1, GameUi.uiImages[5], GameUi.barRects, leftX, boxY, 20, 0);
                                ImageUtil.drawSprite(1, GameUi.uiImages[5], GameUi.barRects, rightX, boxY, 20, 0);
                                if (GameUi.selCol == 0) {
                                    Primitives.fillBar(leftX + 2, boxY + 2, GameUi.barRects[1][2] - 4, GameUi.barRects[1][3] - 4, 14780957);
                                } else {
                                    Primitives.fillBar(rightX + 2, boxY + 2, GameUi.barRects[1][2] - 4, GameUi.barRects[1][3] - 4, 14780957);
                                }

                                int iconY = boxY + (GameUi.barRects[1][3] - GameData.commandIcons[4][3]) / 2;
                                leftX += 2;
                                rightX += 2;
                                ImageUtil.drawIcon(4, iconSheet, leftX + GameUi.barRects[1][2], iconY, 20);
                                ImageUtil.drawIcon(5, iconSheet, rightX + GameUi.barRects[1][2], iconY, 20);
                                break;
                            }
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                            case 30:
                                GameUi.drawWindowBackground();
                                // The page title is entry 0 of diaryEntries[screenMode − 23], with
                                // an arrow icon on each side.
                                ImageUtil.drawText(
                                    GameData.diaryEntries[GameUi.screenMode - 23][0],
                                    clipWidth >> 1,
                                    14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2,
                                    16765052,
                                    1
                                );
                                GameUi.drawSelectIcon(2, 37, 14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2 + 5);
                                GameUi.drawSelectIcon(3, 190, 14 + (GameUi.uiImages[0].getHeight() - font.getHeight()) / 2 + 5);
                                // Diary text shows only for entries whose diaryPages value is not
                                // −1.
                                if (GameUi.textLines != null && PlayerData.diaryPages[GameUi.screenMode - 23] != -1) {
                                    int maxWidth = 0;
                                    int textX;
                                    // For diary modes this test is false, so the text starts at
                                    // the left margin. The block sits 25 pixels lower than on the
                                    // other text pages, below the title.
                                    if (20 != GameUi.screenMode && (GameUi.screenMode < 23 || GameUi.screenMode > 30)) {
                                        for (int i = 0; i < GameUi.textLines.length; i++) {
                                            int lineWidth = font.stringWidth(GameUi.textLines[i]);
                                            if (maxWidth < lineWidth) {
                                                maxWidth = lineWidth;
                                            }
                                        }

                                        textX = GameUi.leftMargin + (GameUi.rightLimit - GameUi.leftMargin - maxWidth) / 2;
                                    } else {
                                        textX = GameUi.leftMargin;
                                    }

                                    int textY = GameUi.topMargin + 25 + (GameUi.bottomLimit - GameUi.topMargin - fontHeight * GameUi.visibleLines) / 2;

                                    for (int i = 0; i < GameUi.visibleLines && i + GameUi.scrollOffset < GameUi.textLines.length; i++) {
                                        ImageUtil.drawText(GameUi.textLines[GameUi.scrollOffset + i], textX, textY + fontHeight * i, 12303291, 0);
                                    }

                                    int arrowY = clipHeight - 20 + GameUi.uiImages[0].getHeight();
                                    if (GameUi.scrollOffset > 0) {
                                        Primitives.drawLine(clipWidth >> 1, arrowY, (clipWidth >> 1) - 5, arrowY + 5, 11184810);
                                        Primitives.drawLine(clipWidth >> 1, arrowY, (clipWidth >> 1) + 5, arrowY + 5, 11184810);
                                        Primitives.drawLine((clipWidth >> 1) + 5, arrowY + 5, (clipWidth >> 1) - 5, arrowY + 5, 11184810);
                                    }

                                    if (GameUi.scrollOffset + GameUi.visibleLines < GameUi.textLines.length) {
                                        Primitives.drawLine(clipWidth >> 1, arrowY + 15, (clipWidth >> 1) - 5, arrowY + 10, 11184810);
                                        Primitives.drawLine(clipWidth >> 1, arrowY + 15, (clipWidth >> 1) + 5, arrowY + 10, 11184810);
                                        Primitives.drawLine((clipWidth >> 1) + 5, arrowY + 10, (clipWidth >> 1) - 5, arrowY + 10, 11184810);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // Overlays drawn above every game-screen page, in this order: soft-key
                    // commands, floating texts, the message box, the tooltip and a centred title.
                    drawCommands();
                    if (MessageBox.widgets != null) {
                        for (int i = 0; i < MessageBox.widgets.size(); i++) {
                            FloatingText widget = (FloatingText) MessageBox.widgets.elementAt(i);
                            widget.render();
                        }
                    }

                    if (MessageBox.lines != null && MessageBox.visible) {
                        int boxWidth = MessageBox.width;
                        int boxHeight = fontHeight * MessageBox.lineCount;
                        int lineY = 45;
                        GameUi.drawPanel(0, 45, boxWidth, boxHeight, (byte) 0);

                        for (int i = MessageBox.page * MessageBox.lineCount;
                            i < MessageBox.page * MessageBox.lineCount + MessageBox.lineCount && i < MessageBox.lines.length;
                            i++) {
                            ImageUtil.drawText(MessageBox.lines[i], 5, lineY, 12303291, 0);
                            lineY += fontHeight;
                        }
                    }

                    if (MessageBox.tooltip != null && MessageBox.tooltip.alive) {
                        MessageBox.tooltip.render();
                    }

                    if (MessageBox.title != null && MessageBox.titleVisible) {
                        String title = MessageBox.title;
                        int titleWidth = font.stringWidth(title);
                        int titleHeight = fontHeight;
                        // The title is centred on a filled backing rectangle the size of the text.
                        int titleX = (clipWidth - titleWidth) / 2;
                        int titleY = (clipHeight - titleHeight) / 2;
                        Primitives.fillRect(titleX, titleY, titleWidth, titleHeight, 0);
                        ImageUtil.drawText(MessageBox.title, titleX, titleY, 12303291, 0);
                    }
                    break;
                }
                case 7: {
                    GameUi.drawPlainBackground();

                    // About text starts 20 pixels in from the top-left corner, with lines
                    // fontHeight apart.
                    for (int i = this.textScroll; i < this.textScroll + this.aboutVisibleLines && i < aboutLines.length; i++) {
                        ImageUtil.drawText(aboutLines[i], 20, 20 + (i - this.textScroll) * fontHeight, 12303291, 0);
                    }

                    // Arrows sit 3 pixels below the bottom bar's top edge. Up shows when the text
                    // is scrolled, down when more lines follow.
                    int arrowY = clipHeight - 20 + 3;
                    if (this.textScroll > 0) {
                        Primitives.drawLine(clipWidth >> 1, arrowY, (clipWidth >> 1) - 5, arrowY + 5, 11184810);
                        Primitives.drawLine(clipWidth >> 1, arrowY, (clipWidth >> 1) + 5, arrowY + 5, 11184810);
                        Primitives.drawLine((clipWidth >> 1) + 5, arrowY + 5, (clipWidth >> 1) - 5, arrowY + 5, 11184810);
                    }

                    if (this.textScroll + this.aboutVisibleLines < aboutLines.length) {
                        Primitives.drawLine(clipWidth >> 1, arrowY + 15, (clipWidth >> 1) - 5, arrowY + 10, 11184810);
                        Primitives.drawLine(clipWidth >> 1, arrowY + 15, (clipWidth >> 1) + 5, arrowY + 10, 11184810);
                        Primitives.drawLine((clipWidth >> 1) + 5, arrowY + 10, (clipWidth >> 1) - 5, arrowY + 10, 11184810);
                    }

                    drawCommands();
                    break;
                }
                case 8: {
                    GameUi.drawPlainBackground();
                    int leftX = clipWidth >> 2;
                    int boxY = clipHeight - GameUi.barRects[1][3] >> 1;
                    int rightX = (clipWidth >> 1) + 20;
                    ImageUtil.drawText("Sound settings", clipWidth >> 1, clipWidth >> 2, 16777215, 3);
                    ImageUtil.drawSprite(1, GameUi.uiImages[5], GameUi.barRects, leftX, boxY, 20, 0);
                    ImageUtil.drawSprite(1, GameUi.uiImages[5], GameUi.barRects, rightX, boxY, 20, 0);
                    // The highlight follows menuCursor. The two icons are cut straight from
                    // iconSheet using the regions in commandIcons entries 4 and 5.
                    if (this.menuCursor == 0) {
                        Primitives.fillBar(leftX + 2, boxY + 2, GameUi.barRects[1][2] - 4, GameUi.barRects[1][3] - 4, 14780957);
                    } else {
                        Primitives.fillBar(rightX + 2, boxY + 2, GameUi.barRects[1][2] - 4, GameUi.barRects[1][3] - 4, 14780957);
                    }

                    int iconY = boxY + (GameUi.barRects[1][3] - GameData.commandIcons[4][3]) / 2;
                    leftX += 2;
                    rightX += 2;
                    ImageUtil.drawRegion(
                        graphics,
                        iconSheet,
                        leftX + GameUi.barRects[1][2],
                        iconY,
                        GameData.commandIcons[4][0],
                        GameData.commandIcons[4][1],
                        GameData.commandIcons[4][2],
                        GameData.commandIcons[4][3],
                        20,
                        0
                    );
                    ImageUtil.drawRegion(
                        graphics,
                        iconSheet,
                        rightX + GameUi.barRects[1][2],
                        iconY,
                        GameData.commandIcons[5][0],
                        GameData.commandIcons[5][1],
                        GameData.commandIcons[5][2],
                        GameData.commandIcons[5][3],
                        20,
                        0
                    );
                    drawCommands();
                    break;
                }
                default:
                    break;
            }
        }

        // Blacks out the area around the centered game view
        g.translate(-offsetX, -offsetY);
        // Fills the margins outside the view with colour 0: top strip, left strip, bottom strip
        // and right strip. With offsetY 40 on a 400-pixel display, the top 40 and bottom 40 rows
        // are filled.
        g.setColor(0);
        g.setClip(0, 0, displayWidth, offsetY);
        g.fillRect(0, 0, displayWidth, offsetY);
        g.setClip(0, 0, offsetX, displayHeight);
        g.fillRect(0, 0, offsetX, displayHeight);
        g.setClip(0, displayHeight - offsetY, displayWidth, offsetY);
        g.fillRect(0, displayHeight - offsetY, displayWidth, offsetY);
        g.setClip(displayWidth - offsetX, offsetY, offsetX, displayHeight);
        g.fillRect(displayWidth - offsetX, offsetY, offsetX, displayHeight);
    }

    /**
     * Losing the display pauses the game once: the music stops, input is cleared and paused holds
     * the loop until the left soft key. visible stops repeated calls from doing this again.
     */
    @Override
    public final void hideNotify() {
        super.hideNotify();
        hidden = true;
        if (visible) {
            ImageUtil.stopMusic();
            paused = true;
            resetInput();
            visible = false;
        }
    }

    /**
     * Regaining the display clears input but does not unpause. The pause page still waits for the
     * left soft key.
     */
    @Override
    public final void showNotify() {
        super.showNotify();
        hidden = false;
        if (!visible) {
            resetInput();
            visible = true;
        }
    }

    /**
     * Shows the shop canvas and starts a worker thread for it. Making the shop current hides this
     * canvas, so hideNotify pauses the game loop while the shop is shown. nextState is stored in
     * AppState.nextState; this class passes −1, 7, 17 or 18.
     */
    public final void openShop(int nextState) {
        if (shop == null) {
            shop = new GameCanvas2();
        }

        // A new shop thread starts on each call.
        GameCanvas2.worker = new Thread(shop);
        // The running flag is set before the thread starts, so that its repaint loop runs.
        GameCanvas2.running = true;
        GameCanvas2.worker.start();
        AppState.nextState = nextState;
        // inputBlocked makes keyPressed ignore all keys until the shop is up.
        AppState.inputBlocked = true;
        // The shop's step, flag and action fields start from 0 on each visit.
        AppState.bootStep = 0;
        AppState.bootFlag = 0;
        GameCanvas2.actionCommand = 0;
        // The display switch comes last, after every shop field is set.
        Display.getDisplay(this.midlet).setCurrent(shop);
    }
}
