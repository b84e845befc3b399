package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.PhoneNumber;

/**
 * Asks the session server for a voice session between the caller and a friend.
 */
public final class ConnectRequest extends DeviceMessage {
	public PhoneNumber phoneNumber;
	public String friend;

	public ConnectRequest(PhoneNumber phoneNumber, String friend) {
		this.phoneNumber = phoneNumber;
		this.friend = friend;
	}
}
