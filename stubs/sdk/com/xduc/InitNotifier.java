/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * Hears the result of Sdk.init.
 */
package com.xduc;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message);
}
