/*
 * Robolectric integration tests of the session layer, with a loopback UDP socket named relay
 * receiving what the session sends. setUp registers user "alice" with the voice SDK, recording
 * connected and disconnected callbacks in callEvents, and opens relay. tearDown stops any session
 * and the test server and resets the static speaker flag, since SessionManager.INSTANCE and these
 * statics outlive one test. The helpers decode the session id, read the next datagram while
 * counting keep-alives, and poll a condition.
 */
package mobi.normerio.lib.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.ArcRegion;
import com.talkray.arcvoice.ArcVoice;
import com.talkray.arcvoice.ArcVoiceEventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import mobi.normerio.app.ptt.client.PttClient;
import mobi.normerio.lib.audio.TestAudio;
import mobi.normerio.lib.audio.TestAudio.ShadowPcmTrack;
import mobi.normerio.lib.net.NetSender;
import mobi.normerio.lib.wire.data.Packet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmTrack.class)
public class SessionTest {
	private Application app;
	private AudioManager audioManager;
	private final List<String> callEvents = new ArrayList<String>();
	private DatagramSocket relay;
	/**
	 * Counts keep-alive packets seen by receive, across every receive call in one test.
	 */
	private int keepAlives;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowPcmTrack.written.clear();
		TestAudio.amplitude = 8000;
		TestAudio.feedMicrophone();
		ArcVoice.getInstance().register(app, "id", "key", ArcRegion.BEIJING, "alice", new ArcVoiceEventHandler() {
			public void onRegister() {
			}

			public void onError(ArcError arcError) {
			}

			public void onCallStatusUpdate(Map memberStatusMap) {
			}

			public void onCallDisconnected() {
				callEvents.add("disconnected");
			}

			public void onCallConnected() {
				callEvents.add("connected");
			}
		}, app.getFilesDir().getPath(), null);
		audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		relay = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void tearDown() {
		SessionManager.INSTANCE.stopSession();
		PttClient.stopServer();
		// speakerOn is static on CallTask, so it would otherwise leak into the next test.
		CallTask.speakerOn = false;
		relay.close();
	}

	private static int sessionOf(byte[] packet) {
		// Reads bytes 0 to 3 as a big-endian int, the session id at the head of each packet; &
		// 0xFF stops sign extension, which would turn byte 0x80 into 0xFFFFFF80.
		return ((packet[0] & 0xFF) << 24) | ((packet[1] & 0xFF) << 16) | ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
	}

	/** The next packet the relay gets, or null when none comes within ms. */
	private DatagramPacket receive(int ms) throws Exception {
		// 4010 matches the length of Packet's backing array asserted in LibraryRulesTest.
		DatagramPacket packet = new DatagramPacket(new byte[4010], 4010);
		relay.setSoTimeout(ms);
		try {
			relay.receive(packet);
			// The header is 10 bytes, so byte 10 is the first payload byte, the control command.
			// Counting here means every receive call, in any loop, adds to keepAlives.
			if (Packet.isControlSessionInfo(packet.getData()) && packet.getData()[10] == NetSender.KEEP_ALIVE) {
				keepAlives++;
			}
			return packet;
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Checks every 20 ms for up to 5 s and returns false on timeout instead of throwing, so
		// each caller asserts the result.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (condition.call()) return true;
		}
		return false;
	}

	@Test
	public void connectorGetsSessionFromServerAndItsRelayReturnsTheAudio() throws Exception {
		// Before the server starts, connect returns 3; after it starts, calling oneself or an
		// empty name gives 2 and a real peer gives 1. Two peers get different session ids.
		assertEquals("no server answers", 3, new SessionConnector().connect("bob"));
		PttClient.startServer();
		assertEquals("calling oneself", 2, new SessionConnector().connect("alice"));
		assertEquals("nobody", 2, new SessionConnector().connect(""));
		SessionConnector connector = new SessionConnector();
		assertEquals(1, connector.connect("bob"));
		assertEquals("127.0.0.1", connector.getHost());
		assertTrue(connector.getDestPort() > 0);
		SessionConnector second = new SessionConnector();
		assertEquals(1, second.connect("carol"));
		assertNotEquals(connector.getSessionId(), second.getSessionId());

		// The session uses the host and port the server handed out, and playback must pick up
		// sound coming back from there within 5 s.
		SessionManager.INSTANCE.startSession(connector.getSessionId(), connector.getHost(), connector.getDestPort(),
				false, true);
		assertTrue("frames come back from the relay and play", waitFor(() -> ShadowPcmTrack.anySound()));
		SessionManager.INSTANCE.stopSession();
		assertFalse(SessionManager.INSTANCE.isInSession());
	}

	@Test
	public void sessionSendsFramesWithKeepAlivesObeysMuteAndSpeakerAndRestoresAudio() throws Exception {
		// Ringtone mode and speaker-on are set first so the test can check later that the session
		// restores them.
		audioManager.setMode(AudioManager.MODE_RINGTONE);
		audioManager.setSpeakerphoneOn(true);
		SessionManager.INSTANCE.startSession(7, "127.0.0.1", relay.getLocalPort(), false, true);
		assertTrue(SessionManager.INSTANCE.isInSession());
		// During the session the mode is in-communication, the speaker is off and audio focus has
		// been requested.
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
		assertFalse(audioManager.isSpeakerphoneOn());
		assertNotNull(shadowOf(audioManager).getLastAudioFocusRequest());
		// The first session must keep running after this second start: every packet reaching the
		// relay must still carry session 7.
		SessionManager.INSTANCE.startSession(8, "127.0.0.1", relay.getLocalPort() + 1, false, true);

		int frames = 0;
		for (long end = System.currentTimeMillis() + 5000; frames < 20 && System.currentTimeMillis() < end;) {
			DatagramPacket packet = receive(1000);
			if (packet == null) continue;
			byte[] bytes = packet.getData();
			assertEquals("the second session was rejected", 7, sessionOf(bytes));
			if (Packet.isAudioIlbc(bytes)) {
				// An audio packet is 48 bytes, a 10-byte header plus one 38-byte frame; 20 must
				// arrive within 5 s.
				assertEquals(48, packet.getLength());
				frames++;
			}
		}
		assertEquals(20, frames);

		SessionManager.INSTANCE.muteMic();
		assertTrue(audioManager.isMicrophoneMute());
		Thread.sleep(100);
		// The pause and the drain let frames already in flight pass. After that, packets may keep
		// arriving until 300 ms go by without one, but none may be audio.
		while (receive(50) != null) {
		}
		for (DatagramPacket p; (p = receive(300)) != null;) {
			assertFalse("muted, no audio", Packet.isAudioIlbc(p.getData()));
		}
		SessionManager.INSTANCE.unmuteMic();
		DatagramPacket p;
		// Audio must resume after unmute, with up to 2 s per wait; control packets in between are
		// skipped.
		do {
			p = receive(2000);
			assertNotNull("audio again after unmute", p);
		} while (!Packet.isAudioIlbc(p.getData()));

		SessionManager.INSTANCE.enableSpeaker();
		// Speaker-on is polled for up to 5 s rather than read at once.
		assertTrue(waitFor(() -> audioManager.isSpeakerphoneOn()));

		// Ending id 8, which is not the active session, leaves it running; ending 7 stops it.
		SessionManager.INSTANCE.endSession(8);
		assertTrue(SessionManager.INSTANCE.isInSession());
		SessionManager.INSTANCE.endSession(7);
		assertFalse(SessionManager.INSTANCE.isInSession());
		int stops = 0;
		while ((p = receive(300)) != null) {
			if (Packet.isControlSessionInfo(p.getData()) && p.getData()[10] == NetSender.STOP) stops++;
		}
		// Ending sends three STOP packets. At least seven keep-alives are expected: five at the
		// start, one on first voice, and at least one periodic tick.
		assertEquals(3, stops);
		assertTrue("5 at the start, 1 on first voice, then ticks: " + keepAlives, keepAlives >= 7);
		// Mode, speaker and mute are back to their values from before the session, and audio focus
		// has been abandoned.
		assertEquals(AudioManager.MODE_RINGTONE, audioManager.getMode());
		assertTrue(audioManager.isSpeakerphoneOn());
		assertFalse(audioManager.isMicrophoneMute());
		assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusListener());
		// Idling the main looper delivers the posted callbacks before callEvents is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[connected, disconnected, disconnected]", callEvents.toString());
	}

	@Test
	public void keepAliveSendsInactiveTicksThenActiveOnVoiceAndThreeStops() throws Exception {
		DatagramSocket socket = new DatagramSocket();
		socket.connect(relay.getLocalSocketAddress());
		// A socket connected to relay becomes the session socket, so KeepAlive's packets reach
		// relay without any SessionManager session.
		NetSender.setSessionSocket(socket);
		try {
			// KeepAlive(5) sends with session id 5; after start, five keep-alives with byte 11 = 0
			// (inactive) come first.
			KeepAlive keepAlive = new KeepAlive(5);
			keepAlive.start();
			for (int i = 0; i < 5; i++) {
				byte[] bytes = receive(1000).getData();
				assertEquals(5, sessionOf(bytes));
				assertTrue(Packet.isControlSessionInfo(bytes));
				assertEquals(NetSender.KEEP_ALIVE, bytes[10]);
				assertEquals("inactive", 0, bytes[11]);
			}
			keepAlive.onActivity();
			// The first activity sends an active keep-alive at once; a second straight after sends
			// nothing; the next tick reports active; stop sends three STOPs.
			assertEquals("first voice is told at once", 1, receive(1000).getData()[11]);
			keepAlive.onActivity();
			assertEquals("later voice is not", null, receive(100));
			keepAlive.tick();
			assertEquals("active within 2 s of voice", 1, receive(1000).getData()[11]);
			keepAlive.stop();
			for (int i = 0; i < 3; i++) {
				assertEquals(NetSender.STOP, receive(1000).getData()[10]);
			}
		} finally {
			// The static socket is cleared in finally so later code does not send through a closed
			// socket.
			NetSender.setSessionSocket(null);
			socket.close();
		}
	}

	@Test
	public void connectivityCountsNewNetworkTypesAndChangesAfterFiveSeconds() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectivityReceiver receiver = new ConnectivityReceiver();
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The counter is static and may hold counts from earlier tests, so each check is relative
		// to its value here.
		int count = ConnectivityReceiver.connectivityChangeCount;
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(app, intent);
		receiver.onReceive(app, intent);
		// Two broadcasts with the same connected type count once, a new type counts, a disconnect
		// does not, and reconnecting after a drop counts again.
		assertEquals("same type within 5 s counts once", count + 1, ConnectivityReceiver.connectivityChangeCount);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(app, intent);
		assertEquals("new type", count + 2, ConnectivityReceiver.connectivityChangeCount);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		receiver.onReceive(app, intent);
		assertEquals(count + 2, ConnectivityReceiver.connectivityChangeCount);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(app, intent);
		assertEquals("reconnect after a drop counts", count + 3, ConnectivityReceiver.connectivityChangeCount);
	}
}
