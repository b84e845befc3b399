/*
 * Stand-in for the voice session server's control protocol (mobi.tikl.wire.control), which cannot
 * be had: the session grant that the server answers a connect request with, written as plain data
 * on the request's connection, and the control batch the server pushes during a call.
 */
package mobi.tikl.wire.control;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ControlProto {
	private ControlProto() {
	}

	/** The server's answer to a connect request: refused, or a session on a relay at host:port. */
	public static final class Session {
		private final boolean success;
		private final int sessionId;
		private final String host;
		private final int destPort;

		public Session(boolean success, int sessionId, String host, int destPort) {
			this.success = success;
			this.sessionId = sessionId;
			this.host = host;
			this.destPort = destPort;
		}

		public boolean isSuccess() {
			return this.success;
		}

		public int getSessionId() {
			return this.sessionId;
		}

		public String getHost() {
			return this.host;
		}

		public int getDestPort() {
			return this.destPort;
		}

		public void writeTo(DataOutputStream out) throws IOException {
			out.writeBoolean(this.success);
			out.writeInt(this.sessionId);
			out.writeUTF(this.host);
			out.writeInt(this.destPort);
			out.flush();
		}

		public static Session readFrom(DataInputStream in) throws IOException {
			return new Session(in.readBoolean(), in.readInt(), in.readUTF(), in.readInt());
		}
	}

	/** A batch of member status changes the server sends while a call runs. */
	public static final class ControlBatch {
	}
}
