/* Stand-in for the native breakpad handler behind LedoCrashSdk: the call is printed and kept by EngineLog. */
package com.ghlm.aligames.shadows;

import com.dorrolin.bomb.LedoCrashSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LedoCrashSdk.class)
public class ShadowLedoCrashSdk {
    @Implementation
    protected static void setUpBreakpad(String dumpDir) {
        EngineLog.call("setUpBreakpad", dumpDir);
    }
}
