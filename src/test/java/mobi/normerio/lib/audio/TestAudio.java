package mobi.normerio.lib.audio;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Test audio: a microphone giving a 200 Hz tone in real time, and a track keeping the 16-bit frames written to it. */
public final class TestAudio {
	public static volatile double amplitude = 8000;

	private TestAudio() {
	}

	/** The microphone yields 160 samples every 20 ms, as a device's does. */
	public static void feedMicrophone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int t;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 200 * t++ / 8000));
				}
				return size;
			}
		});
	}

	public static boolean silent(short[] samples) {
		for (short s : samples) {
			if (s != 0) return false;
		}
		return true;
	}

	/** Robolectric's track keeps byte writes only; this one also keeps short writes. */
	@Implements(AudioTrack.class)
	public static class ShadowPcmTrack extends ShadowAudioTrack {
		public static final List<short[]> written = Collections.synchronizedList(new ArrayList<short[]>());

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			short[] copy = new short[size];
			System.arraycopy(data, offset, copy, 0, size);
			written.add(copy);
			return size;
		}

		public static short[] last() {
			return written.get(written.size() - 1);
		}

		public static boolean anySound() {
			synchronized (written) {
				for (short[] frame : written) {
					if (!silent(frame)) return true;
				}
			}
			return false;
		}
	}
}
