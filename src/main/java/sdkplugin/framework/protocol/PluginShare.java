package sdkplugin.framework.protocol;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.HashMap;

import onlysdk.framework.enumtype.ShareResultCode;
import onlysdk.framework.enumtype.ShareType;
import onlysdk.framework.protocol.OnlySDKShare;

/**
 * Shares through Android's share chooser, where the player picks the target, so only
 * kShareTypeAll is supported.
 */
public final class PluginShare extends OnlySDKShare {

    @Override
    public boolean isSupportFunction(ShareType type) {
        return type == ShareType.kShareTypeAll;
    }

    /**
     * The title becomes the subject, the content and the link the text. Opening the chooser counts
     * as success; with nothing to share to, the share fails.
     */
    @Override
    public void share(ShareType type, HashMap<String, String> info) {
        String title = info.get("title");
        String text = info.get("content");
        String link = info.get("link");
        if (link != null && !link.equals("")) {
            text = (text == null || text.equals("")) ? link : text + "\n" + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("shareType", "all");
        ShareResultCode code = ShareResultCode.kShareSuccess;
        String msg = "";
        try {
            _activity.startActivity(Intent.createChooser(send, title));
        } catch (ActivityNotFoundException e) {
            code = ShareResultCode.kShareFail;
            msg = e.getMessage();
        }
        if (_listenerShareResult != null)
            _listenerShareResult.onShareResult(code, msg, result);
    }
}
