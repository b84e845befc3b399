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
		
		ConnectRequest localConnectRequest = new ConnectRequest(
				localPhoneNumber, friend);
		ControlProto.Session localSession = caller.requestSession(localConnectRequest);
		int ret;
		if (localSession == null)
			ret = 3;
		else if (!localSession.isSuccess())
			ret = 2;
		else {
			this.sessionId = localSession.getSessionId();
			this.host = localSession.getHost();
			this.destPort = localSession.getDestPort();
			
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
