/* Stand-in for the ArcVoice SDK's voice message transfer events (com.talkray.arcvoice.ArcMessagingEventHandler), delivered on the main thread. */
package com.talkray.arcvoice;

public interface ArcMessagingEventHandler {
	void onAudioFileUploadSuccess(String url, String filePath);

	void onAudioFileUploadFailure(String filePath, ArcError arcError);

	void onAudioFileDownloadSuccess(String url, String filePath);

	void onAudioFileDownloadFailure(String serverFileUrl, String filePath, ArcError arcError, Exception e);
}
