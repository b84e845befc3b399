/*
 * Records a named log from the game under LD0005. The record holds the app key, device id, name,
 * content and time, and is queued on the network thread. After removeUserDefinedMessage, the next
 * get builds a fresh instance.
 */
package com.TalveDex.Message;

import com.TalveDex.Util.DateUtil;
import com.TalveDex.Util.GetInformation;
import com.TalveDex.Util.JsonUtil;
import com.TalveDex.Util.NetThreadPool;

/**
 * Records the game's own named logs (LD0005).
 */
public class UserDefinedMessage {

	private static final String INTERFACEID = "LD0005";

	private static UserDefinedMessage userDefinedMessage;

	private UserDefinedMessage() {
	}

	public static synchronized UserDefinedMessage getUserDefinedMessage() {
		if (userDefinedMessage == null) {
			userDefinedMessage = new UserDefinedMessage();
		}
		return userDefinedMessage;
	}

	public static synchronized void removeUserDefinedMessage() {
		userDefinedMessage = null;
	}

	public void sendUserDefinedLogMessage(String name, String content) {
		try {
			GetInformation getInformation = GetInformation.getGetInformation();
			String record = new JsonUtil(INTERFACEID)
					.appendRaw(getInformation.getMetaData("LEDAO_APP_KEY"))
					.appendRaw(getInformation.getOnlyAddress(null))
					.appendRaw(name)
					.appendRaw(content)
					.appendRaw(DateUtil.getDateEN())
					.getJson("UserDefinedMessage");
			// The name is passed as the eventName column, so a record that gets stored keeps its
			// name for the resend.
			NetThreadPool.getThreadPool().executeThread(record, "UserDefinedMessage", name, null);
		} catch (Exception e) {
			// Failures, e.g. a call made before GetInformation exists, are only printed.
			e.printStackTrace();
		}
	}
}
