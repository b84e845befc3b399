/*
 * Set through OnlySDKAgent.setActionListener; PluginAgent calls it with init results and null
 * info.
 */
package onlysdk.framework.listener;

import java.util.HashMap;

import onlysdk.framework.enumtype.SDKActionResultCode;

public interface SDKActionListener {
    void onSDKActionResult(SDKActionResultCode code, String msg, HashMap<String, String> info);
}
