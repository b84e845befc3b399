/*
 * Stand-in for the native iLBC codec behind mobi.normerio.lib.audio.IlbcCodec: a plain codec with
 * the same frame sizes (160 samples to 38 bytes and back). A frame is coded as its peak level (2
 * bytes) and 36 evenly spaced samples scaled to that peak (1 byte each); decoding interpolates
 * between them, so low-pitched sound round-trips approximately. Per-frame calls print nothing.
 */
package com.ghlm.aligames.shadows;

import mobi.normerio.lib.audio.IlbcCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IlbcCodec.class)
public class ShadowIlbcCodec {
    private static final int SAMPLES = 160;
    private static final int BYTES = 38;
    private static final int POINTS = BYTES - 2;

    private static int position(int point) {
        return Math.round(point * (SAMPLES - 1) / (float) (POINTS - 1));
    }

    @Implementation
    protected static int encode(short[] samples, int offset, byte[] encoded, int length) {
        int peak = 0;
        for (int i = 0; i < SAMPLES; i++) {
            peak = Math.max(peak, Math.abs(samples[offset + i]));
        }
        peak = Math.min(peak, Short.MAX_VALUE);
        encoded[0] = (byte) (peak >> 8);
        encoded[1] = (byte) peak;
        for (int k = 0; k < POINTS; k++) {
            int sample = samples[offset + position(k)];
            encoded[2 + k] = (byte) (peak == 0 ? 0 : Math.round(sample * 127f / peak));
        }
        return BYTES;
    }

    @Implementation
    protected static int decode(byte[] encoded, short[] samples, int length) {
        int peak = ((encoded[0] & 0xFF) << 8) | (encoded[1] & 0xFF);
        for (int k = 0; k < POINTS - 1; k++) {
            int from = position(k);
            int to = position(k + 1);
            float a = encoded[2 + k] * peak / 127f;
            float b = encoded[3 + k] * peak / 127f;
            for (int i = from; i <= to; i++) {
                samples[i] = (short) Math.round(a + (b - a) * (i - from) / (to - from));
            }
        }
        return SAMPLES;
    }
}
