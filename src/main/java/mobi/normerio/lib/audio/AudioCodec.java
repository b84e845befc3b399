package mobi.normerio.lib.audio;

/**
 * An audio engine that records and plays 20 ms frames in an encoded form: start and stop the audio,
 * read the next recorded frame, and queue received frames for playback.
 */
public abstract class AudioCodec
{
	public abstract void start();

	public abstract void stop();

	public abstract void setSpeakerMode(boolean enabled);

	/** Reads one recorded, encoded frame into outArray; returns its length, 0 when none is ready. */
	public abstract int readFrame(byte[] outArray);

	public abstract int sendFrame(byte[] outArray);

	public abstract boolean isEnabled();

	/** Queues one received encoded frame for playback. */
	public abstract void decodeFrame(byte[] encodedFrame, int offset);

	public abstract void onFrameDropped(byte[] encodedFrame, int offset, int length);
}
