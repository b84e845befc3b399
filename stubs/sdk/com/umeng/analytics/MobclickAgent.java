/*
 * Stand-in for UMeng's analytics agent (com.umeng.analytics.MobclickAgent), whose SDK cannot be had:
 * each event is logged under the tag "MobclickAgent" instead of being sent to UMeng.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "onEvent " + eventId + " " + new TreeMap<String, String>(map));
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
		Log.i(TAG, "onEventValue " + eventId + " " + new TreeMap<String, String>(map) + " " + du);
	}

	/** Called before the process ends, so the session is closed and nothing more is recorded. */
	public static void onKillProcess(Context context) {
		Log.i(TAG, "onKillProcess");
	}
}
