/*
 * PluginShare calls it once per share, info holding shareType all.
 */
package onlysdk.framework.listener;

import java.util.HashMap;

import onlysdk.framework.enumtype.ShareResultCode;

public interface ShareResultListener {
    void onShareResult(ShareResultCode code, String msg, HashMap<String, String> info);
}
