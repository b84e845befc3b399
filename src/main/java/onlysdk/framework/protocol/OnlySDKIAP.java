package onlysdk.framework.protocol;

import android.app.Activity;

import java.util.HashMap;

import onlysdk.framework.enumtype.PayResultCode;
import onlysdk.framework.listener.PayResultListener;

/**
 * Base of a channel's payment plugin. The agent hands it the activity in initSDK and passes the
 * channel's pay results on through notifyPayResult.
 */
public abstract class OnlySDKIAP {

    protected Activity _activity = null;
    protected PayResultListener _listenerPayResult = null;

    public abstract boolean isSupportFunction();

    public abstract void payForProduct(HashMap<String, String> info);

    public void setResultListener(PayResultListener listener) {
        _listenerPayResult = listener;
    }

    /**
     * Passes a result to the listener; without one it is dropped.
     */
    public void notifyPayResult(PayResultCode code, String msg, HashMap<String, String> info) {
        if (_listenerPayResult != null)
            _listenerPayResult.onPayResult(code, msg, info);
    }
}
