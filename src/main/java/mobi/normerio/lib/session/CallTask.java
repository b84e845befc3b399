/*
 * run owns a whole session. It starts the audio engine, opens and connects a UDP socket, publishes
 * it to NetSender, and starts KeepAlive and a daemon receiver thread. It then loops reading
 * encoded frames and sending them as sequenced packets. The static speakerOn and micMuted flags
 * are polled each pass. stop only clears running, and the finally block then tears everything
 * down. In local mode there is no socket, keep-alive or receiver.
 */
package mobi.normerio.lib.session;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import mobi.normerio.lib.audio.AudioRouting;
import mobi.normerio.lib.audio.IlbcAudioEngine;
import mobi.normerio.lib.net.NetSender;
import mobi.normerio.lib.wire.data.Packet;

/**
 * Runs one voice session: records iLBC frames with an IlbcAudioEngine and sends each as a packet
 * over UDP to the session's relay at host:port, while a receiver thread queues the audio packets
 * that come back for playback. Keep-alives tick once a second. In local mode the frames loop
 * straight back to the engine without the network.
 */
public final class CallTask implements Runnable {
	/**
	 * An audio packet is the 10-byte header plus one 38-byte frame, 48 bytes in all. The receiver
	 * accepts only that exact length.
	 */
	private static final int FRAME_SIZE = 38;
	private static final int HEADER_SIZE = 10;

	public static volatile boolean speakerOn = false;
	public static volatile boolean micMuted = false;

	private final int sessionId;
	private final String host;
	private final int port;
	private final boolean localMode;
	private volatile boolean running = true;
	private volatile IlbcAudioEngine engine;
	private DatagramSocket socket;

	public CallTask(int sessionId, String host, int port, boolean localMode, boolean friend) {
		this.sessionId = sessionId;
		this.host = host;
		this.port = port;
		this.localMode = localMode;
	}

	public void run() {
		KeepAlive keepAlive = null;
		try {
			final IlbcAudioEngine audio = new IlbcAudioEngine();
			audio.start();
			// The engine is published only after start, so setSpeakerMode before then does
			// nothing.
			this.engine = audio;
			if (!this.localMode) {
				this.socket = new DatagramSocket();
				this.socket.connect(new InetSocketAddress(this.host, this.port));
				NetSender.setSessionSocket(this.socket);
				keepAlive = new KeepAlive(this.sessionId);
				keepAlive.start();
				Thread receiver = new Thread(new Runnable() {
					public void run() {
						receive(audio);
					}
				}, "CallTask-receiver");
				// As a daemon, the receiver does not keep the process alive. It ends when closing
				// the socket in finally makes receive throw.
				receiver.setDaemon(true);
				receiver.start();
			}

			byte[] frame = new byte[FRAME_SIZE];
			// One Packet and one frame buffer are reused for every send, and reset rewrites the
			// header each time.
			Packet packet = new Packet(this.sessionId, Packet.PayloadType.DATA_AUDIO_ILBC, (short) 0, frame, 0,
					(short) FRAME_SIZE) {
			};
			short sequence = 0;
			boolean speaker = false;
			long lastTick = System.currentTimeMillis();
			while (this.running) {
				// Speaker changes are picked up by polling the static flag and applied to both
				// routing and the engine.
				if (speakerOn != speaker) {
					speaker = speakerOn;
					AudioRouting.setSpeakerOn(speaker);
					audio.setSpeakerMode(speaker);
				}
				int length = audio.readFrame(frame);
				// While muted, frames are still read but dropped, so nothing is sent and no
				// activity is reported.
				if (length > 0 && !micMuted) {
					if (this.localMode) {
						audio.decodeFrame(frame, 0);
					} else {
						// The sequence is a short, so after 32767 it wraps to -32768.
						packet.reset(this.sessionId, Packet.PayloadType.DATA_AUDIO_ILBC, sequence++, frame, 0,
								(short) length);
						this.socket.send(new DatagramPacket(packet.getPacket(), packet.getTotalSize()));
						keepAlive.onActivity();
					}
				}
				// Ticks are sent at most once per second, measured from the last tick.
				if (keepAlive != null && System.currentTimeMillis() - lastTick >= 1000L) {
					lastTick = System.currentTimeMillis();
					keepAlive.tick();
				}
			}
		} catch (IOException e) {
			// the session ends when its socket fails
		} finally {
			// running is cleared first so the receiver loop stops. The NetSender socket is cleared
			// before the socket closes, so later sends fail with "no session".
			this.running = false;
			if (keepAlive != null) {
				keepAlive.stop();
			}
			NetSender.setSessionSocket(null);
			if (this.socket != null) {
				this.socket.close();
			}
			if (this.engine != null) {
				this.engine.stop();
			}
		}
	}

	private void receive(IlbcAudioEngine audio) {
		// The buffer is larger than any accepted packet. Anything that is not exactly one header
		// and one frame, or not iLBC audio, is skipped.
		byte[] buffer = new byte[HEADER_SIZE + 4000];
		byte[] frame = new byte[FRAME_SIZE];
		DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
		while (this.running) {
			try {
				this.socket.receive(datagram);
			} catch (IOException e) {
				return;
			}
			if (datagram.getLength() == HEADER_SIZE + FRAME_SIZE && Packet.isAudioIlbc(buffer)) {
				System.arraycopy(buffer, HEADER_SIZE, frame, 0, FRAME_SIZE);
				audio.decodeFrame(frame, 0);
			}
		}
	}

	/**
	 * This only clears the flag. The loop ends after its current pass, and the finally block
	 * releases the socket and engine.
	 */
	public void stop() {
		this.running = false;
	}

	public boolean isRunning() {
		return this.running;
	}

	/**
	 * This sets the engine directly, unlike the loop, which follows the static speakerOn flag.
	 */
	public void setSpeakerMode(boolean enabled) {
		IlbcAudioEngine audio = this.engine;
		if (audio != null) {
			audio.setSpeakerMode(enabled);
		}
	}
}
