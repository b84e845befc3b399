package mobi.normerio.lib.audio;

/**
 * One recorded 20 ms frame: its 160 samples and their 38-byte iLBC encoding.
 */
public final class AudioFrame
{
	public short[] samples;
	public byte[] encoded;
}
