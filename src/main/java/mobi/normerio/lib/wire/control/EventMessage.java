/*
 * Immutable event message holding a type, a code and a text payload.
 */
package mobi.normerio.lib.wire.control;

public final class EventMessage extends DeviceMessage {
	private int eventType;
	private int eventCode;
	private String eventData;

	public EventMessage(int eventType, int eventCode, String eventData) {
		this.eventType = eventType;
		this.eventCode = eventCode;
		// Null eventData is stored as an empty string, so getEventData never returns null.
		if (eventData == null) {
			this.eventData = "";
			return;
		}
		this.eventData = eventData;
	}

	public int getEventType() {
		return this.eventType;
	}

	public int getEventCode() {
		return this.eventCode;
	}

	public String getEventData() {
		return this.eventData;
	}
}
