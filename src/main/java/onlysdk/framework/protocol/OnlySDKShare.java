package onlysdk.framework.protocol;

import android.app.Activity;

import java.util.HashMap;

import onlysdk.framework.enumtype.ShareType;
import onlysdk.framework.listener.ShareResultListener;

/**
 * Base of a channel's share plugin. The agent hands it the activity in initSDK.
 */
public abstract class OnlySDKShare {

    protected Activity _activity = null;
    protected ShareResultListener _listenerShareResult = null;

    public abstract boolean isSupportFunction(ShareType type);

    public abstract void share(ShareType type, HashMap<String, String> info);

    public void setResultListener(ShareResultListener listener) {
        _listenerShareResult = listener;
    }
}
