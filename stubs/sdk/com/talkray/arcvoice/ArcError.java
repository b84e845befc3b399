/* Stand-in for the ArcVoice SDK's error codes (com.talkray.arcvoice.ArcError), as the stand-in SDK reports them. */
package com.talkray.arcvoice;

public enum ArcError {
	INVALID_USER_ID,
	AUDIO_FILE_NOT_FOUND,
	RECORDING_FAILED,
	PLAYBACK_FAILED,
	UPLOAD_FAILED,
	DOWNLOAD_FAILED
}
