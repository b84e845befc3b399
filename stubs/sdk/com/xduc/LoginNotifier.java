/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * Hears the result of User.login.
 */
package com.xduc;

public interface LoginNotifier {
    void onSuccess(String uid, String userName, String token);

    void onCancel();

    void onFailed(String message);
}
