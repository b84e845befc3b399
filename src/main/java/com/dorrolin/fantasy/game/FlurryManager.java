package com.dorrolin.fantasy.game;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards the game's events to Flurry. The session starts with the first event, using
 * R.string.flurryid. At most one timed event is open: a new timed event ends the open one, so each
 * timed event measures the step up to the next.
 */
public class FlurryManager {
	/** The timed event logged when the channel login succeeds; it ends the event JniProxy.login opens. */
	public static final String flurryEndEvent = "EVENT_SDKLOGIN_SUCCESS";

	private static boolean s_sessionStarted = false;
	private static String s_openTimedEvent = null;

	private static void startSession() {
		if (!s_sessionStarted) {
			s_sessionStarted = true;
			FlurryAgent.onStartSession(GameApp.getApp(), GameApp.getApp().getString(R.string.flurryid));
		}
	}

	public static synchronized void LogEvent(String event) {
		startSession();
		FlurryAgent.logEvent(event);
	}

	public static synchronized void LogEvent(String event, boolean timed) {
		startSession();
		if (timed) {
			if (s_openTimedEvent != null) {
				FlurryAgent.endTimedEvent(s_openTimedEvent);
			}
			s_openTimedEvent = event;
		}
		FlurryAgent.logEvent(event, timed);
	}

	public static synchronized void LogEventException(String event, Throwable e) {
		startSession();
		Map<String, String> params = new HashMap<String, String>();
		params.put("exception", String.valueOf(e));
		FlurryAgent.logEvent(event, params);
	}

	public static synchronized void FlurryError(String errorId, String message, Throwable e) {
		startSession();
		FlurryAgent.onError(errorId, message, e);
	}

	/** Logs EVENT_FIRST_INSTALL on the first start after the game was installed. */
	public static void checkFirstInstall() {
		if (GameApp.IsFirstPlayCurInstall()) {
			LogEvent("EVENT_FIRST_INSTALL");
		}
	}

	public static synchronized void EndSession(Context context) {
		if (s_sessionStarted) {
			if (s_openTimedEvent != null) {
				FlurryAgent.endTimedEvent(s_openTimedEvent);
				s_openTimedEvent = null;
			}
			FlurryAgent.onEndSession(context);
			s_sessionStarted = false;
		}
	}
}
