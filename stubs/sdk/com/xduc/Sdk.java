/*
 * Stand-in for the channel's sign-in and billing SDK (com.xduc), which cannot be had here.
 * Keeps the game's activity and the result notifiers, starts the service (which needs the
 * network), owns the one window the SDK shows at a time and logs each call under the tag "XdSdk".
 */
package com.xduc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Sdk {
    static final String TAG = "XdSdk";
    private static Sdk sInstance = null;

    private boolean inited = false;
    private Dialog window = null;
    LoginNotifier loginNotifier = null;
    LogoutNotifier logoutNotifier = null;
    PayNotifier payNotifier = null;
    ExitNotifier exitNotifier = null;

    public static synchronized Sdk getInstance() {
        if (sInstance == null)
            sInstance = new Sdk();
        return sInstance;
    }

    public void setLoginNotifier(LoginNotifier notifier) {
        loginNotifier = notifier;
    }

    public void setLogoutNotifier(LogoutNotifier notifier) {
        logoutNotifier = notifier;
    }

    public void setPayNotifier(PayNotifier notifier) {
        payNotifier = notifier;
    }

    public void setExitNotifier(ExitNotifier notifier) {
        exitNotifier = notifier;
    }

    /**
     * Starts the service for the product; it needs the network. The result comes on the main
     * thread after this returns.
     */
    public void init(Activity activity, String productCode, String productKey, final InitNotifier notifier) {
        Log.d(TAG, "init " + productCode);
        final boolean online = isOnline(activity);
        inited = online;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online)
                    notifier.onSuccess();
                else
                    notifier.onFailed("网络不可用");
            }
        });
    }

    boolean isInited() {
        return inited;
    }

    /**
     * This stand-in has no exit window of its own: the player's choice to leave is reported at once.
     */
    public void exit(Activity activity) {
        Log.d(TAG, "exit");
        if (exitNotifier != null)
            exitNotifier.onSuccess();
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    /**
     * Closes the SDK's window when its activity goes away.
     */
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
        if (window != null && window.getOwnerActivity() == activity) {
            window.dismiss();
            window = null;
        }
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /**
     * Shows a window of the SDK in place of the one it showed before.
     */
    void show(Activity activity, Dialog dialog) {
        if (window != null && window.isShowing())
            window.dismiss();
        dialog.setOwnerActivity(activity);
        window = dialog;
        dialog.show();
    }

    static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
