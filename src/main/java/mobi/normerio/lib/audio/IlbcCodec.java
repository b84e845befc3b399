package mobi.normerio.lib.audio;

/**
 * JNI wrapper of the native iLBC codec in 20 ms mode: 160 samples at 8000 Hz encode to 38 bytes.
 */
public final class IlbcCodec
{
	static
	{
		System.loadLibrary("ilbc");
	}

	/** Encodes length samples from samples[offset] into encoded; returns the encoded byte count. */
	public static native int encode(short[] samples, int offset, byte[] encoded, int length);

	/** Decodes length bytes of encoded into samples; returns the decoded sample count. */
	public static native int decode(byte[] encoded, short[] samples, int length);
}
