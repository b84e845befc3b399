/*
 * Chat event carried as a device message, mirroring ChatMessage's fields plus a sessionKey. Most
 * int fields start at -1 and phoneNumber starts non-null with a fixed default, so receivers can
 * tell unset numbers apart.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.PhoneNumber;

public final class ChatEvent extends DeviceMessage {
	public int channel = -1;
	public boolean encrypted = false;
	public boolean enabled = false;
	public String groupId;
	public String token;
	public ChatMessage.GeoPoint location;
	public String message;
	public String senderId;
	public String receiverId;
	public int sequence = -1;
	public String language;
	public PhoneNumber phoneNumber = new PhoneNumber("us", "You forgot to initialize Chat from field");
	public String region;
	public boolean acknowledged = false;
	public int msgId;
	public int priority = -1;
	public int length = -1;
	public int retryCount = -1;
	public String label;
	public String url;
	public String sessionKey = null;
	public int flags = -1;

	/**
	 * Two events are equal when the base deviceType and timeStamp match and msgId, sessionKey,
	 * phoneNumber and message also match, each compared null-safely. Fields such as channel,
	 * senderId, location and flags do not affect equality.
	 */
	public boolean equals(Object other) {
		boolean result = false;
		if ((other instanceof ChatEvent)) {
			ChatEvent that = (ChatEvent) other;
			boolean samePhoneNumber;
			boolean sameMessage;
			if (this.phoneNumber == null) {
				samePhoneNumber = that.phoneNumber == null;
			} else {
				// phoneNumber starts non-null, so this branch runs unless a caller has cleared it
				// to null.
				samePhoneNumber = this.phoneNumber.equals(that.phoneNumber);
				}if (this.message == null) {
				sameMessage = that.message == null;
			} else {
				sameMessage = this.message.equals(that.message);
				}if ((super.equals(other)) && (this.msgId == that.msgId)
					&& (this.sessionKey == null ? that.sessionKey == null : this.sessionKey.equals(that.sessionKey))
					&& (samePhoneNumber) && (sameMessage))
				result = true;
		}
		return result;
	}
}
