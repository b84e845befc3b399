/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * Shows the order with 支付 and 取消; nothing can be charged here, so 支付 answers a failure and
 * 取消 a cancel. Only a test may flip sPaidForTests (through reflection) to see a paid order.
 */
package com.xduc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class Payment {
    private static Payment sInstance = null;
    private static boolean sPaidForTests = false;

    public static synchronized Payment getInstance() {
        if (sInstance == null)
            sInstance = new Payment();
        return sInstance;
    }

    /**
     * callbackUrl is where the channel's server would confirm the order to the game's server;
     * extrasParams travels with that confirmation.
     */
    public void pay(Activity activity, final String cpOrderID, String goodsName, String count, String amount,
                    String callbackUrl, String extrasParams) {
        Log.d(Sdk.TAG, "pay " + cpOrderID + " " + goodsName + " x" + count + " " + amount
                + " callback=" + callbackUrl);
        final PayNotifier notifier = Sdk.getInstance().payNotifier;
        if (!Sdk.isOnline(activity)) {
            notifier.onFailed(cpOrderID, "网络不可用");
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("支付")
                .setMessage(goodsName + " x" + count + "\n金额: " + amount)
                .setCancelable(false)
                .setPositiveButton("支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sPaidForTests)
                            notifier.onSuccess(cpOrderID);
                        else
                            notifier.onFailed(cpOrderID, "支付服务不可用");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifier.onCancel(cpOrderID);
                    }
                })
                .create();
        Sdk.getInstance().show(activity, dialog);
    }
}
