/*
 * While registered, receives headset media-button broadcasts and toggles microphone mute through
 * SessionManager, but only during a session. The static registered component links register and
 * unregister.
 */
package mobi.normerio.lib.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import mobi.normerio.lib.session.CallTask;
import mobi.normerio.lib.session.SessionManager;

/**
 * Media button receiver of a running session: the headset button mutes and unmutes the microphone.
 */
public class HeadsetControlReceiver extends BroadcastReceiver
{
	private static ComponentName registered;

	/** Makes this receiver the one that gets the media buttons while the session runs. */
	public static synchronized void register(Context context)
	{
		AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The component is kept so unregister can release exactly this registration.
		registered=new ComponentName(context,HeadsetControlReceiver.class);
		audioManager.registerMediaButtonEventReceiver(registered);
	}

	public static synchronized void unregister(AudioManager audioManager)
	{
		// With nothing registered, unregister does nothing, so calling it twice is harmless.
		if(registered!=null)
		{
			audioManager.unregisterMediaButtonEventReceiver(registered);
			registered=null;
		}
	}

	@Override
	public void onReceive(Context context,Intent intent)
	{
		if(!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
		{
			return;
		}
		KeyEvent event=(KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the key-up event counts, so one press toggles once rather than twice.
		if(event==null || event.getAction()!=KeyEvent.ACTION_UP)
		{
			return;
		}
		int code=event.getKeyCode();
		if((code==KeyEvent.KEYCODE_HEADSETHOOK || code==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
				&& SessionManager.INSTANCE.isInSession())
		{
			// CallTask.micMuted is the current mute state, and the call flips it.
			if(CallTask.micMuted)
				SessionManager.INSTANCE.unmuteMic();
			else
				SessionManager.INSTANCE.muteMic();
		}
	}
}
