/*
 * Stand-in for the native echo canceller behind mobi.normerio.lib.audio.EchoCancel: the microphone
 * frame passes through unchanged and every call reports a frame (1). Setup calls are printed and
 * kept by EngineLog; per-frame calls print nothing.
 */
package com.ghlm.aligames.shadows;

import mobi.normerio.lib.audio.EchoCancel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EchoCancel.class)
public class ShadowEchoCancel {
    @Implementation
    protected void open(int mode, int nlpMode, int longFilter) {
        EngineLog.call("EchoCancel.open", mode, nlpMode, longFilter);
    }

    @Implementation
    protected void close() {
        EngineLog.call("EchoCancel.close");
    }

    @Implementation
    protected void setSpeakerMode(boolean enabled) {
        EngineLog.call("EchoCancel.setSpeakerMode", enabled);
    }

    @Implementation
    protected void setIncomingAudio(short[] samples) {
    }

    @Implementation
    protected int echoCancelOutgoingAudio(short[] microphone, short[] output, short delay, int skew) {
        System.arraycopy(microphone, 0, output, 0, Math.min(microphone.length, output.length));
        return 1;
    }
}
