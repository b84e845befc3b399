/* Stand-in for the native engine's JNI entry points of JniProxy: each call is printed and kept by EngineLog. */
package com.ghlm.aligames.shadows;

import com.dorrolin.fantasy.game.JniProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces six JniProxy native callbacks with methods that only record their name and arguments
 * through EngineLog.
 */
@Implements(JniProxy.class)
public class ShadowJniProxy {
    @Implementation
    protected static void nativeOnLogined(int status) {
        EngineLog.call("nativeOnLogined", status);
    }

    @Implementation
    protected static void nativeOnGuestRegistered(int status) {
        EngineLog.call("nativeOnGuestRegistered", status);
    }

    @Implementation
    protected static void nativeOnLogout() {
        EngineLog.call("nativeOnLogout");
    }

    @Implementation
    public static void nativeSetMAC(String strMAC) {
        EngineLog.call("nativeSetMAC", strMAC);
    }

    @Implementation
    protected static void nativeOnShareResult(boolean result, String strJson) {
        EngineLog.call("nativeOnShareResult", result, strJson);
    }

    @Implementation
    protected static void nativeOnBuyFinished(int state) {
        EngineLog.call("nativeOnBuyFinished", state);
    }
}
