/* Stand-in for the ArcVoice SDK's registration and call events (com.talkray.arcvoice.ArcVoiceEventHandler), delivered on the main thread. */
package com.talkray.arcvoice;

import java.util.Map;

public interface ArcVoiceEventHandler {
	void onRegister();

	void onError(ArcError arcError);

	void onCallStatusUpdate(Map memberStatusMap);

	void onCallDisconnected();

	void onCallConnected();
}
