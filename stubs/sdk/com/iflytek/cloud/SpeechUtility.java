/* Stand-in for iFlyTek's speech SDK (com.iflytek.cloud), which cannot be had: the SDK's entry, created once. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility = null;

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}
}
