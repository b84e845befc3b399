/* Stand-in for iFlyTek's speech SDK (com.iflytek.cloud), which cannot be had: the text of a recognition. */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String text;

	public RecognizerResult(String text) {
		this.text = text;
	}

	public String getResultString() {
		return text;
	}
}
