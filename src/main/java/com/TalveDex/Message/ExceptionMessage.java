/*
 * Builds error records and hands them to the NetThreadPool network thread, which posts each one or
 * stores it in the database when it cannot. Lua errors go out under LD0003 and exceptions under
 * LD0004. Each record is a JSON array of the app key, the app version, the device id, the error
 * text and the time. The Throwable overload first turns the stack trace into that text.
 */
package com.TalveDex.Message;

import com.TalveDex.Util.DateUtil;
import com.TalveDex.Util.GetInformation;
import com.TalveDex.Util.JsonUtil;
import com.TalveDex.Util.NetThreadPool;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records Lua errors (LD0003) and exceptions (LD0004). Any exception while queuing is only
 * printed, as in LoginMessage.
 */
public class ExceptionMessage {

	private static final String LUA_INTERFACEID = "LD0003";
	private static final String EXCEPTION_INTERFACEID = "LD0004";

	private static volatile ExceptionMessage exceptionMessage;

	private ExceptionMessage() {
	}

	/**
	 * Synchronized, so two threads calling at once cannot each build their own instance.
	 */
	public static synchronized ExceptionMessage getExceptionMessage() {
		if (exceptionMessage == null) {
			exceptionMessage = new ExceptionMessage();
		}
		return exceptionMessage;
	}

	public void sendLuaCrashMessage(String error) {
		send(LUA_INTERFACEID, "LuaCrashMessage", error);
	}

	public void sendExceptionMessage(String message) {
		send(EXCEPTION_INTERFACEID, "ExceptionMessage", message);
	}

	/**
	 * Records the throwable's stack trace text.
	 */
	public void sendExceptionMessage(Throwable throwable) {
		StringWriter stackTrace = new StringWriter();
		// printStackTrace into a StringWriter gives the whole trace, causes included, as one
		// string.
		throwable.printStackTrace(new PrintWriter(stackTrace));
		sendExceptionMessage(stackTrace.toString());
	}

	private void send(String interfaceId, String type, String content) {
		try {
			GetInformation getInformation = GetInformation.getGetInformation();
			// The values keep this order. A meta-data key missing from the manifest, or an unknown
			// version, goes in as JSON null.
			String record = new JsonUtil(interfaceId)
					.appendRaw(getInformation.getMetaData("LEDAO_APP_KEY"))
					.appendRaw(getInformation.getAppVersionNameCode())
					.appendRaw(getInformation.getOnlyAddress(null))
					.appendRaw(content)
					.appendRaw(DateUtil.getDateEN())
					.getJson(type);
			// A null storedRowId marks this as a new record, so a failed post stores it for a
			// later resend.
			NetThreadPool.getThreadPool().executeThread(record, type, null, null);
		} catch (Exception e) {
			// When GetInformation or NetThreadPool is not created yet, their getters return null.
			// The resulting exception ends up here, so reporting never throws into the caller.
			e.printStackTrace();
		}
	}
}
