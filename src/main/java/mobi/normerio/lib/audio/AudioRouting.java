package mobi.normerio.lib.audio;

import android.media.AudioManager;

/**
 * Routes a session's audio: to a Bluetooth headset when one is available, and to the loudspeaker
 * while speaker mode is on. reset undoes the routing when the session ends.
 */
public final class AudioRouting
{
	private static AudioManager audioManager;
	private static boolean bluetoothStarted;

	private AudioRouting() {}

	public static synchronized void routeStream(AudioManager manager,int streamType)
	{
		audioManager=manager;
		if(manager.isBluetoothScoAvailableOffCall())
		{
			manager.startBluetoothSco();
			manager.setBluetoothScoOn(true);
			bluetoothStarted=true;
		}
	}

	/** Speaker mode of the routed session; does nothing while no session is routed. */
	public static synchronized void setSpeakerOn(boolean enabled)
	{
		if(audioManager!=null)
		{
			audioManager.setSpeakerphoneOn(enabled);
		}
	}

	public static synchronized void reset()
	{
		if(audioManager!=null && bluetoothStarted)
		{
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
		}
		bluetoothStarted=false;
		audioManager=null;
	}
}
