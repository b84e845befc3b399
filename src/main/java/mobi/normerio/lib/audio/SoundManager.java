/*
 * Keeps one shared SoundManager that holds an application Context and a SoundPool of up to four
 * streams on the music stream. init sets both up only on its first call while context is still
 * null. release frees the pool, but because context stays set, a later init does not create a new
 * pool. The volume methods read the current and maximum music volume through AudioManager and do
 * nothing when init has not run.
 */
package mobi.normerio.lib.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.InputStream;
import java.util.HashMap;

public final class SoundManager{ 
   
   private Context context;  
   private SoundPool mSoundPool;
   
   private static volatile SoundManager instance = null;

   protected SoundManager(){}

   public static SoundManager getInstance() {
	   if (instance == null) {
		   instance = new SoundManager();
	   }
	   return instance;
   }
   
   /**
    * Later calls do nothing once a context is stored, even if they pass a different one.
    */
   public void init(Context ctx) {
      if (this.context == null) {
         this.context = ctx; 
         mSoundPool=new SoundPool(4,AudioManager.STREAM_MUSIC,100);        
         HashMap<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>(); 
      }
   } 
   
   public InputStream openResource() {	   
	   return null;
   }
   private void logVolume(int streamType) {
	      if (context != null) {
	         AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	         int volumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	         int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
	      }
   } 


   public synchronized void release() {
	   if (mSoundPool != null) {
		   mSoundPool.release();
		   mSoundPool = null;
	   }
   }
   
   public void logMusicVolume() {
       logVolume(AudioManager.STREAM_MUSIC);
   }

   public void logCurrentVolume() {
      if (context != null) {
         AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
         int volumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
         int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
      }
   }  

   public void logVolumeStream22() {
       logVolume(22);
   }

   public void logVolumeStream23() {
       logVolume(23);
   }

   public void logVolumeStream24() {
       logVolume(24);
   }
}
