/*
 * Builds a big-endian packet of a ten-byte header followed by the payload, and offers static
 * helpers that read header fields from raw bytes. The constructor allocates an exact-size array.
 * reset instead fills one reused 4010-byte buffer, so after reset getPacket returns that shared
 * buffer and only its first getTotalSize bytes are meaningful.
 */
package mobi.normerio.lib.wire.data;

// Header layout: session id (4 bytes), payload type (2), sequence number (2), payload length (2).
public abstract class Packet {
	private byte[] packet;
	private int totalSize;
	/**
	 * Holds the ten header bytes plus up to 4000 payload bytes; a larger payloadLength in reset
	 * fails with an index exception during the copy.
	 */
	private byte[] buffer = new byte[4010];

	public Packet(int sessionId, PayloadType payloadType, short sequenceNumber, byte[] payload,
			int payloadOffset, short payloadLength) {
		if (sessionId < 0) {
			throw new IllegalArgumentException("Invalid negative session id:" + sessionId);
		}
		// Example: payloadLength 20 gives totalSize 30, with the payload at offsets 10 to 29. A
		// negative length makes the array too small, so the header writes throw.
		this.totalSize = (10 + payloadLength);
		this.packet = new byte[this.totalSize];
		int i = 0;
		i += writeInt(this.packet, i, sessionId);
		i += writeShort(this.packet, i, payloadType.code);
		i += writeShort(this.packet, i, sequenceNumber);
		i += writeShort(this.packet, i, payloadLength);

		System.arraycopy(payload, payloadOffset, this.packet, i, payloadLength);
	}

	// Same as the constructor, but writes into the reusable internal buffer.
	public void reset(int sessionId, PayloadType payloadType, short sequenceNumber, byte[] payload, int payloadOffset, short payloadLength) {
		if (sessionId < 0) {
			throw new IllegalArgumentException("Invalid negative session id:" + sessionId);
		}
		this.totalSize = (10 + payloadLength);
		// The same array is overwritten by the next reset, so the bytes from an earlier getPacket
		// call change under the caller.
		this.packet = this.buffer;
		int j = 0;
		j += writeInt(this.packet, j, sessionId);
		j += writeShort(this.packet, j, payloadType.code);
		j += writeShort(this.packet, j, sequenceNumber);
		j += writeShort(this.packet, j, payloadLength);
		System.arraycopy(payload, payloadOffset, this.packet, j, payloadLength);
	}

	public static int writeInt(byte[] bytes, int offset, int value) {
		bytes[offset] = ((byte) (value >> 24));
		bytes[(offset + 1)] = ((byte) (value >> 16));
		bytes[(offset + 2)] = ((byte) (value >> 8));
		bytes[(offset + 3)] = ((byte) value);
		return 4;
	}

	static int writeShort(byte[] bytes, int offset, short value) {
		bytes[offset] = ((byte) (value >> 8));
		bytes[(offset + 1)] = ((byte) value);
		return 2;
	}

	static short readShort(byte[] bytes, int offset) {
		// Masking the low byte stops sign extension; the high byte keeps its sign, so bytes 0xFF
		// 0xFE read as -2.
		return (short) ((short) (bytes[offset] << 8) | (short) (0xFF & bytes[(offset + 1)]));
	}

	public int getTotalSize() {
		return this.totalSize;
	}

	public byte[] getPacket() {
		return this.packet;
	}

	public static short getSequenceNumber(byte[] bytes) {
		return readShort(bytes, 6);
	}

	public static boolean isControlSessionInfo(byte[] bytes) {
		// Each type check tests offsets 4 and 5 against a PayloadType code whose high byte is
		// zero, e.g. Opus 66 must appear as 0 then 66.
		return (bytes[4] == 0) && (bytes[5] == 0);
	}

	public static boolean isP2pControlInfo(byte[] bytes) {
		return (bytes[4] == 0) && (bytes[5] == 16);
	}

	public static boolean isAudioIlbc(byte[] bytes) {
		return (bytes[4] == 0) && (bytes[5] == 65);
	}

	public static boolean isAudioOpus(byte[] bytes) {
		return (bytes[4] == 0) && (bytes[5] == 66);
	}

	public static enum PayloadType {
		CONTROL_SESSION_INFO((short) 0),
		P2P_CONTROL_INFO((short) 16),
		DATA_AUDIO_AMR_NB((short) 64),
		DATA_AUDIO_ILBC((short) 65),
		DATA_AUDIO_OPUS((short) 66),
		DATA_VIDEO_VP8((short) 80);

		/**
		 * Written as the two payload-type header bytes by both the constructor and reset.
		 */
		private short code;

		private PayloadType(short code) {
			this.code = code;
		}
	}
}
