/*
 * Hears OnlySDKUser.notifyActionResult; PluginAgent passes null info for every code it sends.
 */
package onlysdk.framework.listener;

import java.util.HashMap;

import onlysdk.framework.enumtype.UserActionResultCode;

public interface UserActionListener {
    void onUserActionResult(UserActionResultCode code, String msg, HashMap<String, String> info);
}
