/*
 * Chat message carried as a device message, with an optional location and a list of extra phone
 * numbers. Equality uses only the base fields plus msgId, phoneNumber, phoneNumbers and message.
 */
package mobi.normerio.lib.wire.control;

import java.io.Serializable;
import java.util.Arrays;
import mobi.normerio.lib.phone.PhoneNumber;

public final class ChatMessage extends DeviceMessage {
	/**
	 * Immutable latitude/longitude pair; it is Serializable so it can travel inside serialized
	 * messages.
	 */
	public static final class GeoPoint implements Serializable {
		public final double latitude;
		public final double longitude;

		public GeoPoint(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	public int channel = -1;
	public boolean encrypted = false;
	public boolean enabled = false;
	public String groupId;
	public String token;
	public GeoPoint location;
	public String message;
	public int sequence = -1;
	public String senderId;
	public String receiverId;
	public String language;
	public PhoneNumber phoneNumber = new PhoneNumber("us", "You forgot to initialize Chat from field");
	/**
	 * Can be null; equals treats two null arrays as equal.
	 */
	public PhoneNumber[] phoneNumbers;
	public String region;
	public boolean acknowledged = false;
	public int msgId;
	public int priority = -1;
	public int length = -1;
	public int retryCount = -1;
	public String label;
	public String url;
	public int flags = -1;

	/**
	 * Arrays.equals compares phoneNumbers element by element and in order, so the same numbers in
	 * a different order are unequal. Unlike ChatEvent, there is no sessionKey to compare.
	 */
	public boolean equals(Object other) {
		boolean result = false;
		if ((other instanceof ChatMessage)) {
			ChatMessage that = (ChatMessage) other;
			boolean samePhoneNumber;
			boolean sameMessage;
			if (this.phoneNumber == null) {
				samePhoneNumber = that.phoneNumber == null;
			} else {
				samePhoneNumber = this.phoneNumber.equals(that.phoneNumber);
				}if (this.message == null) {
				sameMessage = that.message == null;
			} else {
				sameMessage = this.message.equals(that.message);
				}if ((super.equals(other)) && (this.msgId == that.msgId)
					&& (Arrays.equals(this.phoneNumbers, that.phoneNumbers)) && (samePhoneNumber)
					&& (sameMessage))
				result = true;
		}
		return result;
	}
}
