package mobi.normerio.lib.phone;

import android.os.Build;

/**
 * Audio quirks of particular handsets, looked up by Build.MODEL.
 */
public final class DeviceProfile {
	// Models whose speaker output reaches the microphone about 180 ms later than usual.
	private static final String[] EXTRA_AUDIO_DELAY_MODELS = { "GT-I9000", "GT-I9003", "GT-P1000", "SCH-I500",
			"SGH-T959", "SPH-D700" };
	// Models whose echo canceller has to run in its alternate mode.
	private static final String[] ALTERNATE_ECHO_MODELS = { "Nexus One", "HTC Desire", "MB860", "DROID2",
			"LT15i" };

	private DeviceProfile() {
	}

	public static boolean hasExtraAudioDelay() {
		return isModelIn(EXTRA_AUDIO_DELAY_MODELS);
	}

	public static boolean usesAlternateEchoMode() {
		return isModelIn(ALTERNATE_ECHO_MODELS);
	}

	private static boolean isModelIn(String[] models) {
		for (String model : models) {
			if (model.equalsIgnoreCase(Build.MODEL)) {
				return true;
			}
		}
		return false;
	}
}
