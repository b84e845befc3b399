/*
 * Binds the xduc channel SDK to the framework's plugin bases. initSDK stores the activity through
 * the base, registers the login, logout, pay and exit notifiers on the Sdk singleton, and after
 * those calls init, whose outcome goes to the agent's action listener. Login and logout results
 * update the user plugin's signed-in state before its listener hears them; pay results reach the
 * IAP plugin's listener with the order number. The lifecycle overrides forward each activity event
 * to the Sdk with the activity saved by initSDK, so initSDK has to run first or they pass null.
 */
package sdkplugin.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xduc.ExitNotifier;
import com.xduc.InitNotifier;
import com.xduc.LoginNotifier;
import com.xduc.LogoutNotifier;
import com.xduc.PayNotifier;
import com.xduc.Sdk;
import com.xduc.User;

import java.util.HashMap;

import onlysdk.framework.enumtype.AgentFuncType;
import onlysdk.framework.enumtype.EnumSDKType;
import onlysdk.framework.enumtype.PayResultCode;
import onlysdk.framework.enumtype.SDKActionResultCode;
import onlysdk.framework.enumtype.UserActionResultCode;
import onlysdk.framework.protocol.OnlySDKAgent;

/**
 * Agent of the xduc channel: starts the channel SDK and turns its results into the framework's
 * result codes for the plugins' listeners.
 */
public final class PluginAgent extends OnlySDKAgent {

    private static final String TAG = "PluginAgent";

    public PluginAgent(PluginUser userPlugin, PluginIAP iapPlugin, PluginShare sharePlugin) {
        super(userPlugin, iapPlugin, sharePlugin);
    }

    @Override
    public void initSDK(String appName, String appId, String appKey, String appSecret, String privateKey,
                        Activity activity, boolean isLandscape, boolean isDebugMode, HashMap<String, String> extraInfo) {
        // The base stores the activity in the agent and in all three plugins; every notifier and
        // lifecycle forward below reads _activity from there.
        super.initSDK(appName, appId, appKey, appSecret, privateKey, activity, isLandscape, isDebugMode, extraInfo);

        Sdk.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(String uid, String userName, String token) {
                debugLog("login success " + uid);
                // The SDK's token is kept as the session id, so getSessionId returns it; the user
                // is stored before the listener hears kLoginSuccess, so the listener can already
                // read it.
                _userPlugin.setLoginedUser(uid, userName, token);
                _userPlugin.notifyActionResult(UserActionResultCode.kLoginSuccess, "", null);
            }

            @Override
            public void onCancel() {
                debugLog("login cancel");
                _userPlugin.notifyActionResult(UserActionResultCode.kLoginCancel, "", null);
            }

            @Override
            public void onFailed(String message) {
                debugLog("login failed " + message);
                // The SDK's failure text becomes the message; success and cancel send an empty
                // one.
                _userPlugin.notifyActionResult(UserActionResultCode.kLoginFail, message, null);
            }
        });

        // PluginUser.logout reports its own logout, so only a switch of account is reported here;
        // the switch then signs in again.
        Sdk.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                debugLog("logout success");
                // Every logout clears the signed-in user, whether or not it was part of a switch.
                _userPlugin.setLogouted();
                if (PluginUser.isSwitchingAccount) {
                    // The flag is reset before login is called, so a later plain logout is not
                    // counted as a switch.
                    PluginUser.isSwitchingAccount = false;
                    _userPlugin.notifyActionResult(UserActionResultCode.kLogoutSuccess, "", null);
                    // The new login's outcome arrives through the login notifier above as
                    // kLoginSuccess, kLoginCancel or kLoginFail.
                    User.getInstance().login(_activity);
                }
            }
        });

        Sdk.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String cpOrderID) {
                debugLog("pay success " + cpOrderID);
                // Each pay result carries the SDK's cpOrderID under orderNo, the same key
                // PluginIAP reads the order from when it starts a payment.
                _iapPlugin.notifyPayResult(PayResultCode.kPaySuccess, "", orderInfo(cpOrderID));
            }

            @Override
            public void onCancel(String cpOrderID) {
                debugLog("pay cancel " + cpOrderID);
                _iapPlugin.notifyPayResult(PayResultCode.kPayCancel, "", orderInfo(cpOrderID));
            }

            @Override
            public void onFailed(String cpOrderID, String message) {
                debugLog("pay failed " + cpOrderID + " " + message);
                _iapPlugin.notifyPayResult(PayResultCode.kPayFail, message, orderInfo(cpOrderID));
            }
        });

        Sdk.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // The exit notifier has only a success path; it is reported as kExitGame through
                // the user plugin, not through the agent's listener.
                _userPlugin.notifyActionResult(UserActionResultCode.kExitGame, "", null);
            }
        });

        // Of the initSDK arguments only activity, appId and appKey reach the channel. The listener
        // may be unset, in which case the init outcome is dropped.
        Sdk.getInstance().init(activity, appId, appKey, new InitNotifier() {
            @Override
            public void onSuccess() {
                debugLog("init success");
                if (_listenerSDKAct != null)
                    _listenerSDKAct.onSDKActionResult(SDKActionResultCode.kSDKActionInitSuccess, "", null);
            }

            @Override
            public void onFailed(String message) {
                debugLog("init failed " + message);
                if (_listenerSDKAct != null)
                    _listenerSDKAct.onSDKActionResult(SDKActionResultCode.kSDKActionInitFail, message, null);
            }
        });
    }

    @Override
    public int getSDKType() {
        // Gives 2, as kSDKType_Xduc is the third constant of EnumSDKType; reordering that enum
        // changes the number.
        return EnumSDKType.kSDKType_Xduc.ordinal();
    }

    /**
     * The lifecycle calls the channel SDK takes.
     */
    @Override
    public boolean isSupportFunction(AgentFuncType type) {
        // Nine calls answer true, one for each of the nine overrides below; save state, window
        // focus, configuration, back press, permission results and
        // kAgentFuncTypeGameWillNotShowInSDKRun fall to false and keep the base's empty handlers.
        switch (type) {
            case kAgentFuncTypeOnCreateHandle:
            case kAgentFuncTypeOnStartHandle:
            case kAgentFuncTypeOnRestartHandle:
            case kAgentFuncTypeOnResumeHandle:
            case kAgentFuncTypeOnPauseHandle:
            case kAgentFuncTypeOnStopHandle:
            case kAgentFuncTypeOnDestroyHandle:
            case kAgentFuncTypeOnNewIntentHandle:
            case kAgentFuncTypeOnActivityResultHandle:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreateHandle(Bundle savedInstanceState) {
        // savedInstanceState is not passed on; the SDK gets the activity stored by initSDK.
        Sdk.getInstance().onCreate(_activity);
    }

    @Override
    public void onStartHandle(HashMap<String, String> info) {
        Sdk.getInstance().onStart(_activity);
    }

    @Override
    public void onRestart() {
        Sdk.getInstance().onRestart(_activity);
    }

    @Override
    public void onResumeHandle(HashMap<String, String> info) {
        Sdk.getInstance().onResume(_activity);
    }

    @Override
    public void onPauseHandle(HashMap<String, String> info) {
        Sdk.getInstance().onPause(_activity);
    }

    @Override
    public void onStopHandle(HashMap<String, String> info) {
        Sdk.getInstance().onStop(_activity);
    }

    @Override
    public void onDestroyHandle(HashMap<String, String> info) {
        Sdk.getInstance().onDestroy(_activity);
    }

    @Override
    public void onNewIntentHandle(Intent intent) {
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResultHandle(int requestCode, int resultCode, Intent data, HashMap<String, String> info) {
        // The info map is not forwarded; the stored activity goes along with the result.
        Sdk.getInstance().onActivityResult(_activity, requestCode, resultCode, data);
    }

    /**
     * A new map on each call, so a listener may keep or change it; a null cpOrderID is stored as a
     * null value, which HashMap accepts.
     */
    private static HashMap<String, String> orderInfo(String cpOrderID) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("orderNo", cpOrderID);
        return info;
    }

    /**
     * _isDebugMode is read at each call, so a later setDebugMode also affects the notifiers
     * already registered.
     */
    private void debugLog(String text) {
        if (_isDebugMode)
            Log.d(TAG, text);
    }
}
