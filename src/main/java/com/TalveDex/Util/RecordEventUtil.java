package com.TalveDex.Util;

import android.content.Context;

/**
 * Event and start-up records. Safe to call from any thread: each record is built from locals, and
 * a once-per-install event is checked and marked by one database statement.
 */
public class RecordEventUtil {

	private static final String EVENT_INTERFACEID = "LD0001";
	private static final String STARTUP_INTERFACEID = "LD0002";
	private static final String KEY_ONE_INSTALL = "oneInstall_";
	private static final String KEY_UNTIL_END = "untilEnd_";

	/**
	 * Records eventId: every call when repeat is true, else only the first call of this install.
	 */
	public static void recordEvent(String eventId, boolean repeat) {
		try {
			if (repeat || DataBaseUtil.markOnceEvent(KEY_ONE_INSTALL + eventId)) {
				sendEvent(eventId, "EventMessage");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records eventId once per install; later calls, also after a restart, are dropped.
	 */
	public static void recordOneTimeUntilEnd(String eventId, Context context) {
		try {
			if (DataBaseUtil.markOnceEvent(KEY_UNTIL_END + eventId)) {
				sendEvent(eventId, "OneTimeEventMessage");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void recordOneStartUp(Context context) {
		try {
			GetInformation getInformation = GetInformation.getGetInformation();
			String record = new JsonUtil(STARTUP_INTERFACEID)
					.appendRaw(getInformation.getMetaData("LEDAO_APP_KEY"))
					.appendRaw(getInformation.getMetaData("LEDAO_CHANNEL"))
					.appendRaw(getInformation.getAppVersionNameCode())
					.appendRaw(getInformation.getOnlyAddress(null))
					.appendRaw(DateUtil.getDateEN())
					.getJson("StartUpMessage");
			NetThreadPool.getThreadPool().executeThread(record, "StartUpMessage", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void sendEvent(String eventId, String type) {
		GetInformation getInformation = GetInformation.getGetInformation();
		String record = new JsonUtil(EVENT_INTERFACEID)
				.appendRaw(getInformation.getMetaData("LEDAO_APP_KEY"))
				.appendRaw(getInformation.getOnlyAddress(null))
				.appendRaw(eventId)
				.appendRaw(DateUtil.getDateEN())
				.getJson(type);
		NetThreadPool.getThreadPool().executeThread(record, type, eventId, null);
	}
}
