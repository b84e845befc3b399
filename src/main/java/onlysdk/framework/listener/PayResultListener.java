/*
 * Hears OnlySDKIAP.notifyPayResult; from PluginAgent, info carries the order under orderNo.
 */
package onlysdk.framework.listener;

import java.util.HashMap;

import onlysdk.framework.enumtype.PayResultCode;

public interface PayResultListener {
    void onPayResult(PayResultCode code, String msg, HashMap<String, String> info);
}
