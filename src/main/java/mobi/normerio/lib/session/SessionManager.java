/*
 * Singleton that runs at most one voice session at a time. startSession saves the device audio
 * state, switches to call mode, routes audio and runs a CallTask on its own single-thread
 * executor. endSession stops the task and restores the audio state. setAudioManager must be called
 * first, because saving and restoring use the AudioManager without a null check. ArcVoiceClient is
 * told when sessions start and end.
 */
package mobi.normerio.lib.session;

import android.media.AudioManager;
import android.os.Build;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.talkray.arcvoice.client.ArcVoiceClient;
import com.talkray.arcvoice.utils.ArcVoiceUtils;
import mobi.normerio.lib.audio.AudioFocus;
import mobi.normerio.lib.audio.AudioRouting;
import mobi.normerio.lib.audio.HeadsetControlReceiver;
import mobi.normerio.lib.audio.SoundManager;
import mobi.tikl.wire.control.ControlProto;

public enum SessionManager {

	INSTANCE;

	public static int getStreamType() {
		// Returns an AudioManager mode, not a stream. It gives MODE_IN_CALL below API 11 and
		// MODE_IN_COMMUNICATION from then on. The value feeds setMode and AudioRouting.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? AudioManager.MODE_IN_CALL
				: AudioManager.MODE_IN_COMMUNICATION;
	}
	
	private volatile int savedVolume;
	private int savedRingerMode;
	private boolean savedSpeakerOn;

	private int savedMode;

	private volatile AudioManager audioManager = null;
	private CallTask sessionTask;
	private int currentSessionId;
	private ExecutorService executor;
	private boolean keepAudio = false;
	private volatile boolean localMode = false;

	public void setAudioManager(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

	/**
	 * This runs before startSession changes anything, so restoreAudioState can return the pre-call
	 * mode, ringer mode and speakerphone setting.
	 */
	private void saveAudioState() {
		this.savedMode = this.audioManager.getMode();
		this.savedRingerMode = this.audioManager.getRingerMode();
		this.savedSpeakerOn = this.audioManager.isSpeakerphoneOn();
		this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	private void restoreAudioState() {
		this.audioManager.setSpeakerphoneOn(this.savedSpeakerOn);
		this.audioManager.setMode(this.savedMode);
		this.audioManager.setRingerMode(this.savedRingerMode);
	}

	public boolean isKeepAudio() {
		return this.keepAudio;
	}

	public void setKeepAudio(boolean keepAudio) {
		this.keepAudio = keepAudio;
	}

	public void startSession(int sessionId, String host, int port, boolean localMode,
			boolean friend) {
		// A new session is dropped while a task is running. The method returns void, so the caller
		// gets no sign of the rejection.
		if (isInSession()) {
			new StringBuilder("in session ").append(this.currentSessionId)
					.append(", rejecting session ").append(sessionId);

			return;
		}
		saveAudioState();
		this.localMode = localMode;
		if (!this.localMode)
			SoundManager.getInstance().logCurrentVolume();
		this.currentSessionId = sessionId;
		resetMode();
		
		applySpeakerRoute();
		AudioRouting.routeStream(this.audioManager, getStreamType());

		this.audioManager.setMicrophoneMute(false);

		this.sessionTask = new CallTask(sessionId, host, port,
				this.localMode, friend);
		
		// Each session gets a fresh executor, which endSession shuts down.
		this.executor = Executors.newSingleThreadExecutor();
		this.executor.execute(this.sessionTask);
		ArcVoiceClient.INSTANCE.onSessionStarted();

		new StringBuilder("started session ").append(this.currentSessionId)
				.append(" at ").append(host).append(":").append(port);
		AudioFocus.request(this.audioManager);
	}

	public void stopSession() {
		if (isInSession()) {
			endSession(this.currentSessionId);
		} else {
			ArcVoiceClient.INSTANCE.onSessionEnded();
		}
	}

	public void endSession(final int sessionId) {
		// When no session is active or the id does not match, nothing is torn down, but
		// ArcVoiceClient still receives onSessionEnded.
		if (this.currentSessionId == -1) {
			ArcVoiceClient.INSTANCE.onSessionEnded();
		} else if (this.currentSessionId != sessionId) {
			new StringBuilder("Ignored EndSession for sessionId ").append(
					sessionId).append(" while in session ").append(
					this.currentSessionId);
			ArcVoiceClient.INSTANCE.onSessionEnded();
		} else {
			AudioFocus.abandon(this.audioManager);
			AudioRouting.reset();
			HeadsetControlReceiver.unregister(this.audioManager);
			// Setting -1 before stopping the task means a repeated endSession for this id takes
			// the first branch instead of cleaning up twice.
			this.currentSessionId = -1;
			if (this.sessionTask != null) {
				this.sessionTask.stop();
				this.executor.shutdown();
				try {
					// Waits up to 2 seconds for the task to finish. An interruption is swallowed
					// and cleanup continues either way.
					this.executor.awaitTermination(2, TimeUnit.SECONDS);
				} catch (InterruptedException localInterruptedException) {
				}
			}
			this.sessionTask = null;
			ArcVoiceClient.INSTANCE.onSessionEnded();
			
			applySpeakerRoute();

			// restoreAudioState runs next and sets the saved mode, so the final mode is the
			// pre-call one, not MODE_NORMAL.
			this.audioManager.setMode(AudioManager.MODE_NORMAL);
			this.audioManager.setMicrophoneMute(false);
			
			restoreAudioState();

		}
	}

	public boolean isInSession() {
		// A task that finished on its own counts as not in session, so stopSession then only
		// notifies ArcVoiceClient.
		return (this.sessionTask != null) && (this.sessionTask.isRunning());
	}

	public boolean isLocalMode() {
		return this.localMode;
	}

	public void enableSpeaker() {
		// Only the CallTask flag changes here. The AudioManager must be set, but its speakerphone
		// state is left untouched.
		if (this.audioManager != null)
			CallTask.speakerOn = true;
	}

	public void disableSpeaker() {
		if (this.audioManager != null)
			CallTask.speakerOn = false;
	}

	public void resetVolume(){
		if(this.audioManager!=null){
			int volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Writes back the current music volume with no flags, which reapplies it without
			// showing any volume UI.
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
	}
	
	private void resetMode() {
		if (this.audioManager != null) {
			this.audioManager.setMode(AudioManager.MODE_NORMAL);
			this.audioManager.setMode(getStreamType());
		}
	}

	private  void applySpeakerRoute() {
		if (this.audioManager != null) {
			// Forces speakerphone off, reads it back and hands that value to the current task. In
			// startSession the new session's task is created only after this runs.
			this.audioManager.setSpeakerphoneOn(false);
			resetVolume();

			boolean speakerOn = this.audioManager.isSpeakerphoneOn();
			if (this.sessionTask != null)
				this.sessionTask.setSpeakerMode(speakerOn);
		}
	}


	public void muteMic() {
		if (this.audioManager != null) {
			this.audioManager.setMicrophoneMute(true);
			// Both the system mute and the CallTask flag are set, so the two stay in step.
			CallTask.micMuted = true;
		}
	}

	public void unmuteMic() {
		if (this.audioManager != null) {
			this.audioManager.setMicrophoneMute(false);
			CallTask.micMuted = false;
		}
	}
	
	public synchronized void forwardList(final List list, final ControlProto.ControlBatch batch) {
		ArcVoiceClient.INSTANCE.handleControlList(list, batch);
	}
	
	/**
	 * Synchronized on the enum constant, as forwardList is. It notifies ArcVoiceUtils with the
	 * current localMode, releases SoundManager, then ends any running session.
	 */
	public synchronized void shutdown() {

		ArcVoiceUtils.INSTANCE.onShutdown(localMode);
		SoundManager.getInstance().release();
		stopSession();
		

	}

}
