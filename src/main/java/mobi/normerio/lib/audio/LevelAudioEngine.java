/*
 * Reads 160-sample, 16-bit mono frames at 8 kHz from the microphone and turns each into a 38-byte
 * iLBC frame plus a 0-to-1 level value. Received 38-byte frames are decoded, scaled by a shared
 * gain and written to a streaming AudioTrack. initRecorder must run before readFrame, and
 * startPlayer before decodeAndPlay. The level, gain, dB range and level history are static, so
 * every instance reads and changes the same values.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/** Gives level information about the signal level coming from the microphone
 *  also includes some scaling
 */

public final class LevelAudioEngine
{		
	private static final String TAG=new String("TiKLCodec"); 	
	private AudioRecord	recorder;		
	private AudioTrack		player;
	private int writeCount;
	private int frequency =8000;
	private int audioFormat=AudioFormat.ENCODING_PCM_16BIT;	
    
    private int frameCount;			// how many frames recorded    
    private int playerBufferSize=0;
    private int recorderBufferSize=0;
    private static double currentRms=0.0;
    private static double gain=1.0;
    private static double minDb=50.0;
    private static double maxDb=70.0;
    private static double[] rmsHistory=new double[5];
    private static int rmsIndex=0;

    static
    {
    	int[] rates={1,2,3,4,5};
    }
    
    /**
     * Maps v linearly from [vmin, vmax] onto [tmin, tmax]; with the range 50 to 70 dB, 60 dB maps
     * to 0.5.
     */
    private double scale(double v, double vmin, double vmax, double tmin, double tmax){
    	return (v-vmin)/(vmax-vmin)*(tmax-tmin)+tmin;
    }
    
	/**
	 * A silent frame gives rms 0 and log10 of 0 is negative infinity, so it returns 0 without
	 * touching the history or the dB range.
	 */
	private double computeLevel(short[] frm){
   		double sum = 0.0;
   		int sampleCount = frm.length;
   		//compute mean square
   		for (int i = 0; i < sampleCount; i++) {
   			sum = sum + frm[i]*frm[i];
   		}
   		double rms = Math.sqrt(sum/sampleCount);
   		if (Double.isNaN(rms) || Double.isInfinite(rms)){
   			return 0;
   		}
   		double rmdB = 20 * Math.log10(rms);
   		if (Double.isNaN(rmdB) || Double.isInfinite(rmdB)){
   			return 0;
   		}
   		rmsIndex++;  
   		
   		// The average always covers all five slots, including slots still 0.0 before five frames
   		// are stored, so the level starts low and rises over the first frames.
   		int index=rmsIndex%5;   
   		rmsHistory[index]=rmdB;   
   		double rmsSum=0;
   		
   		for(int i=0;i<5;i++)
   		{
   			rmsSum+=rmsHistory[i];
   		}
   		
   		rmsSum=rmsSum/5;  //Keep a running average for a few frames 
   		
   		//Now adjust the min and max db
   		if(frameCount > 10)
   		{
   			if(rmsSum<minDb)
   				minDb=rmsSum;
   			if(rmsSum>maxDb)
   				maxDb=rmsSum;  
   			
   			minDb+=0.15;
   			minDb=Math.max(20,Math.min(50,minDb));	//Adjust minDB to within range
   		}   	
   		
   		//Scale this range in 0 to 1 range
   		double scaled = scale(rmsSum, minDb, maxDb, 0, 1);
   		if(scaled>1)
   			scaled=1;
   		if(scaled<0)
   			scaled=0;   	
   		
   		return scaled;
	}
    
    /**
     * Only the first 160 samples are scaled; for example, 20000 times 2.0 gives 40000, which is
     * clipped to 32767.
     */
    void applyGain(short[] samples,float gain)            
    {    	
    	for(int i=0;i<160;i++)
    	{
    		short input=samples[i];
    		int output=(int)(input * gain);   //Multiply by input gain
    		samples[i]=(short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, output));  // clip, not wrap
    	}
    }	    
	
	// initRecorder - Init Audio Recorder Hardware
	public void initRecorder() 
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		int minBufferIlbcRecord=AudioRecord.getMinBufferSize(frequency,AudioFormat.CHANNEL_IN_MONO,audioFormat);				
		// Asks for twenty times the minimum buffer and starts recording at once.
		recorderBufferSize=minBufferIlbcRecord*20;         //Use large buffer		 
		recorder=new AudioRecord(MediaRecorder.AudioSource.MIC,
				frequency,AudioFormat.CHANNEL_IN_MONO,audioFormat,recorderBufferSize );
							
		recorder.startRecording();			
				
		frameCount=0;
	}
	
	
	private short[] recordBuffer=new short[160];
	private byte[] encodedFrame=new byte[38];
	private AudioFrame frame=new AudioFrame();	
	
	/**
	 * The returned AudioFrame and its arrays are reused on every call, so a caller must copy
	 * samples or encoded bytes it keeps. A short read returns the frame without updating it.
	 */
	public synchronized AudioFrame readFrame() {
    // read frame
		int samplesRead=0;						
		samplesRead=recorder.read(recordBuffer,0,160);
		frameCount++;
						
		if(samplesRead<160)
		{		
			return frame;
		}
		
			frame.samples=recordBuffer;
			currentRms=computeLevel(recordBuffer);
			IlbcCodec.encode(recordBuffer,0,encodedFrame,160);
			frame.encoded=encodedFrame;
			return frame;

	}
	
	public static double getCurrentRms(){
		return currentRms;	
	}
	
	public static void setGain(double gn){
		gain = gn;
	}
	
	//stopRecorder - Stop the recorder
	public void stopRecorder()
	{
		try
		{		
			recorder.stop(); 		
		}
		catch(Exception e)
		{
			// ignore, recorder is being shut down
		}
		finally
		{
			if(recorder!=null)
			{
				recorder.release();
				recorder=null;
			}
		}
    } 
	
	public void stopPlayer()
	{		
		if(player==null)
		{
			return;
		}
		
		try
		{			
			player.stop();			
		}
		catch(Exception e)
		{
			// ignore, player is released below
		}
		finally
		{
			player.release();
			player=null;
		}				
	}
	
	public void startPlayer()
	{						
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		int minPlayerBuffer=AudioTrack.getMinBufferSize(frequency,AudioFormat.CHANNEL_OUT_MONO,audioFormat);				
		playerBufferSize=8000;
		player=new AudioTrack(AudioManager.STREAM_MUSIC,
				frequency,
				AudioFormat.CHANNEL_OUT_MONO,
				audioFormat,
				playerBufferSize,
				AudioTrack.MODE_STREAM);							
		player.play();
	}
	
	private short[] playBuffer=new short[160];
	
	public synchronized void decodeAndPlay(byte[] frame){
		short[] samples = playBuffer;
		
		// Any frame that is not exactly 38 bytes is ignored.
		if(frame.length!=38)
		{
			return;
		}
				
		try
		{						
			// The codec decodes straight into playBuffer, which samples refers to, so the write
			// below plays the decoded and gain-scaled audio.
			IlbcCodec.decode(frame,playBuffer,38);
			applyGain(playBuffer,(float)gain);	
			writeCount++;			
			player.write(samples,0,samples.length);					
		}
		catch(Exception e)
		{
			// drop frames that fail to decode
		}
	}
	
	
}
