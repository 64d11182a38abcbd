/*
 * Renders a full-screen shop and applies whatever the shop sells, driven entirely by static state.
 * A worker thread running run() requests a repaint every 100 ms; keyPressed only stores the latest
 * key, and paint draws the frame and then consumes that key, so input is handled at repaint rate.
 * AppState.state selects the screen: -1 is the menu list, other values show a wrapped, scrollable
 * description. Confirming a description starts a message on its own thread; later frames watch
 * AppState.pendingAction and AppState.pendingClose, apply the bought effect once the sender is no
 * longer active, and hand the display back to MainMidlet.gameCanvas.
 */
package unnamed;

import com.MainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 二级游戏画布（商城界面）
 *
 * 该类是游戏内的付费商店界面，显示各项付费功能（升级、金钱、双倍经验、技能点、装备等）的说明，
 * 并通过短信完成购买。
 */
public final class GameCanvas2 extends Canvas implements Runnable {

    /** 游戏线程 */
    public static Thread worker;

    /** 绘制线程运行标志 */
    public static boolean running = false;

    /** 键码 */
    public static int actionCommand;

    static {
        // 数字键及*键的键码
        int[] numberKeys = {
            Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2,
            Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5,
            Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8,
            Canvas.KEY_NUM9, Canvas.KEY_STAR
        };
    }

    /**
     * Full-screen mode gives the whole 240x320 area to paint, which draws its own Confirm/Back
     * labels along the bottom edge.
     */
    public GameCanvas2() {
        setFullScreenMode(true);
    }

    /**
     * The loop only requests repaints, so clearing running from paint stops it at the next check
     * after the current sleep.
     */
    public final void run() {
        while (running) {
            repaint();

            try {
                // An interrupt is only printed and the loop goes on; only the running flag ends
                // it.
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 按键事件处理
     * 
     * 该方法继承自Canvas类，在用户按下键盘时自动回调。
     * 
     * @param key 按下的键码
     */
    public final void keyPressed(int key) {
        // 将按下的键码保存到actionCommand中
        actionCommand = key;
        
        // 处理特殊键码映射：左软键映射为101（确认），右软键映射为100（返回）
        if (key == -6) {
            // Key code -6 is stored as 101 and -7 as 100, the two values paint treats as confirm
            // and back; any other key is kept as its raw code, and a second press before the next
            // frame overwrites the first.
            actionCommand = 101;
        }
        if (key == -7) {
            actionCommand = 100;
        }
    }

    /**
     * 绘制方法
     * 
     * 该方法继承自Canvas类，在需要绘制画面时自动回调。
     * 根据AppState.showMenu和AppState.state的值，绘制不同的界面并处理按键：
     * - 菜单界面：显示各种菜单选项
     * - 说明界面：显示所选功能的说明文字和购买按钮
     * 
     * @param g 图形上下文
     */
    protected final void paint(Graphics g) {
        AppState.boot();
        // 设置画布为黑色背景
        g.setColor(0);
        // 设置绘制区域为整个屏幕
        g.setClip(0, 0, 240, 320);
        // 用黑色填充整个屏幕
        g.fillRect(0, 0, 240, 320);
        // 设置字体
        g.setFont(GameCanvas.font);
        
        // 判断是否显示菜单界面
        if (AppState.showMenu) {
            // 获取图形上下文
            Graphics gc = g;
            // 设置画布为黑色背景
            g.setColor(0);
            // 设置绘制区域为整个屏幕
            gc.setClip(0, 0, AppState.width, AppState.height);
            // 用黑色填充整个屏幕
            gc.fillRect(0, 0, AppState.width, AppState.height);
            // 获取图形上下文
            Graphics target = gc;
            // 如果UI图像数组不为空
            if (GameUi.uiImages != null) {
                // 绘制UI图像
                target.drawImage(GameUi.uiImages[1], 0, 14 + GameUi.uiImages[0].getHeight(), 0);
                // Anchor 24 is TOP|RIGHT, so this copy of image 1 is drawn with its right edge at
                // clipWidth, mirroring the left copy drawn at x 0.
                target.drawImage(GameUi.uiImages[1], GameCanvas.clipWidth, 14 + GameUi.uiImages[0].getHeight(), 24);
                // Image 2 is drawn twice as horizontal bars, one 20 pixels above clipHeight and
                // one at y 14.
                target.drawImage(GameUi.uiImages[2], 0, GameCanvas.clipHeight - 20, 0);
                target.drawImage(GameUi.uiImages[2], 0, 14, 0);
            }

            // 判断当前状态
            if (AppState.state == -1) {
                // 菜单界面
                // 判断是否按下上键
                if (actionCommand == -1 || actionCommand == 50) {
                    // 向上移动选择
                    AppState.selected = (AppState.selected - 1 + AppState.menuLabels.length) % AppState.menuLabels.length;
                    // Up is code -1 or the '2' key (50), down is -2 or '8' (56); adding the length
                    // before % keeps the index non-negative, e.g. 11 labels with selected 0 gives
                    // (0 - 1 + 11) % 11 = 10, the last item. Clearing the key makes one press move
                    // one step instead of one step per repaint.
                    actionCommand = 0;
                } else if (actionCommand == -2 || actionCommand == 56) {
                    // 向下移动选择
                    AppState.selected = (AppState.selected + 1) % AppState.menuLabels.length;
                    // Down wraps from the last index back to 0 the same way.
                    actionCommand = 0;
                }

                // 遍历菜单标签
                for (int i = 0; i < AppState.menuLabels.length; i++) {
                    // 设置颜色
                    gc.setColor(11184810);
                    // 如果是当前选中项
                    if (i == AppState.selected) {
                        // The selected row gets the highlight colour; rows are centred (anchor 17
                        // is TOP|HCENTER) and spaced by font height plus 1 starting at y 20.
                        gc.setColor(14780957);
                    }
                    // 绘制菜单标签
                    gc.drawString(AppState.menuLabels[i], AppState.width >> 1, 20 + (gc.getFont().getHeight() + 1) * i, 17);
                }
            } else {
                // 其他状态
                // 根据当前状态设置文本内容
                switch(AppState.state) {
                    // The text is reassigned on every frame from the state, so state 5 and any
                    // unlisted value fall to the default message, while 6 to 9 show prompts rather
                    // than offers.
                    case 1:
                        AppState.text = "没有什么比直接升级来的更爽快了！只需1元，就可使人物立即升一级，不再为练级而劳累，不再为无法穿上强力装备而苦恼。";
                        break;
                    case 2:
                        AppState.text = "是不是觉得血瓶魔瓶用的特别快？是不是老为没有钱买回城而发愁？强力的兴奋剂、英雄之药难道你不想试试？只需1元，即可获得金钱30000，解决上述一切烦恼。";
                        break;
                    case 3:
                        AppState.text = "总感觉经验条涨的特别慢？没关系，买个双倍经验，好好爽快一下吧。只需1元，退出游戏前都一直有效。（效果无法叠加）";
                        break;
                    case 4:
                        AppState.text = "是不是觉得升级给的那点技能点还不够你加的？是不是每个系的技能你都想学会，从而做到最强？没关系，只需1元，就能拥有5个技能点，自由分配。";
                        break;
                    case 5:
                    default:
                        AppState.text = "you meet a mistake.";
                        break;
                    case 6:
                        AppState.text = "推荐朋友一起来《圣战-上帝之子》吧，*号键删除（会有两条信息发送，一条直接发送给你的朋友，另一条由服务器生成链接后发送给你的朋友以方便下载，不收取信息费）。";
                        break;
                    case 7:
                        AppState.text = "Press OK exit game";
                        break;
                    case 8:
                        AppState.text = "Continue game?";
                        break;
                    case 9:
                        AppState.text = "您刚购买的功能只在当前存档有效,是否需要存档？";
                        break;
                    case 10:
                        AppState.text = "传说炽天使散落人间的七件装备之一，拥有超强魔力的法杖，使你的魔法攻击突破极限！只需1元，即刻拥有。";
                        break;
                    case 11:
                        AppState.text = "传说炽天使散落人间的七件装备之一，拥有超强的物理攻击，是物理系达人的最爱！只需1元，即刻拥有。";
                        break;
                    case 12:
                        AppState.text = "传说炽天使散落人间的七件装备之一，拥有超强的防御能力，穿上它，来回地狱之门都不用再带血瓶了！只需1元，即刻拥有。";
                        break;
                    case 13:
                        AppState.text = "传说炽天使散落人间的七件装备之一，暗黑世界最坚固的盾，装备上，给你超乎想象的能力，加的不只是防御！只需1元，即刻拥有。";
                        break;
                    case 14:
                        AppState.text = "传说炽天使散落人间的七件装备之一，暗黑世界最坚固的护肩，金色装备在它面前也只是小巫见大巫！只需1元，即刻拥有。";
                        break;
                    case 15:
                        AppState.text = "传说炽天使散落人间的七件装备之一，暗黑世界最坚固的靴子，行走地洞僧院，从此不再害怕怪物险恶！只需1元，即刻拥有。";
                        break;
                    case 16:
                        AppState.text = "传说炽天使散落人间的七件装备之一，拥有神奇力量的戒指，提升所有属性的能力，能给你带来意想不到的效果，相信我，拥有它你绝对不会后悔！只需1元，即刻拥有。";
                        break;
                    case 17:
                        AppState.text = "是不是在为点数加错而懊悔不已？亦或者想换一种加点方式来体验全新的游戏？没关系，只需1元，立刻给你一次新的机会。";
                        break;
                    case 18:
                        AppState.text = "是不是在为点数加错而懊悔不已？亦或者想换一种加点方式来体验全新的游戏？没关系，只需1元，立刻给你一次新的机会。";
                        break;
                    case 19:
                        AppState.text = "是否觉得技能还不够强劲？20级难道就是能学会的最高等级了嘛？没关系，只需1元，立即提升技能等级上限到30级，使用更强力的魔法去蹂躏BOSS吧！";
                        break;
                    case 20:
                        AppState.text = "雷娜这里有比超级精炼石更厉害的宝贝，可把需要的装备一次强化+4，绝不会失败，赶紧试试吧！只要1元，就能让你的装备上一个等级。";
                }

                // 设置颜色为白色
                gc.setColor(16777215);
                // 将文本按行分割
                String text = AppState.text;
                // The word wrap below splits AppState.text into lines no wider than maxWidth,
                // breaking at spaces when it can and mid-text when it cannot.
                Font font = gc.getFont();
                // Lines are drawn centred, so the 20 pixels taken off leave about 10 pixels of
                // margin on each side.
                int maxWidth = AppState.width - 20;
                String[] bestr = null;
                if (text != null) {
                    Vector parts = new Vector();
                    int next;
                    // Each pass builds one line beginning at start and sets next to where the
                    // following line begins.
                    for (int start = 0; start < text.length(); start = next) {
                        // end marks where the current line would be cut and next where the
                        // following line would resume; 0 in either means no break point has been
                        // found in this line yet.
                        boolean afterSpace = false;
                        int lineWidth = 0;
                        int end = 0;
                        next = 0;
                        int pos = start;
                        while (pos < text.length()) {
                            char ch;
                            // A newline ends the line and is skipped by next; if it follows
                            // spaces, end stays on the last space, so that space is left off the
                            // line.
                            if ((ch = text.charAt(pos)) == '\n') {
                                // 遇到换行符时结束当前行
                                if (!afterSpace) {
                                    end = pos;
                                }
                                next = pos + 1;
                                break;
                            }
                            if (ch == ' ') {
                                // During a run of spaces end and next move along with it, and the
                                // first non-space character after the run becomes the break point,
                                // so the spaces stay at the end of this line and the next line
                                // starts at the word.
                                end = pos;
                                next = pos;
                                afterSpace = true;
                            } else {
                                if (afterSpace) {
                                    end = pos;
                                    next = pos;
                                }
                                afterSpace = false;
                            }
                            // Widths add up per character, and a space never forces a break even
                            // when it passes maxWidth.
                            if ((lineWidth += font.charWidth(ch)) <= maxWidth || ch == ' ') {
                                pos++;
                                continue;
                            }
                            // 超出宽度时在最近的断点处换行
                            if (end == 0) {
                                // With no space in the line, as in text made only of Chinese
                                // characters, the cut falls just before the overflowing character:
                                // if every glyph were 12 pixels with maxWidth 220, 18 glyphs fit
                                // (216) and the 19th starts the next line.
                                end = pos;
                            }
                            if (next == 0) {
                                next = pos;
                            }
                            break;
                        }
                        // Reaching the end of the text takes everything that is left as the final
                        // line.
                        if (pos == text.length()) {
                            end = pos;
                            next = pos;
                        }
                        parts.addElement(text.substring(start, end));
                    }
                    // The Vector is copied into an array so the drawing loop can index lines
                    // directly.
                    bestr = new String[parts.size()];
                    for (int k = 0; k < parts.size(); k++) {
                        bestr[k] = (String) parts.elementAt(k);
                    }
                }
                // 设置绘制区域为整个屏幕
                gc.setClip(0, 0, AppState.width, AppState.height);
                // 获取字体高度
                int fontHeight = gc.getFont().getHeight();
                // Layout uses AppState.width and height, while the background fill above used a
                // fixed 240x320.
                int availWidth = AppState.width;
                int availHeight = AppState.height;
                // 计算文本框的上下边界
                int textTop = 55 + (fontHeight + 2);
                // Each line takes font height plus 2; with a 16-pixel font and height 320 this
                // gives textTop 73 and textBottom 287.
                int textBottom = availHeight - (fontHeight + 2) - 15;
                // hasMore is reset every frame and set only when a line is found that would start
                // below textBottom.
                AppState.hasMore = false;
                int y;

                // 遍历文本行并绘制
                for (int i = AppState.scroll; i < bestr.length; i++) {
                    y = textTop + (fontHeight + 2) * (i - AppState.scroll);
                    // Offsets 0 to 11 land at y 73 to 271 and offset 12 at 289, so with those
                    // numbers 12 lines fit and the 13th stops the loop and sets hasMore.
                    if (y > textBottom) {
                        AppState.hasMore = true;
                        break;
                    }

                    // 绘制文本行
                    gc.drawString(bestr[i], availWidth >> 1, y - 26, 17);
                }

                // 计算是否需要向上滚动
                if (AppState.scroll > 0) {
                    // hasUp depends only on the scroll offset, whereas hasMore depends on what was
                    // just drawn.
                    AppState.hasUp = true;
                } else {
                    AppState.hasUp = false;
                }

                // 绘制滚动箭头
                if (AppState.hasUp) {
                    gc.setColor(16711680);
                    // Both arrow positions follow from the font height; with the numbers above the
                    // upper one is at y 37 and the lower one at y 282.
                    AppState.drawArrow(gc, availWidth >> 1, textTop - (fontHeight + 2) - 18, 0, 16777215, 0);
                }

                if (AppState.hasMore) {
                    gc.setColor(16711680);
                    AppState.drawArrow(gc, availWidth >> 1, textBottom - 5, 1, 16777215, 0);
                }

                // 处理滚动操作
                if (AppState.state != 6) {
                    // Outside state 6 both arrow codes and the digits 2 and 8 scroll; in state 6
                    // only -1 and -2 do, so those digits are left in actionCommand.
                    if (actionCommand == -1 || actionCommand == 50) {
                        if (AppState.hasUp) {
                            // Scrolling up is clamped at 0; scrolling down is allowed only while
                            // hasMore is set, so it stops once the last line fits.
                            AppState.scroll--;
                            if (AppState.scroll < 0) {
                                AppState.scroll = 0;
                            }
                        }

                        // The key is consumed even when no scroll happens.
                        actionCommand = 0;
                    } else if (actionCommand == -2 || actionCommand == 56) {
                        if (AppState.hasMore) {
                            AppState.scroll++;
                        }

                        actionCommand = 0;
                    }
                } else if (actionCommand == -1) {
                    if (AppState.hasUp) {
                        AppState.scroll--;
                        if (AppState.scroll < 0) {
                            AppState.scroll = 0;
                        }
                    }

                    actionCommand = 0;
                } else if (actionCommand == -2) {
                    if (AppState.hasMore) {
                        AppState.scroll++;
                    }

                    actionCommand = 0;
                }
            }

            // 设置颜色为白色
            gc.setColor(16777215);
            // 绘制输入框和软键提示
            if (AppState.state == 6) {
                // The box is 11 widths of the glyph '2' wide and one line high, centred at the
                // top, with AppState.title drawn inside it.
                int boxWidth = gc.getFont().stringWidth("2") * 11;
                gc.drawRect((AppState.width - boxWidth) / 2 - 1, 4, boxWidth + 2, gc.getFont().getHeight() + 2);
                gc.drawString(AppState.title, AppState.width / 2, 5, 17);
                // Cancel is drawn in both branches; Select appears only once the title has at
                // least 11 characters. Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT.
                if (AppState.title.length() < 11) {
                    gc.drawString("Cancel", AppState.width - 5, AppState.height - 1, 40);
                } else {
                    gc.drawString("Cancel", AppState.width - 5, AppState.height - 1, 40);
                    gc.drawString("Select", 5, AppState.height - 1, 36);
                }
            } else {
                // On every other screen, including the menu, the left and right labels match the
                // 101 and 100 codes that keyPressed produces.
                gc.drawString("Confirm", 5, AppState.height - 1, 36);
                gc.drawString("Back", AppState.width - 5, AppState.height - 1, 40);
            }

            // 判断是否在处理中
            if (GameCanvas.smsSending) {
                // 绘制处理中提示
                target = g;
                // While a message is being sent, this black overlay hides everything drawn earlier
                // in the frame and shows two centred lines at mid-height.
                g.setColor(0);
                target.setClip(0, 0, AppState.width, AppState.height);
                target.fillRect(0, 0, AppState.width, AppState.height);
                target.setColor(255, 255, 255);
                target.drawString("thank you", AppState.width / 2, AppState.height / 2 - (target.getFont().getHeight() + 2), 17);
                target.drawString("Please wait...", AppState.width / 2, AppState.height / 2, 17);
            }

            // 清除残留按键
            if (GameCanvas.clearKeys) {
                // clearKeys is set in the same frame that acts on a key, so a key pressed before
                // the next frame is dropped here once and then the flag is cleared.
                if (actionCommand != 0) {
                    actionCommand = 0;
                }

                GameCanvas.clearKeys = false;
            }

            // 处理按键事件
            if (!AppState.busy) {
                // No confirm or back key is acted on while AppState.busy is set.
                if (actionCommand == 101) {
                    // Menu items 0 to 3 open states 1 to 4 and items 4 to 10 open states 10 to 16;
                    // each case returns, so the pending checks below are skipped and the new
                    // screen shows on the next repaint.
                    if (AppState.state == -1) {
                        switch(AppState.selected) {
                            case 0:
                                AppState.state = 1;
                                actionCommand = 0;
                                return;
                            case 1:
                                AppState.state = 2;
                                actionCommand = 0;
                                return;
                            case 2:
                                AppState.state = 3;
                                actionCommand = 0;
                                return;
                            case 3:
                                AppState.state = 4;
                                // With openedFromSkills false, Back from state 4 returns to the
                                // menu rather than to the game.
                                GameCanvas.openedFromSkills = false;
                                actionCommand = 0;
                                return;
                            case 4:
                                AppState.state = 10;
                                actionCommand = 0;
                                return;
                            case 5:
                                AppState.state = 11;
                                actionCommand = 0;
                                return;
                            case 6:
                                AppState.state = 12;
                                actionCommand = 0;
                                return;
                            case 7:
                                AppState.state = 13;
                                actionCommand = 0;
                                return;
                            case 8:
                                AppState.state = 14;
                                actionCommand = 0;
                                return;
                            case 9:
                                AppState.state = 15;
                                actionCommand = 0;
                                return;
                            case 10:
                                AppState.state = 16;
                                actionCommand = 0;
                                return;
                            default:
                                break;
                        }
                    } else if (AppState.state == 7) {
                        // Confirm on state 7 opens a platform request and then ends the MIDlet;
                        // any exception from either call is ignored.
                        actionCommand = 0;
                        try {
                            MainMidlet.instance.platformRequest("http://wap.game-portal.example");
                            MainMidlet.instance.notifyDestroyed();
                        } catch (Exception ignored) {
                        }
                    } else {
                        // smsSending is set first so the wait overlay covers the following frames.
                        GameCanvas.smsSending = true;
                        System.out.println("sms start");
                        // One AppState object is shared as the sender and reset before each reuse.
                        if (AppState.dialog == null) {
                            AppState.dialog = new AppState();
                        } else {
                            AppState.dialog.reset();
                        }

                        AppState sender = AppState.dialog;
                        // The message body is built from MainMidlet fields plus a suffix chosen by
                        // state, and several states share a suffix; states without a case here
                        // reach the thread start without a send call.
                        switch(AppState.state) {
                            case 1:
                                sender.send(MainMidlet.smsNumber, MainMidlet.keyword + "BY" + MainMidlet.amount + " " + MainMidlet.channel + MainMidlet.gameId + " IF19");
                                break;
                            case 2:
                                sender.send(MainMidlet.smsNumber, MainMidlet.keyword + "BY" + MainMidlet.amount + " " + MainMidlet.channel + MainMidlet.gameId + " IF18");
                                break;
                            case 3:
                                sender.send(MainMidlet.smsNumber, MainMidlet.keyword + "BY" + MainMidlet.amount + " " + MainMidlet.channel + MainMidlet.gameId + " IF12");
                                break;
                            case 4:
                            case 17:
                            case 18:
                            case 20:
                                sender.send(MainMidlet.smsNumber, MainMidlet.keyword + "BY" + MainMidlet.amount + " " + MainMidlet.channel + MainMidlet.gameId + " IF12");
                                break;
                            case 8:
                                sender.send(MainMidlet.smsNumber, MainMidlet.keyword + "BY" + MainMidlet.amount + " " + MainMidlet.channel + MainMidlet.gameId + " IF5");
                                break;
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                                sender.send(MainMidlet.smsNumber, MainMidlet.keyword + "BY" + MainMidlet.amount + " " + MainMidlet.channel + MainMidlet.gameId + " IF3");
                                break;
                            case 19:
                                sender.send(MainMidlet.smsNumber, MainMidlet.keyword + "BY" + MainMidlet.amount + " " + MainMidlet.channel + MainMidlet.gameId + " IF10");
                        }

                        // Sending runs on its own thread so paint can return and the overlay keeps
                        // repainting; the pending blocks below wait for it through
                        // AppState.isActive().
                        Thread smsThread = new Thread(sender);
                        smsThread.start();
                        actionCommand = 0;
                        GameCanvas.clearKeys = true;
                    }
                }

                // Back clears pendingAction, so the purchase block further down does nothing this
                // frame.
                if (actionCommand == 100) {
                    actionCommand = 0;
                    GameCanvas.clearKeys = true;
                    AppState.pendingAction = false;
                    GameCanvas.smsSending = false;
                    AppState.showMenu = false;
                    // Offer screens opened from the menu go back to the menu with selection and
                    // scroll reset; state 4 reached with openedFromSkills set goes straight back
                    // to the game on screen 9 instead.
                    if (AppState.state >= 1 && AppState.state <= 4 || AppState.state >= 10 && AppState.state <= 16) {
                        if (AppState.state == 4 && GameCanvas.openedFromSkills) {
                            GameCanvas.paused = false;
                            // Returning to the game always follows the same steps: show the main
                            // canvas, resume music, stop this worker loop and clear
                            // GameCanvas.shop.
                            Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.gameCanvas);
                            GameCanvas.playCurrentMusic();
                            running = false;
                            worker = null;
                            GameCanvas.shop = null;
                            GameUi.switchScreen(9);
                        } else {
                            AppState.showMenu = true;
                            AppState.selected = 0;
                            AppState.scroll = 0;
                            actionCommand = 0;
                            AppState.state = -1;
                        }
                    } else if (AppState.state == -1 || AppState.state == 7 || AppState.state == 17 || AppState.state == 18 || AppState.state == 19 || AppState.state == 20) {
                        // The menu itself, the exit prompt and states 17 to 20 leave directly to
                        // the game; state 20 also switches GameUi to screen 5.
                        GameCanvas.paused = false;
                        Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.gameCanvas);
                        GameCanvas.playCurrentMusic();
                        running = false;
                        worker = null;
                        GameCanvas.shop = null;
                        if (AppState.state == 20) {
                            GameUi.switchScreen(5);
                        }
                    } else if (AppState.state == 8) {
                        // Back on state 8 takes the penalty path: one random occupied equipment
                        // slot is emptied, stats are recalculated, stats[8] (the field case 2 adds
                        // 30000 gold to) is halved, and the player is moved to the first map
                        // marker.
                        ObjectList occupiedSlots = new ObjectList(5);

                        int idx;
                        // Slot 0 is never collected, so it cannot be picked for removal.
                        for (idx = 1; idx < PlayerData.equipment.length; idx++) {
                            if (PlayerData.equipment[idx][0] != 0) {
                                occupiedSlots.add(new Integer(idx));
                            }
                        }

                        if (occupiedSlots.size > 0) {
                            // The random number indexes into the collected slot numbers; with
                            // slots 2 and 5 occupied, index 1 empties slot 5.
                            idx = ImageUtil.nextInt(occupiedSlots.size);
                            PlayerData.equipment[((Integer)occupiedSlots.get(idx)).intValue()][0] = 0;
                            PlayerData.equipment[((Integer)occupiedSlots.get(idx)).intValue()][1] = 0;
                        }

                        PlayerData.recalculate();
                        PlayerData.stats[5] = PlayerData.stats[7] - PlayerData.stats[6];
                        PlayerData.stats[8] /= 2;
                        // Index 0 of the spawn array is left at 0, and indices 1 and 2 take the
                        // first marker's two coordinates.
                        short[] spawn = new short[3];
                        spawn[1] = GameData.mapMarkers[0][0];
                        spawn[2] = GameData.mapMarkers[0][1];
                        GameState.enterMap(spawn);
                        PlayerData.stats[1] = PlayerData.stats[2];
                        PlayerData.stats[3] = PlayerData.stats[4];
                        GameCanvas.paused = false;
                        Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.gameCanvas);
                        running = false;
                        worker = null;
                        GameCanvas.shop = null;
                    }
                }
            }

            // 处理弹窗
            if (AppState.pendingAction) {
                // 判断弹窗是否激活
                if (AppState.isActive() && (AppState.state != 6 || !AppState.dismissable)) {
                    // While the sender is still active its content is drawn each frame, and the
                    // plain wait overlay is switched off.
                    AppState.renderContent(g);
                    GameCanvas.smsSending = false;
                } else {
                    // Once the sender is no longer active, the effect for the current state is
                    // applied before control returns to the game.
                    switch(AppState.state) {
                        case 1:
                            // Adds experience equal to stats[7] minus stats[5].
                            PlayerData.addExp(PlayerData.stats[7] - PlayerData.stats[5]);
                            break;
                        case 2:
                            PlayerData.stats[8] += 30000;
                            Message.show("get 30000 G");
                            break;
                        case 3:
                            PlayerData.expMultiplier = 2;
                            break;
                        case 4:
                            PlayerData.skillPoints += 5;
                            GameUi.switchScreen(9);
                            break;
                        case 10:
                            // Cases 10 to 16 each hand over one fixed item id, passing the current
                            // soft-key commands along.
                            GameState.giveItem(164, GameCanvas.leftCommand, GameCanvas.rightCommand);
                            break;
                        case 11:
                            GameState.giveItem(165, GameCanvas.leftCommand, GameCanvas.rightCommand);
                            break;
                        case 12:
                            GameState.giveItem(234, GameCanvas.leftCommand, GameCanvas.rightCommand);
                            break;
                        case 13:
                            GameState.giveItem(269, GameCanvas.leftCommand, GameCanvas.rightCommand);
                            break;
                        case 14:
                            GameState.giveItem(304, GameCanvas.leftCommand, GameCanvas.rightCommand);
                            break;
                        case 15:
                            GameState.giveItem(339, GameCanvas.leftCommand, GameCanvas.rightCommand);
                            break;
                        case 16:
                            GameState.giveItem(414, GameCanvas.leftCommand, GameCanvas.rightCommand);
                            break;
                        case 17:
                            PlayerData.attributes[0] = 5;
                            PlayerData.attributes[1] = 5;
                            PlayerData.attributes[2] = 5;
                            PlayerData.attributes[3] = 5;
                            PlayerData.attributes[4] = 5;
                            // Every attribute goes back to 5 and points[3] becomes (stats[0] - 1)
                            // * 3, e.g. 27 when stats[0] is 10.
                            PlayerData.points[3] = (PlayerData.stats[0] - 1) * 3;
                            PlayerData.recalculate();
                            break;
                        case 18:
                            for (int slotIdx = 0; slotIdx < PlayerData.skills.length; slotIdx++) {
                                // Each skill's level in column 0 is refunded to skillPoints before
                                // both columns are zeroed; every shortcut is then set to -1.
                                PlayerData.skillPoints += PlayerData.skills[slotIdx][0];
                                PlayerData.skills[slotIdx][0] = 0;
                                PlayerData.skills[slotIdx][1] = 0;
                            }

                            for (int lockIdx = 0; lockIdx < PlayerData.shortcuts.length; lockIdx++) {
                                PlayerData.shortcuts[lockIdx] = -1;
                            }

                            PlayerData.updateSkills();
                            break;
                        case 19:
                            PlayerData.skillLevelCap = 30;
                            break;
                        case 20:
                            // The slot index is selRow * 2 + selCol, e.g. row 1, column 1 gives
                            // slot 3, whose column 1 value rises by 4.
                            PlayerData.equipment[(GameUi.selRow << 1) + GameUi.selCol][1] += 4;
                    }

                    // 购买完成后返回游戏画面
                    if (AppState.state != 6 || !AppState.dismissable) {
                        AppState.renderContent(g);
                        Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.gameCanvas);
                        GameCanvas.paused = false;
                        GameCanvas.playCurrentMusic();
                        GameCanvas.smsSending = false;
                        AppState.showMenu = false;
                        AppState.pendingAction = false;
                        AppState.pendingClose = false;
                        running = false;
                        worker = null;
                        GameCanvas.shop = null;
                        actionCommand = 0;
                        GameCanvas.clearKeys = true;
                        AppState.busy = false;
                    }
                }
            }

            // 处理关闭事件
            if (AppState.pendingClose) {
                // While the sender is active its panel is drawn each frame; afterwards the flags
                // are reset and the menu is shown again from the first item.
                if (AppState.isActive()) {
                    AppState.renderPanel(g);
                } else {
                    actionCommand = 0;
                    GameCanvas.clearKeys = true;
                    AppState.pendingClose = false;
                    AppState.pendingAction = false;
                    // showMenu is false only for this last renderPanel call and is set back to
                    // true right after it.
                    AppState.showMenu = false;
                    AppState.busy = false;
                    AppState.renderPanel(g);
                    AppState.showMenu = true;
                    AppState.selected = 0;
                    AppState.scroll = 0;
                    actionCommand = 0;
                }

                // The wait overlay is switched off on every frame that pendingClose is handled.
                GameCanvas.smsSending = false;
            }

        }
    }
}
