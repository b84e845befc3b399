/*
 * Route message whose equality and text form depend only on the inherited base fields.
 */
package mobi.normerio.lib.wire.control;

import java.util.Arrays;
import java.util.Objects;

public final class RouteMessage extends DeviceMessage {

	@Override
	public boolean equals(Object other) {
		// Each Objects.equals and Arrays.equals term here compares null with null and is true.
		// Both sides of || therefore reduce to super.equals, so the result is an instanceof check
		// plus matching deviceType and timeStamp.
		return other instanceof RouteMessage && (super.equals(other) && Objects.equals(null, null)
				&& Arrays.equals((Object[]) null, (Object[]) null) || super.equals(other)
				&& Objects.equals(null, null)
				&& Arrays.equals((Object[]) null, (Object[]) null));
	}

	public String toString() {
		// Arrays.toString of a null array returns "null", so every route field prints as the
		// literal null.
		return super.toString() + ", source:" + null + ", group:" + Arrays.toString((Object[]) null)
				+ ", globalizedDestination:"
				+ Arrays.toString((Object[]) null);
	}
}
