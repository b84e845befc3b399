/*
 * Sends keep-alive and stop messages for one session through a NetSender, each flagged by whether
 * local activity was recent. I/O failures are swallowed.
 */
package mobi.normerio.lib.session;

import java.io.IOException;

import mobi.normerio.lib.net.NetSender;

public final class KeepAlive {
	private boolean active = false;
	private long lastActivityTime;
	private NetSender sender = new NetSender();
	private final int sessionId;
	private int remainingCount;

	public KeepAlive(int sessionId) {
		this.sessionId = sessionId;
	}

	void start() {
		for (int i = 0; i < 5; i++)
			tick();
	}

	public void tick() {
		// The flag is true only when activate ran less than 2000 ms ago.
		boolean recentlyActive = (active)
				&& (lastActivityTime + 2000L > System.currentTimeMillis());
		sendKeepAlive(recentlyActive);
	}

	void sendKeepAlive(boolean active) {
		try {
			this.sender.sendKeepAlive(this.sessionId, active);
		} catch (IOException localIOException) {
		}
	}

	void stop() {
		try {
			this.sender.sendStop(this.sessionId);
			this.sender.sendStop(this.sessionId);
			// The stop message goes out three times. An IOException on any send skips the
			// remaining sends.
			this.sender.sendStop(this.sessionId);
		} catch (IOException localIOException) {
		}
	}

	/**
	 * The first call sends an immediate active keep-alive. Later calls count down from 10 and
	 * re-activate at zero, so the timestamp refreshes only on every tenth call.
	 */
	void onActivity() {
		if (this.active) {
			this.remainingCount -= 1;
			if (this.remainingCount <= 0)
				activate();
		} else {
			sendKeepAlive(true);
			activate();
		}
	}

	private void activate() {
		this.active = true;
		this.remainingCount = 10;
		this.lastActivityTime = System.currentTimeMillis();
	}
}
