/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * Hears that User.logout has signed the user out.
 */
package com.xduc;

public interface LogoutNotifier {
    void onSuccess();
}
