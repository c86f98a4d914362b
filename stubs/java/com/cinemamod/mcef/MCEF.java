// Stand-in for the MCEF Chromium mod (classic backend), reached by ChromiumBridge through
// reflection: no browser runs; each browser keeps the address and size it is given and prints what
// it is asked to do.
package com.cinemamod.mcef;

import net.minecraft.resources.ResourceLocation;

import standin.Game;

public final class MCEF {
    /** Set by the game once the stand-in "Chromium" is ready, as MCEF initialises at start-up. */
    public static boolean initialized;

    private MCEF() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Browser createBrowser(String url, boolean transparent, int width, int height) {
        Browser browser = new Browser();
        browser.loadURL(url);
        browser.resize(width, height);
        return browser;
    }

    public static final class Browser {
        private String url;
        private int width;
        private int height;

        public void loadURL(String url) {
            this.url = url;
            Game.say("chromium loads " + url);
        }

        public void resize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public boolean isTextureReady() {
            return url != null;
        }

        public ResourceLocation getTextureLocation() {
            return ResourceLocation.fromNamespaceAndPath("mcef", "browser/" + width + "x" + height);
        }

        public void setFocus(boolean focus) {
        }

        public void reload() {
            Game.say("chromium reloads " + url);
        }

        public void goBack() {
            Game.say("chromium goes back");
        }

        public void goForward() {
            Game.say("chromium goes forward");
        }

        public void sendMousePress(int x, int y, int button) {
            Game.say("chromium mouse press at " + x + "," + y + " of " + width + "x" + height);
        }

        public void sendMouseRelease(int x, int y, int button) {
        }

        public void sendMouseMove(int x, int y) {
        }

        public void sendMouseWheel(int x, int y, double amount, int modifiers) {
            Game.say("chromium scrolls " + amount);
        }

        public void sendKeyPress(int keyCode, long scanCode, int modifiers) {
            Game.say("chromium key " + keyCode);
        }

        public void sendKeyRelease(int keyCode, long scanCode, int modifiers) {
        }

        public void sendKeyTyped(char character, int modifiers) {
            Game.say("chromium types " + character);
        }

        public void close() {
            Game.say("chromium closes " + url);
        }
    }
}
