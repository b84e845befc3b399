/*
 * Asks the server, through PttClient, for a session between the local phone number and the given
 * friend. The session id, host and port from a successful reply are kept for the getters.
 */
package mobi.normerio.lib.session;

import mobi.normerio.app.ptt.client.PttClient;
import mobi.normerio.lib.phone.PhoneNumber;
import mobi.normerio.lib.wire.control.ConnectRequest;
import mobi.tikl.wire.control.ControlProto;
import com.talkray.arcvoice.client.ArcVoiceClient;

public final class SessionConnector {
	private String host;
	private int sessionId;
	private int destPort;

	public int connect(String friend) {
		PttClient caller = new PttClient();

		new StringBuilder("constructed caller ").append(caller);
		PhoneNumber localPhoneNumber = ArcVoiceClient.INSTANCE.getLocalPhoneNumber();
		
		ControlProto.Session session = caller.requestSession(new ConnectRequest(
				localPhoneNumber, friend));
		// Returns 3 when no session came back and 2 when the reply is not a success. Both failures
		// leave earlier stored values in place. Returns 1 after the three fields are stored.
		int ret;
		if (session == null)
			ret = 3;
		else if (!session.isSuccess())
			ret = 2;
		else {
			this.sessionId = session.getSessionId();
			this.host = session.getHost();
			this.destPort = session.getDestPort();
			
			new StringBuilder("Session ").append(this.sessionId).append(" at ")
					.append(this.host).append(":").append(this.destPort);
			ret = 1;
		}

		return ret;
	}

	/**
	 * @return the sessionId
	 */
	public int getSessionId() {
		// The fields hold 0, null and 0 until a connect call succeeds.
		return sessionId;
	}

	/**
	 * @return the hostAddress
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the destPort
	 */
	public int getDestPort() {
		return destPort;
	}
}
