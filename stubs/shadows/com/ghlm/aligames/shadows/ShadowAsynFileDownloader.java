/* Stand-in for the native resource updater's download callbacks of AsynFileDownloader: each call is printed and kept by EngineLog. */
package com.ghlm.aligames.shadows;

import com.dorrolin.fantasy.update.AsynFileDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies in place of the native methods, so the engine never learns that a
 * download succeeded, failed or grew.
 */
@Implements(AsynFileDownloader.class)
public class ShadowAsynFileDownloader {
    @Implementation
    protected static void nativeNotifyDownFileSuc(String urlkey) {
        EngineLog.call("nativeNotifyDownFileSuc", urlkey);
    }

    @Implementation
    protected static void nativeNotifyDownFileFail(String urlkey) {
        EngineLog.call("nativeNotifyDownFileFail", urlkey);
    }

    @Implementation
    protected static void nativeNotifyDownSizeChanged(int notifysize, String urlkey) {
        EngineLog.call("nativeNotifyDownSizeChanged", notifysize, urlkey);
    }

    @Implementation
    protected static void nativeNotifyCompleted() {
        EngineLog.call("nativeNotifyCompleted");
    }

    @Implementation
    protected static void nativeNotifyCompletedFailed() {
        EngineLog.call("nativeNotifyCompletedFailed");
    }
}
