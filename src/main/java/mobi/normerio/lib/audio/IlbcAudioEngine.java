package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.util.concurrent.atomic.AtomicInteger;

import mobi.normerio.lib.phone.DeviceProfile;

/**
 * Plays decoded iLBC frames and records microphone frames at 8000 Hz mono 16-bit, 160 samples (20
 * ms) per frame. Each recorded frame plays one queued frame, feeds it to the echo canceller as
 * reference, and encodes the cancelled output.
 */
public final class IlbcAudioEngine extends AudioCodec
{		
	private static final String TAG=new String("STFDCodec"); 	
	private AudioRecord	recorder;		
	private AudioTrack		player;
	private int writeCount,playIndex,decodeIndex,echoReadIndex,echoWriteIndex;
	private volatile boolean playing,primed;	
	private int frequency =8000;
	private int channelConfig=AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioFormat=AudioFormat.ENCODING_PCM_16BIT;	
    private short	silenceFrame[]=new short[160];             //Silence Frame
    private short	maxFrame[]=new short[160];     //Full scale frame
    private IlbcCodec ilbcCodec=new IlbcCodec();    
    private EchoCancel echoCanceller=new EchoCancel();
    private DecodedFrame  decodedFrames[]=new DecodedFrame[1000];	
    private EchoFrame echoFrames[]=new EchoFrame[500];        // Reference echo frames for aec
    private int frameCount;			// how many frames recorded
    private long startupLatency;	// StartUp Latency
    private int playerBufferSize=0;
    private int recorderBufferSize=0;
    private int recorderMinBuffer=0;
    private final AtomicInteger pendingFrames=new AtomicInteger();	// decoded on the network thread, played on the recording thread
    
    /**
     * Slots are allocated once; later calls only clear isNew, so frames decoded before a reset are
     * never played.
     */
    void resetBuffers()
	{
		// Set all to Silence
		for(int i=0;i<1000;i++)                     //Init queues
		{
			if(decodedFrames[i]==null)
			{
				decodedFrames[i]=new DecodedFrame();
			}
			else
			{
				decodedFrames[i].isNew=false;
			}
		}
		
		for(int i=0;i<500;i++)                         //Init queues
		{
			if(echoFrames[i]==null)
			{
				echoFrames[i]=new EchoFrame();
				// Slots hold array references, not copies; every fresh echo slot shares
				// silenceFrame.
				echoFrames[i].samples=silenceFrame;		//Init to Silence
			}		
		}	
		
		for(int i=0;i<maxFrame.length;i++)                    //Init to Full Scale
		{
			maxFrame[i]=Short.MAX_VALUE;		 
		}
	}
	    
    @Override
    public synchronized void setSpeakerMode(boolean enabled)
    {
    	echoCanceller.setSpeakerMode(enabled);    
    	if(playing)
    	{
    		startPlayback();                                                   //Restart playback with new mode
    	}
    }  
    
     
    private void openEchoCanceller()
	{   	
    	String architecture=System.getProperty("os.arch");
    	
		if (DeviceProfile.hasExtraAudioDelay())
		{			
	    	echoCanceller.open(0,0,1);	    	
		}		
		else if (DeviceProfile.usesAlternateEchoMode())
		{
			echoCanceller.open(1,0,1);	    	
		}		
		else
		{
			//Older Arm V5 & V6 platforms use a different echo canceller setup
			if(architecture!=null)
			{
				architecture=architecture.toLowerCase();
					
				 if(architecture.contains("armv6") ||	
						 architecture.contains("armv5"))
				 {				
					 echoCanceller.open(0,0,0);			 
					 return;
				 }
			}
			 echoCanceller.open(0,0,1);			 
 		}		
	}
    
	@Override
	public synchronized void  start()
	{		
    	// Playback starts last because startPlayback resets the buffers again and sets playing
    	// only once the indices are zeroed.
    	resetBuffers();    
    	openEchoCanceller();    	
    	echoCanceller.setSpeakerMode(false);
        initRecorder();	
		startPlayer();		
	}
	
	@Override
	public synchronized void  stop()
	{		
		stopRecorder();
		stopPlayer();
		echoCanceller.close();
	}
	
	// initRecorder - Init Audio Recorder Hardware
	private void initRecorder() 
	{
		int minBufferIlbcRecord=AudioRecord.getMinBufferSize(frequency,channelConfig,audioFormat);				
		// 1600 extra bytes are 800 samples, 100 ms at 8000 Hz 16-bit mono.
		recorderBufferSize=minBufferIlbcRecord + 1600;         //Use large buffer
		recorder=new AudioRecord(MediaRecorder.AudioSource.MIC,
				frequency,channelConfig,audioFormat,recorderBufferSize );
		recorderMinBuffer=minBufferIlbcRecord;
		frameCount=0;
	}
	
	
	private short[] recordBuffer=new short[160];	
	private byte[] encodedFrame=new byte[38];
	
	@Override
	public int readFrame(byte[] outArray) {
    // read frame
		byte[]frame=recordFrame();
		if(frame!=null)
		{
			// outArray must hold at least 38 bytes, one 20 ms iLBC frame.
			System.arraycopy(frame,0,outArray,0,38);
			return 38;
		}
		return 0;

	}


	@Override
	public boolean isEnabled() {

		return false;
	}

	@Override
	public int sendFrame(byte[] outArray) {
		return 0;
	}

   //  recordFrame - Record One iLBC Frame
	private byte[] recordFrame() 
	{					
		int samplesRead=0;		
		// Recording starts on the first call, and startupLatency times that first blocking read.
		if(frameCount==0)
		{						
			startupLatency=System.currentTimeMillis();	
			recorder.startRecording();				
			samplesRead=recorder.read(recordBuffer,0,160);
			startupLatency=System.currentTimeMillis()-startupLatency;	
		}
		else
		{
			samplesRead=recorder.read(recordBuffer,0,160);
		}
		frameCount++;
						
		// A short read returns encodedFrame as it stands, without encoding new samples.
		if(samplesRead<160)
		{
			return encodedFrame;
		}
		else
		{
			// Once the queue drains, playback waits until decodeFrame sees more than 15 pending
			// frames again.
			if(pendingFrames.get()==0)		//Wait for Queue to fill first time round
				primed=false;
					
			if(playing)
			{
				//Now process this to cancel echo etc
				short []playBuffer;
				// writeCount is zero only before the first playSamples after a playback start, so
				// this runs once per start.
				if(writeCount==0)
				{
					for(int i=0;i<10;i++) 
						playSamples(silenceFrame);					//Write 200ms silence at startup
				}
					
				//Now pick up a frame from playing queue and play it
				if(primed)
				{
					if(playIndex>=1000)
						playIndex = 0;
					DecodedFrame dframe = decodedFrames[playIndex];
					
					// An empty slot plays silence without advancing playIndex, so the frame is
					// taken once it is decoded.
					if(dframe.isNew)
					{
						playBuffer=dframe.samples;
						playIndex++;
						dframe.isNew=false;
						pendingFrames.decrementAndGet();
					}
					else
					{
						playBuffer=silenceFrame;
					}
				}
				else
				{						
					playBuffer=silenceFrame;
				}

				playSamples(playBuffer);
				
				if (echoCancel())
				{
					// The encoder takes the echo-cancelled output, not the raw microphone samples.
					ilbcCodec.encode(echoOutput, 0, encodedFrame, 160);
				
					return encodedFrame;
				}
				else
				{					
					return null;
				}
			}
			else
			{					
				return null;
			}
		}		
	}
	
	//stopRecorder - Stop the recorder
	private void stopRecorder()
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
	
	private void stopPlayer()
	{
		// Cleared first so decodeFrame and recordFrame stop touching the queues before the player
		// goes away.
		playing=false;
		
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
	
	private void startPlayer()
	{						
		writeCount=0;
		playing=false;
		
		int minPlayerBuffer=AudioTrack.getMinBufferSize(frequency,channelConfig,audioFormat);				
		// 3200 bytes are 1600 samples, 200 ms.
		playerBufferSize=Math.max(3200,minPlayerBuffer);       //At least 3200 bytes
		player=new AudioTrack(AudioManager.STREAM_MUSIC,
				frequency,
				channelConfig,
				audioFormat,
				playerBufferSize,
				AudioTrack.MODE_STREAM);							
		
		startPlayback();  
	}
	
	private short echoDelay=0;	
	
	private synchronized void startPlayback()
	{
		if(player==null)
		{
			return;			
		}
		
		if(playing)
		{
			playing=false;
			try
			{
				player.pause();
				player.flush();
				player.stop();
			}
			catch(Exception e)
			{
				// ignore, playback is restarted below
			}
		}	
		
		try 
		{
			Thread.sleep(750);	//wait for track to stop
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}	
				
		playIndex=0;
		int initialSilence=10;
		int recorderBuffers=recorderMinBuffer/320;		
		// With 10 initial silence frames this is 5: the echo write index starts 5 slots ahead of
		// the read index.
		int writeIndex=(initialSilence-5)<0 ? 0:initialSilence-5;
		echoWriteIndex=writeIndex;
		int vendorDelay=0;
		
		if(DeviceProfile.hasExtraAudioDelay() )
		{
			vendorDelay+=180;
		}
		
		//Calculate delay between echo's speaker reference frame and corresponding microphone frame
		echoDelay= (short) (vendorDelay + ((writeIndex)*(10*2) + 130));      //writeIndex * frameDuration + fixed offset
		resetBuffers();
		decodeIndex=0;
		echoReadIndex=0;
		pendingFrames.set(0);			
		writeCount=0;	
		player.play();
		playing=true;
	}
	
	@Override
	public void decodeFrame(byte[] encodedFrame, int offset)
	{
		// put frame to decoding queue
		if(playing==false)
		{			
			return;
		}
		
		// At most 75 frames (1.5 s) wait; later frames are dropped undecoded.
		if (pendingFrames.get() >= 75)
		{				
			return;
		}
				
		if (decodeIndex >= decodedFrames.length)
		{				
			decodeIndex = 0;
		}
				
		try
		{			
			DecodedFrame decodedFrame=decodedFrames[decodeIndex];
			short[] target=decodedFrame.samples;
			ilbcCodec.decode(encodedFrame, target, 38);			
			decodedFrame.isNew=true;
			decodeIndex++;
			pendingFrames.incrementAndGet();
			
			if(pendingFrames.get()>15)
				primed=true;
		}
		catch(Exception e)
		{
			// drop frames that fail to decode
		}		
	}
	
	@Override
	public void onFrameDropped(byte[] encodedFrame, int offset, int length) {
	}
	
	//Now send These frames to Echo Canceller
	private boolean echoCancel()              
	{
		// Only status 1 yields an encoded frame; any other makes recordFrame return null.
		int status=echoCanceller.echoCancelOutgoingAudio(recordBuffer,echoOutput,echoDelay,0);
				
		if(status!=1)
		{
			return false;
		}
		return true;
	}
    
    //Now Queue up these echo reference frames
    private void queueEchoReference(short[] samples)
	{
    	// Read and write each advance once per call, so the reference passed to the canceller is
    	// always the frame queued 5 calls earlier.
    	if(echoWriteIndex>=echoFrames.length)
    		echoWriteIndex=0;    	   	
    	echoFrames[echoWriteIndex].samples=samples;
    	echoWriteIndex++;
    	
    	//DisposeQueue Read Side    	   	
    	if(echoReadIndex>=echoFrames.length)
    		echoReadIndex=0;    	   	
    	short[]reference=echoFrames[echoReadIndex].samples;        	
    	echoReadIndex++;    
    	echoCanceller.setIncomingAudio(reference);
	}
    
    private short []echoOutput=new short[160];            //Buffer for Echo Canceller Output
    
   // playSamples - Play given array of samples and queue them as echo reference
   private void playSamples(short[] samples) 
   {	  
		writeCount++;

		int len = player.write(samples,0,samples.length);
		
		if(len<=0)
		{
			return;
		}
		   			
		queueEchoReference(samples);        //Queue Echo Reference Frames Now
	}
  
  
  final class DecodedFrame
  {
	  boolean isNew;        // true while the frame waits to be played
	  short samples[]=new short[160];

	  private DecodedFrame() {}
  }
  
	final class EchoFrame		
	{
		short samples[];

		private EchoFrame() {}
	}
}
