/*
 * MIDlet entry point. The constructor reads two application properties into static fields, falling
 * back to defaults when a property is missing or empty, and fills the other static settings. It
 * then creates one GameCanvas, shows it and runs it on its own thread. startApp and pauseApp flip
 * GameCanvas.hidden and forward the show or hide notice to the canvas, and pausing also clears the
 * image cache.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.ImageUtil;

public class MainMidlet extends MIDlet {
    public static String gameId;
    public static GameCanvas gameCanvas = null;
    public static String channel = null;
    public static String amount = null;
    public static String smsNumber = null;
    public static String keyword = null;
    public static MainMidlet instance = null;

    public MainMidlet() {
        instance = this;
        try {
            channel = getAppProperty("SMS-Channel");
            gameId = getAppProperty("SMS-GameId");
        } catch (Exception e) {
        }

        smsNumber = "106600000000";
        if (channel == null || channel.length() <= 0) channel = "99E";
        if (gameId == null || gameId.length() <= 0) gameId = "GAME_ID";
        keyword = "YX";
        amount = "10";

        // gameCanvas is static, so this check stops a second construction from building another
        // canvas or starting a second game thread.
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(gameCanvas);
            new Thread(gameCanvas).start();
        }
    }

    public void startApp() {
        GameCanvas.hidden = false;
        gameCanvas.showNotify();
    }

    public void pauseApp() {
        GameCanvas.hidden = true;
        ImageUtil.clearCache();
        gameCanvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
    }
}
