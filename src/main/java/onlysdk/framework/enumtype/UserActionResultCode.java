/*
 * Codes handed to UserActionListener through OnlySDKUser.notifyActionResult; PluginAgent sends
 * login success, cancel and fail, logout success and exit.
 */
package onlysdk.framework.enumtype;

/**
 * Results of the user plugin's actions.
 */
public enum UserActionResultCode {
    kLoginSuccess,
    kLoginGuestSuccess,
    kLoginNetworkError,
    kLoginFail,
    kLoginCancel,
    kLoginNoNeed,
    kLogoutSuccess,
    kLogoutFail,
    kMSDKLoginFailShowSelectQQOrWX,
    kExitGame,
    kRealNameRegister,
    kAccountSwitchSuccess,
    kAccountSwitchFail
}
