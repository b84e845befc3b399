/*
 * Plain JUnit checks of library rules with no Android runtime. They cover the RC4 cipher and
 * stream against a fixed ciphertext, the byte layout of a packet, the size and age limits of an
 * expiring queue, phone-number validation and ordering, and which fields the wire messages compare
 * in equals. Each test builds its own objects; only the RC4 test uses the KEY, PLAIN and CIPHER
 * constants.
 */
package mobi.normerio.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import mobi.normerio.lib.phone.PhoneNumber;
import mobi.normerio.lib.secure.Rc4Cipher;
import mobi.normerio.lib.secure.Rc4InputStream;
import mobi.normerio.lib.util.ExpiringQueue;
import mobi.normerio.lib.wire.control.ChatEvent;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.DeviceMessage;
import mobi.normerio.lib.wire.control.EventMessage;
import mobi.normerio.lib.wire.control.RouteMessage;
import mobi.normerio.lib.wire.data.Packet;

public class LibraryRulesTest {
	private static final byte[] KEY = "Secret".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] PLAIN = "Attack at dawn".getBytes(StandardCharsets.US_ASCII);
	// RC4 of "Attack at dawn" under the key "Secret"
	private static final byte[] CIPHER = { 0x45, (byte) 0xA0, 0x1F, 0x64, 0x5F, (byte) 0xC3, 0x5B, 0x38, 0x35, 0x52,
			0x54, 0x4B, (byte) 0x9B, (byte) 0xF5 };

	@Test
	public void rc4CipherAndStreamProduceTheKeyStreamAcrossCalls() throws Exception {
		Rc4Cipher cipher = new Rc4Cipher();
		cipher.setKey(KEY);
		// Two spare bytes at the front check that the output offset is honoured; expected keeps
		// them zero.
		byte[] out = new byte[PLAIN.length + 2];
		// The text is split between crypt (5 bytes) and transform (the other 9) on one cipher, so
		// the match proves that the keystream carries on across calls and that both methods apply
		// it alike.
		cipher.crypt(PLAIN, 0, out, 2, 5);
		cipher.transform(PLAIN, 5, out, 7, PLAIN.length - 5);
		byte[] expected = new byte[out.length];
		System.arraycopy(CIPHER, 0, expected, 2, CIPHER.length);
		assertArrayEquals(expected, out);

		Rc4InputStream in = new Rc4InputStream(new ByteArrayInputStream(CIPHER), KEY);
		assertEquals(PLAIN[0], in.read());
		byte[] rest = new byte[PLAIN.length];
		// Reading 13 bytes into offset 1 must return all that remain, decrypted with the keystream
		// already advanced by the one-byte read; the next read gives -1 at the end of the input.
		assertEquals(PLAIN.length - 1, in.read(rest, 1, PLAIN.length - 1));
		rest[0] = PLAIN[0];
		assertArrayEquals(PLAIN, rest);
		assertEquals(-1, in.read());
		in.close();
	}

	@Test
	public void packetFramesHeaderAndPayloadAndTellsItsType() {
		byte[] payload = { 9, 1, 2, 3, 9 };
		Packet packet = new Packet(0x01020304, Packet.PayloadType.DATA_AUDIO_ILBC, (short) 511, payload, 1, (short) 3) {
		};
		// Expected layout: session 0x01020304 as big-endian 1,2,3,4; then 0,65 for the type;
		// sequence 511 as 1,0xFF; payload length 3 as 0,3; then payload bytes 1..3. A 10-byte
		// header plus 3 bytes gives the total of 13.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 0, 65, 1, (byte) 0xFF, 0, 3, 1, 2, 3 }, packet.getPacket());
		assertEquals(13, packet.getTotalSize());
		assertEquals(511, Packet.getSequenceNumber(packet.getPacket()));
		assertTrue(Packet.isAudioIlbc(packet.getPacket()));
		assertFalse(Packet.isAudioOpus(packet.getPacket()));

		packet.reset(7, Packet.PayloadType.P2P_CONTROL_INFO, (short) -2, payload, 0, (short) 2);
		// After reset the backing array is 4010 bytes, so getPacket's length is not the used size;
		// getTotalSize is (10 + 2 = 12). The sequence -2 reads back signed.
		assertEquals(4010, packet.getPacket().length);
		assertEquals(12, packet.getTotalSize());
		assertEquals(-2, Packet.getSequenceNumber(packet.getPacket()));
		assertTrue(Packet.isP2pControlInfo(packet.getPacket()));
		packet.reset(7, Packet.PayloadType.CONTROL_SESSION_INFO, (short) 0, payload, 0, (short) 0);
		assertTrue(Packet.isControlSessionInfo(packet.getPacket()));
		packet.reset(7, Packet.PayloadType.DATA_AUDIO_OPUS, (short) 0, payload, 0, (short) 0);
		assertTrue(Packet.isAudioOpus(packet.getPacket()));
		// Session ids must be non-negative; -1 must fail at construction with
		// IllegalArgumentException.
		try {
			new Packet(-1, Packet.PayloadType.DATA_AUDIO_ILBC, (short) 0, payload, 0, (short) 0) {
			};
			fail("negative session id");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void expiringQueueIsBoundedAndSkipsItemsOlderThanMaxAge() throws Exception {
		// Capacity 2: the third offer is refused while both slots are taken.
		ExpiringQueue queue = new ExpiringQueue(2);
		assertTrue(queue.offer("old"));
		Thread.sleep(60);
		assertTrue(queue.offer("new"));
		assertFalse("full", queue.offer("more"));
		// By these asserts, "old", queued about 60 ms earlier, is skipped as too old and "new" is
		// returned; the queue is then empty, so the next poll gives null.
		assertEquals("new", queue.poll(30, 10, TimeUnit.MILLISECONDS));
		assertEquals(0, queue.size());
		assertNull(queue.poll(30, 10, TimeUnit.MILLISECONDS));
	}

	@Test
	public void phoneNumberNeedsTwoLetterCountryAndComparesWithoutCase() {
		// Both null and a three-letter code are refused.
		for (String country : new String[] { null, "usa" }) {
			try {
				new PhoneNumber(country, "1");
				fail(country);
			} catch (IllegalArgumentException expected) {
			}
		}
		PhoneNumber number = new PhoneNumber("us", "555");
		// toString joins the country and the number with '#'.
		assertEquals("us#555", number.toString());
		assertEquals(number, number.clone());
		assertEquals(number.hashCode(), new PhoneNumber("us", "555").hashCode());
		// equals is case-sensitive on the country, while compareTo ignores case. Ordering goes by
		// country first ("us" comes after "cn" despite the lower number), then by number.
		assertNotEquals(number, new PhoneNumber("US", "555"));
		assertEquals(0, number.compareTo(new PhoneNumber("US", "555")));
		assertTrue(number.compareTo(new PhoneNumber("cn", "999")) > 0);
		assertTrue(number.compareTo(new PhoneNumber("us", "556")) < 0);
	}

	@Test
	public void wireMessagesCompareTheirKeyFieldsAndTimestamp() {
		ChatMessage a = new ChatMessage();
		ChatMessage b = new ChatMessage();
		// The timestamp is copied so the two messages differ only in the field under test; equals
		// compares it.
		b.timeStamp = a.timeStamp;
		b.channel = 3;
		// channel is not among the compared fields.
		assertEquals("other fields do not count", a, b);
		b.timeStamp++;
		assertNotEquals(a, b);
		b.timeStamp = a.timeStamp;
		b.message = "hi";
		assertNotEquals(a, b);
		b.message = null;
		b.phoneNumbers = new PhoneNumber[] { new PhoneNumber("cn", "1") };
		assertNotEquals(a, b);
		a.phoneNumbers = new PhoneNumber[] { new PhoneNumber("cn", "1") };
		// Clearing phoneNumber on one side only is enough to differ, so the single number is
		// compared as well as the array.
		a.phoneNumber = null;
		assertNotEquals(a, b);
		b.phoneNumber = null;
		assertEquals(a, b);

		ChatEvent e = new ChatEvent();
		ChatEvent f = new ChatEvent();
		f.timeStamp = e.timeStamp;
		assertEquals(e, f);
		f.sessionKey = "k";
		assertNotEquals(e, f);
		f.sessionKey = null;
		f.msgId = 1;
		assertNotEquals(e, f);
		DeviceMessage device = new DeviceMessage();
		device.timeStamp = e.timeStamp;
		// A matching timestamp is not enough across classes: ChatEvent against DeviceMessage, and
		// RouteMessage against DeviceMessage, are unequal.
		assertNotEquals("a chat event is not a plain device message", e, device);
		RouteMessage route = new RouteMessage();
		RouteMessage sameTime = new RouteMessage();
		sameTime.timeStamp = route.timeStamp;
		assertEquals(route, sameTime);
		device.timeStamp = route.timeStamp;
		assertNotEquals(route, device);
		// Null event data reads back as an empty string.
		assertEquals("", new EventMessage(1, 2, null).getEventData());
	}
}
