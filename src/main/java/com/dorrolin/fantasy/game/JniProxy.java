/*
 * Forwards game requests to one ChannelPlatformInterface held in static state, and carries its
 * login, logout, share and purchase results back into native code. initialize must run first:
 * nearly every method dereferences the stored interface or activity without a null check, and only
 * release tolerates a missing interface. Calls that show platform UI go through the stored
 * activity's UI thread, while queries and the remaining calls run on the caller's thread. String
 * queries turn a null answer into "" so callers always receive a string.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.view.KeyEvent;

public class JniProxy {
    public static Activity currentActivity = null;
    /**
     * Activity whose runOnUiThread hosts the UI-showing calls; set only by initialize.
     */
    private static Activity application = null;
    private static ChannelPlatformInterface channelPlatformInterface = null;
    /**
     * Stored by setAutoLogin and read by isAutoLogin; no other method here touches it.
     */
    private static boolean autoLogin = false;
    public static boolean usePlatformExit = false; //是否使用了渠道平台自定义的退出接口
    public static boolean usePlatformExitAfterOnKeyDownBackPressEvent = false;
	
    public static void initialize(Activity app, ChannelPlatformInterface platformInterface) {
        application = app;
        channelPlatformInterface = platformInterface;
    }

    public static void release() {
        FlurryManager.LogEvent("EVENT_EXIT_BY_JNIPROXYRELEASE");
        // The only null-guarded call, so release does no harm if initialize never ran; the exit
        // event is logged first either way.
        if (channelPlatformInterface != null)
            channelPlatformInterface.release();
    }

    public static boolean isLogined() {
        return channelPlatformInterface.isLogined();
    }

    public static boolean isGuest() {
        return channelPlatformInterface.isGuest();
    }

    public static void login() {
        // runOnUiThread runs this at once when already on the UI thread, otherwise queues it and
        // returns early; inside, the event is logged and the platform login is called before
        // GameJNILib.enableEnterButton, all in one task.
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlurryManager.LogEvent("EVENT_JNIPROXY_SHOWLOGIN", true);
                channelPlatformInterface.login();
                GameJNILib.enableEnterButton();
            }
        });
    }

    /**
     * Unlike login, calls the platform directly on the caller's thread, with no event logged and
     * no enter-button call.
     */
    public static void doLogin() {
        channelPlatformInterface.login();
    }

    public static String getSessionId() {
        String ret = channelPlatformInterface.getSessionId();
        return ret == null ? "" : ret;
    }

    public static void guestRegister() {
        // guestRegister, changeAccount, the three enterPlatform methods and logoutPlatform all
        // follow this pattern: the platform call runs on the UI thread, immediately if already
        // there, otherwise queued while this method returns.
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelPlatformInterface.guestRegister();
            }
        });
    }

    public static String getUserName() {
        String ret = channelPlatformInterface.getUserName();
        return ret == null ? "" : ret;
    }

    public static String getUserID() {
        String ret = channelPlatformInterface.getUserID();
        return ret == null ? "" : ret;
    }

    public static String getPlatformID() {
        String ret = channelPlatformInterface.getPlatformID();
        return ret == null ? "" : ret;
    }

    public static void changeAccount() {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelPlatformInterface.changeAccount();
            }
        });
    }

    public static void enterPlatformCenter() {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelPlatformInterface.enterPlatformCenter();
            }
        });
    }

    public static void enterPlatformForum() {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelPlatformInterface.enterPlatformForum();
            }
        });
    }

    public static void enterPlatformFeedback() {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelPlatformInterface.enterPlatformFeedback();
            }
        });
    }

    public static boolean hasPlatformCenter() {
        return channelPlatformInterface.hasPlatformCenter();
    }

    public static boolean hasPlatformForum() {
        return channelPlatformInterface.hasPlatformForum();
    }

    public static boolean hasFeedback() {
        return channelPlatformInterface.hasFeedback();
    }

    public static String getPlatformCenterName() {
        String ret = channelPlatformInterface.getPlatformCenterName();
        return ret == null ? "" : ret;
    }

    public static String getPlatformForumName() {
        String ret = channelPlatformInterface.getPlatformForumName();
        return ret == null ? "" : ret;
    }

    public static String getPlatformFeedbackName() {
        String ret = channelPlatformInterface.getPlatformFeedbackName();
        return ret == null ? "" : ret;
    }

    public static void logoutPlatform() {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelPlatformInterface.logoutPlatform();
            }
        });
    }

    public static void loginGameCallback() {
        channelPlatformInterface.loginGameCallback();
    }

    public static void setValues(String jsonContent) {
        channelPlatformInterface.setValues(jsonContent);
    }

    public static void onLogined(int status) {
        // A status equal to LOGIN_STATUS_SUCCESS logs FlurryManager.flurryEndEvent; any other
        // value, for example a failure code, logs EVENT_SDKLOGIN_ERROR. In both cases the status
        // still reaches native code below.
        if (status == ChannelPlatformConstant.LOGIN_STATUS_SUCCESS) {
            FlurryManager.LogEvent(FlurryManager.flurryEndEvent, true);	
        }else {
            FlurryManager.LogEvent("EVENT_SDKLOGIN_ERROR");
        }
        // Held in a final local so the anonymous Runnable can capture it.
        final int st = status;
        // The native callback is queued on GameApp.mView rather than called here, so it runs
        // wherever that view runs its queued events, not on the thread that reported the login.
        GameApp.mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnLogined(st);
            }
        });
    }

    public static void autoLogin(){
    }

    public static void onGuestRegistered(int status) {
        // Unlike onLogined and onLogout, this and the share and purchase callbacks call native
        // code directly on the caller's thread.
        nativeOnGuestRegistered(status);
    }

    public static void onLogout() {
        GameApp.mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnLogout();
            }
        });
    }

    public static void onShareResult(boolean result, String strJson) {
    	nativeOnShareResult(result, strJson);
    }
    public static void onBuyFinished(int state) {
    	nativeOnBuyFinished(state);
    }


    /**
     * Implemented in native code; the public on* methods above are their callers here.
     */
    private native static void nativeOnLogined(int status);
    private native static void nativeOnGuestRegistered(int status);
    private native static void nativeOnLogout();

    public native static void nativeSetMAC(String strMAC);
    private native static void nativeOnShareResult(boolean result, String strJson);
    private native static void nativeOnBuyFinished(int state);

    public static void setAutoLogin(boolean isauto){
        autoLogin = isauto;
    }

    public static boolean isAutoLogin() {
        return autoLogin;
    }
		
    public static String getPlatformHockeyAppID() {
    	String ret = channelPlatformInterface.getPlatformHockeyAppID();
        return ret == null ? "" : ret;
    }

    public static void showPauseScreen() {
        channelPlatformInterface.showPauseScreen();
    }

    public static boolean showExitScreen() {
        return channelPlatformInterface.showExitScreen();
    }

    public static boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event) {
        return channelPlatformInterface.showExitScreenAfterOnKeyDownBackPressEvent(event);
    }

    public static boolean supportFeature(int feature) {
    	return channelPlatformInterface.supportFeature(feature);
    }
    
    public static void postinitializeGame() {
    	channelPlatformInterface.postinitializeGame();
    }

    public static int getPlatformName() {
    	return channelPlatformInterface.getPlatformName();
    }
    
    public static void shareOut(String paramsWithJson) {
    	channelPlatformInterface.shareOut(paramsWithJson);
    }
}
