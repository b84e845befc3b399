package mobi.normerio.lib.audio;

import android.media.AudioManager;

/**
 * Holds transient audio focus on the voice call stream while a session runs, so other players
 * pause or duck.
 */
public final class AudioFocus
{
	private static final AudioManager.OnAudioFocusChangeListener listener=new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			// the session keeps its audio until it ends
		}
	};

	private AudioFocus() {}

	public static void request(AudioManager audioManager)
	{
		audioManager.requestAudioFocus(listener,AudioManager.STREAM_VOICE_CALL,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public static void abandon(AudioManager audioManager)
	{
		audioManager.abandonAudioFocus(listener);
	}
}
