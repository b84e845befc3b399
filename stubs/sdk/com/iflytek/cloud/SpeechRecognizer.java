/*
 * Stand-in for iFlyTek's speech recognizer (com.iflytek.cloud), which cannot be had. Real recognition is
 * out of reach, so the audio written between startListening and stopListening (16-bit mono PCM at the
 * "sample_rate" parameter) is answered with a text describing it: its length and loudness. Audio without
 * any sound is answered with an error, as a recognizer does when nothing was said.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class SpeechRecognizer {
	private static final int ERROR_BUSY = 1;
	private static final int ERROR_NOT_LISTENING = 2;
	private static final int ERROR_NO_SPEECH = 3;
	// mean sample level below which the audio counts as silence
	private static final int SILENCE_LEVEL = 100;

	private static SpeechRecognizer recognizer = null;

	private final HashMap<String, String> parameters = new HashMap<String, String>();
	private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
	private RecognizerListener listener = null;

	public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		if (recognizer == null) {
			recognizer = new SpeechRecognizer();
		}
		if (initListener != null) {
			initListener.onInit(0);
		}
		return recognizer;
	}

	/** A null value removes the parameter; key "params" with a null value removes them all. */
	public synchronized boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			parameters.clear();
		} else if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, value);
		}
		return true;
	}

	public synchronized boolean isListening() {
		return listener != null;
	}

	public int startListening(RecognizerListener listener) {
		synchronized (this) {
			if (this.listener != null) {
				return ERROR_BUSY;
			}
			this.listener = listener;
			audio.reset();
		}
		listener.onBeginOfSpeech();
		return 0;
	}

	public int writeAudio(byte[] buffer, int offset, int length) {
		RecognizerListener current;
		synchronized (this) {
			current = listener;
			if (current == null) {
				return ERROR_NOT_LISTENING;
			}
			audio.write(buffer, offset, length);
		}
		current.onVolumeChanged(Math.min(30, meanLevel(buffer, offset, length) * 30 / 32768), buffer);
		return 0;
	}

	/** Ends the input and answers, on the calling thread, from all the audio written since startListening. */
	public void stopListening() {
		RecognizerListener current;
		byte[] data;
		int sampleRate;
		synchronized (this) {
			current = listener;
			if (current == null) {
				return;
			}
			listener = null;
			data = audio.toByteArray();
			String rate = parameters.get("sample_rate");
			sampleRate = rate == null ? 16000 : Integer.parseInt(rate);
		}
		current.onEndOfSpeech();
		int level = meanLevel(data, 0, data.length);
		if (level < SILENCE_LEVEL) {
			current.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
			return;
		}
		float seconds = data.length / 2 / (float) sampleRate;
		current.onResult(new RecognizerResult(String.format(Locale.ROOT, "语音%.1f秒，音量%d", seconds, level)), true);
	}

	// mean absolute value of the little-endian 16-bit samples
	private static int meanLevel(byte[] data, int offset, int length) {
		int samples = length / 2;
		if (samples == 0) {
			return 0;
		}
		long sum = 0;
		for (int i = 0; i < samples; i++) {
			int p = offset + i * 2;
			sum += Math.abs((short) ((data[p] & 0xff) | (data[p + 1] << 8)));
		}
		return (int) (sum / samples);
	}
}
