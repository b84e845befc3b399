package mobi.normerio.lib.audio;

/**
 * JNI wrapper of the native acoustic echo canceller. The played frames are given as reference with
 * setIncomingAudio; echoCancelOutgoingAudio removes their echo from a microphone frame.
 */
public final class EchoCancel
{
	static
	{
		System.loadLibrary("echocancel");
	}

	/**
	 * mode 1 selects the alternate echo mode, longFilter 0 the lighter setup for older ARM cores.
	 */
	public native void open(int mode, int nlpMode, int longFilter);

	public native void close();

	public native void setSpeakerMode(boolean enabled);

	/** The frame just sent to the speaker, as echo reference. */
	public native void setIncomingAudio(short[] samples);

	/**
	 * Writes the microphone frame with the echo removed to output; delay is the time in ms between
	 * a reference frame and its echo. Returns 1 when output holds a frame.
	 */
	public native int echoCancelOutgoingAudio(short[] microphone, short[] output, short delay, int skew);
}
