package mobi.normerio.lib.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import mobi.normerio.lib.wire.data.Packet;

/**
 * Sends session control packets to the relay of the session that runs. The payload is a command
 * byte followed by a flag byte (1 for an active keep-alive).
 */
public final class NetSender {
	public static final byte KEEP_ALIVE = 1;
	public static final byte STOP = 2;

	// The running session's socket, connected to its relay; null between sessions.
	private static volatile DatagramSocket sessionSocket;

	public static void setSessionSocket(DatagramSocket socket) {
		sessionSocket = socket;
	}

	public void sendKeepAlive(int sessionId, boolean active) throws IOException {
		send(sessionId, KEEP_ALIVE, active ? 1 : 0);
	}

	public void sendStop(int sessionId) throws IOException {
		send(sessionId, STOP, 0);
	}

	private void send(int sessionId, byte command, int flag) throws IOException {
		DatagramSocket socket = sessionSocket;
		if (socket == null) {
			throw new IOException("no session");
		}
		byte[] payload = { command, (byte) flag };
		Packet packet = new Packet(sessionId, Packet.PayloadType.CONTROL_SESSION_INFO, (short) 0, payload, 0,
				(short) payload.length) {
		};
		socket.send(new DatagramPacket(packet.getPacket(), packet.getTotalSize()));
	}
}
