/*
 * Base class for serializable control messages: each instance gets its creation time in
 * milliseconds, and equals and toString use only deviceType and timeStamp.
 */
package mobi.normerio.lib.wire.control;

import java.io.Serializable;

public class DeviceMessage implements Serializable {
	/**
	 * This class never reassigns deviceType after it is initialised, so equals calls it without a
	 * null check.
	 */
	private String deviceType = "";
	public long timeStamp = 0L;

	public DeviceMessage() {
		this.timeStamp = System.currentTimeMillis();
	}

	public boolean equals(Object other) {
		boolean result = false;
		if ((other instanceof DeviceMessage)) {
			DeviceMessage that = (DeviceMessage) other;
			if ((this.deviceType.equals(that.deviceType))
					&& (this.timeStamp == that.timeStamp))
				result = true;
		}
		return result;
	}

	public String toString() {
		return "deviceType:" + this.deviceType + ",timeStamp:" + this.timeStamp;
	}
}
