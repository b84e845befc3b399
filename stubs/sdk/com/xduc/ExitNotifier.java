/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * Hears that the player chose to leave the game through Sdk.exit.
 */
package com.xduc;

public interface ExitNotifier {
    void onSuccess();
}
