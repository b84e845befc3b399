/*
 * Stand-in for the ArcVoice SDK's utilities (com.talkray.arcvoice.utils.ArcVoiceUtils): on
 * shutdown of the voice library it stops the SDK's recording and playback.
 */
package com.talkray.arcvoice.utils;

import com.talkray.arcvoice.ArcVoice;

public enum ArcVoiceUtils {
	INSTANCE;

	public void onShutdown(boolean localMode) {
		ArcVoice.getInstance().stopAudio();
	}
}
