package onlysdk.framework.protocol;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.HashMap;

import onlysdk.framework.enumtype.UserActionResultCode;
import onlysdk.framework.enumtype.UserFunctionType;
import onlysdk.framework.listener.UserActionListener;

/**
 * Base of a channel's user plugin: keeps the signed-in user and the listener that hears the
 * results. The agent hands it the activity in initSDK and fills the user when the channel signs
 * one in.
 */
public abstract class OnlySDKUser {

    protected Activity _activity = null;
    protected UserActionListener _lisenerUserAct = null;
    protected boolean _isOpenedFloatWnd = false;
    protected boolean _isLogined = false;
    protected String _strCurUserID = "";
    protected String _strCurUserName = "";
    protected String _strSessionID = "";
    protected String _channelName = "";

    public abstract String getPluginVersion();

    public abstract void login(HashMap<String, String> info);

    public abstract void logout(HashMap<String, String> info);

    public abstract void switchAccount(HashMap<String, String> info);

    public abstract void showPauseScreen(HashMap<String, String> info);

    public abstract void showExitScreen(HashMap<String, String> info);

    public abstract void doAntiAddictionQuery(HashMap<String, String> info);

    public abstract void doGuestRegister(HashMap<String, String> info);

    public abstract void doRealNameRegister(HashMap<String, String> info);

    public abstract void openSDKFloatWnd(HashMap<String, String> info);

    public abstract void submitExtendDataToSDK(HashMap<String, String> info);

    public abstract void enterPlatformCenter(HashMap<String, String> info);

    public abstract void enterPlatformForum(HashMap<String, String> info);

    public abstract void enterPlatformFeedback(HashMap<String, String> info);

    public abstract void enterService(HashMap<String, String> info);

    public abstract boolean isSupportFunction(UserFunctionType type);

    /**
     * Channels without an exit screen of their own on key down leave the key to the game.
     */
    public boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event, HashMap<String, String> info) {
        return false;
    }

    /**
     * Forgets the signed-in user.
     */
    public void releaseData() {
        setLogouted();
        _isOpenedFloatWnd = false;
    }

    public void setActionListener(UserActionListener listener) {
        _lisenerUserAct = listener;
    }

    public boolean isLogined() {
        return _isLogined;
    }

    /**
     * This framework's channels sign in accounts only, never guests.
     */
    public boolean isGuest() {
        return false;
    }

    public String getUserID() {
        return _strCurUserID;
    }

    public String getUserName() {
        return _strCurUserName;
    }

    public String getSessionId() {
        return _strSessionID;
    }

    /**
     * Called by the agent when the channel has signed a user in.
     */
    public void setLoginedUser(String userID, String userName, String sessionID) {
        _strCurUserID = userID;
        _strCurUserName = userName;
        _strSessionID = sessionID;
        _isLogined = true;
    }

    /**
     * Called by the agent when the channel has signed the user out.
     */
    public void setLogouted() {
        _strCurUserID = "";
        _strCurUserName = "";
        _strSessionID = "";
        _isLogined = false;
    }

    /**
     * Passes a result to the listener; without one it is dropped.
     */
    public void notifyActionResult(UserActionResultCode code, String msg, HashMap<String, String> info) {
        if (_lisenerUserAct != null)
            _lisenerUserAct.onUserActionResult(code, msg, info);
    }
}
