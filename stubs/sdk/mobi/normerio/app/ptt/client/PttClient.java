/*
 * Stand-in for the push-to-talk client of the voice session server (mobi.normerio.app.ptt.client),
 * which cannot be had. requestSession sends the connect request over TCP to a session server and
 * reads its grant; null when no server answers. The server is part of this stand-in and runs on
 * 127.0.0.1 once startServer is called: it refuses a request without a caller, without a friend,
 * or to the caller himself, and otherwise grants a session on a UDP relay of its own that sends
 * every audio packet back to where it came from, until a stop packet or 30 s of silence, and counts
 * the audio packets it sends back.
 */
package mobi.normerio.app.ptt.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.normerio.lib.net.NetSender;
import mobi.normerio.lib.wire.control.ConnectRequest;
import mobi.normerio.lib.wire.data.Packet;
import mobi.tikl.wire.control.ControlProto;

public final class PttClient {
	private static final String LOOPBACK = "127.0.0.1";
	private static final int HEADER_SIZE = 10;

	private static ServerSocket server;
	private static volatile int serverPort;
	private static int nextSessionId = 1;
	private static final List<DatagramSocket> relays = new ArrayList<DatagramSocket>();
	private static final AtomicInteger audioSentBack = new AtomicInteger();

	public ControlProto.Session requestSession(ConnectRequest request) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(LOOPBACK, serverPort), 2000);
			socket.setSoTimeout(5000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(request.phoneNumber == null ? "" : request.phoneNumber.nationalNumber);
			out.writeUTF(request.friend == null ? "" : request.friend);
			out.flush();
			return ControlProto.Session.readFrom(new DataInputStream(socket.getInputStream()));
		} catch (IOException e) {
			return null;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Starts the session server on 127.0.0.1 (once) and returns its port. */
	public static synchronized int startServer() throws IOException {
		if (server == null) {
			final ServerSocket listener = new ServerSocket(0, 10, InetAddress.getByName(LOOPBACK));
			server = listener;
			serverPort = listener.getLocalPort();
			startDaemon("ptt-session-server", new Runnable() {
				public void run() {
					serve(listener);
				}
			});
		}
		return serverPort;
	}

	/** How many audio packets the relays have sent back. */
	public static int audioPacketsSentBack() {
		return audioSentBack.get();
	}

	/** Stops the session server and its relays; requests then go unanswered. */
	public static synchronized void stopServer() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
			}
			server = null;
		}
		synchronized (relays) {
			for (DatagramSocket relay : relays) {
				relay.close();
			}
			relays.clear();
		}
	}

	private static void startDaemon(String name, Runnable body) {
		Thread thread = new Thread(body, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static void serve(ServerSocket listener) {
		while (true) {
			Socket client;
			try {
				client = listener.accept();
			} catch (IOException e) {
				return;
			}
			try {
				DataInputStream in = new DataInputStream(client.getInputStream());
				String caller = in.readUTF();
				String friend = in.readUTF();
				ControlProto.Session session;
				if (caller.length() == 0 || friend.length() == 0 || friend.equals(caller)) {
					session = new ControlProto.Session(false, 0, "", 0);
				} else {
					session = new ControlProto.Session(true, newSessionId(), LOOPBACK, startRelay());
				}
				session.writeTo(new DataOutputStream(client.getOutputStream()));
			} catch (IOException e) {
				// the caller gave up; serve the next one
			} finally {
				try {
					client.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static synchronized int newSessionId() {
		return nextSessionId++;
	}

	private static int startRelay() throws IOException {
		final DatagramSocket relay = new DatagramSocket(0, InetAddress.getByName(LOOPBACK));
		relay.setSoTimeout(30000);
		synchronized (relays) {
			relays.add(relay);
		}
		startDaemon("ptt-relay-" + relay.getLocalPort(), new Runnable() {
			public void run() {
				relay(relay);
			}
		});
		return relay.getLocalPort();
	}

	private static void relay(DatagramSocket relay) {
		byte[] buffer = new byte[4010];
		DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
		try {
			while (true) {
				relay.receive(datagram);
				if (datagram.getLength() < HEADER_SIZE) {
					continue;
				}
				if (Packet.isAudioIlbc(buffer) || Packet.isAudioOpus(buffer)) {
					relay.send(new DatagramPacket(buffer, datagram.getLength(), datagram.getSocketAddress()));
					audioSentBack.incrementAndGet();
				} else if (Packet.isControlSessionInfo(buffer) && datagram.getLength() > HEADER_SIZE
						&& buffer[HEADER_SIZE] == NetSender.STOP) {
					break;
				}
			}
		} catch (IOException e) {
			// closed, or no packet for 30 s
		} finally {
			relay.close();
			synchronized (relays) {
				relays.remove(relay);
			}
		}
	}
}
