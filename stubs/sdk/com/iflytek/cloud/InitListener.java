/* Stand-in for iFlyTek's speech SDK (com.iflytek.cloud), which cannot be had: told when the recognizer is ready. */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
