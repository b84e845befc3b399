package sdkplugin.framework.protocol;

import com.xduc.Payment;

import java.util.HashMap;

import onlysdk.framework.protocol.OnlySDKIAP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment plugin of the xduc channel; the result comes back through PluginAgent.
 */
public final class PluginIAP extends OnlySDKIAP {

    @Override
    public boolean isSupportFunction() {
        return true;
    }

    /**
     * Hands the order to the channel's pay. The game's user id and access token travel with it as
     * extras, for the confirmation the channel sends to payCallbackURL.
     */
    @Override
    public void payForProduct(HashMap<String, String> info) {
        JSONObject extras = new JSONObject();
        try {
            extras.put("userID", info.get("userID"));
            extras.put("accessToken", info.get("accessToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Payment.getInstance().pay(_activity, info.get("orderNo"), info.get("itemName"), info.get("itemNum"),
                info.get("price"), info.get("payCallbackURL"), extras.toString());
    }
}
