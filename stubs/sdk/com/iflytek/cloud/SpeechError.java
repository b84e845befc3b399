/* Stand-in for iFlyTek's speech SDK (com.iflytek.cloud), which cannot be had: a failed recognition. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	public SpeechError(int errorCode, String description) {
		super(description + " (" + errorCode + ")");
	}
}
