/*
 * Codes an SDKActionListener receives; PluginAgent reports only the two init outcomes.
 */
package onlysdk.framework.enumtype;

/**
 * Results of agent-level actions.
 */
public enum SDKActionResultCode {
    kSDKActionInitSuccess,
    kSDKActionInitFail,
    kSDKActionInitResultForceClose,
    kSDKActionDoPushGameLogOut
}
