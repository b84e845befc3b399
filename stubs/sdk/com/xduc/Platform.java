/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * Tells the game which of the channel's own screens exist.
 */
package com.xduc;

public class Platform {
    private static Platform sInstance = null;

    public static synchronized Platform getInstance() {
        if (sInstance == null)
            sInstance = new Platform();
        return sInstance;
    }

    /**
     * This stand-in has no exit window, so the game shows its own.
     */
    public boolean isShowExitDialog() {
        return false;
    }
}
