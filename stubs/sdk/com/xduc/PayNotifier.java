/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * Hears the result of Payment.pay for the game's order.
 */
package com.xduc;

public interface PayNotifier {
    void onSuccess(String cpOrderID);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message);
}
