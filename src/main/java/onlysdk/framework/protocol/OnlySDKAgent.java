package onlysdk.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import onlysdk.framework.enumtype.AgentFuncType;
import onlysdk.framework.listener.SDKActionListener;

/**
 * Base of a channel's agent: holds the user, payment and share plugins and the listener for the
 * agent's own results. The lifecycle calls do nothing here; a channel overrides those its SDK
 * takes and reports them through isSupportFunction.
 */
public abstract class OnlySDKAgent {

    protected Activity _activity = null;
    protected OnlySDKUser _userPlugin;
    protected OnlySDKIAP _iapPlugin;
    protected OnlySDKShare _sharePlugin;
    protected SDKActionListener _listenerSDKAct = null;
    protected boolean _isDebugMode = false;

    public OnlySDKAgent(OnlySDKUser userPlugin, OnlySDKIAP iapPlugin, OnlySDKShare sharePlugin) {
        _userPlugin = userPlugin;
        _iapPlugin = iapPlugin;
        _sharePlugin = sharePlugin;
    }

    /**
     * Hands the activity to the agent and its plugins; the channel's own start is left to the
     * subclass, which reports it to the action listener.
     */
    public void initSDK(String appName, String appId, String appKey, String appSecret, String privateKey,
                        Activity activity, boolean isLandscape, boolean isDebugMode, HashMap<String, String> extraInfo) {
        _activity = activity;
        _isDebugMode = isDebugMode;
        _userPlugin._activity = activity;
        _iapPlugin._activity = activity;
        _sharePlugin._activity = activity;
    }

    public void setDebugMode(boolean isDebugMode) {
        _isDebugMode = isDebugMode;
    }

    public void setActionListener(SDKActionListener listener) {
        _listenerSDKAct = listener;
    }

    public String getChannelName() {
        return _userPlugin._channelName;
    }

    public OnlySDKUser getUserPlugin() {
        return _userPlugin;
    }

    public OnlySDKIAP getIAPPlugin() {
        return _iapPlugin;
    }

    public OnlySDKShare getSharePlugin() {
        return _sharePlugin;
    }

    /**
     * An ordinal of EnumSDKType.
     */
    public abstract int getSDKType();

    public abstract boolean isSupportFunction(AgentFuncType type);

    public void release() {
        _userPlugin.releaseData();
    }

    public void onCreateHandle(Bundle savedInstanceState) {
    }

    public void onStartHandle(HashMap<String, String> info) {
    }

    public void onRestart() {
    }

    public void onResumeHandle(HashMap<String, String> info) {
    }

    public void onPauseHandle(HashMap<String, String> info) {
    }

    public void onStopHandle(HashMap<String, String> info) {
    }

    public void onDestroyHandle(HashMap<String, String> info) {
    }

    public void onNewIntentHandle(Intent intent) {
    }

    public void onActivityResultHandle(int requestCode, int resultCode, Intent data, HashMap<String, String> info) {
    }

    public void onSaveInstanceStateHandle(Bundle outState, HashMap<String, String> info) {
    }

    public void onWindowFocusChangedHandle(boolean hasFocus, HashMap<String, String> info) {
    }

    public void onConfigurationChangedHandle(Configuration newConfig, HashMap<String, String> info) {
    }

    public void onBackPressedHandle(HashMap<String, String> info) {
    }

    public void onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults,
                                                 HashMap<String, String> info) {
    }
}
