/*
 * Stand-in for the ArcVoice SDK's call client (com.talkray.arcvoice.client.ArcVoiceClient): keeps
 * the registered user's number and context, and turns the voice library's session events into
 * the registered ArcVoiceEventHandler's call events on the main thread. When a session starts it
 * registers the library's headset button receiver.
 */
package com.talkray.arcvoice.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.talkray.arcvoice.ArcVoiceEventHandler;
import mobi.normerio.lib.audio.HeadsetControlReceiver;
import mobi.normerio.lib.phone.PhoneNumber;
import mobi.tikl.wire.control.ControlProto;

public enum ArcVoiceClient {
	INSTANCE;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile Context context;
	private volatile PhoneNumber localPhoneNumber;
	private volatile ArcVoiceEventHandler eventHandler;

	public void register(Context context, PhoneNumber localPhoneNumber, ArcVoiceEventHandler eventHandler) {
		this.context = context;
		this.localPhoneNumber = localPhoneNumber;
		this.eventHandler = eventHandler;
	}

	public PhoneNumber getLocalPhoneNumber() {
		return this.localPhoneNumber;
	}

	public void onSessionStarted() {
		if (this.context != null) {
			HeadsetControlReceiver.register(this.context);
		}
		final ArcVoiceEventHandler handler = this.eventHandler;
		if (handler != null) {
			this.mainHandler.post(new Runnable() {
				public void run() {
					handler.onCallConnected();
				}
			});
		}
	}

	public void onSessionEnded() {
		final ArcVoiceEventHandler handler = this.eventHandler;
		if (handler != null) {
			this.mainHandler.post(new Runnable() {
				public void run() {
					handler.onCallDisconnected();
				}
			});
		}
	}

	/** Reports the members listed in a control batch as present in the call. */
	public void handleControlList(List list, ControlProto.ControlBatch batch) {
		final ArcVoiceEventHandler handler = this.eventHandler;
		if (handler == null) {
			return;
		}
		final Map memberStatusMap = new HashMap();
		for (Object member : list) {
			memberStatusMap.put(member, Boolean.TRUE);
		}
		this.mainHandler.post(new Runnable() {
			public void run() {
				handler.onCallStatusUpdate(memberStatusMap);
			}
		});
	}
}
