/*
 * Stand-in for the game maker's fork of the loopj asynchronous HTTP client (com.loopj.wanmei.android.http),
 * which cannot be had: a plain GET run on the caller's thread pool, with the headers and timeout set on it.
 */
package com.loopj.wanmei.android.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncHttpClient {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private ThreadPoolExecutor threadPool;
	// connect and read timeout in milliseconds
	private int timeout = 10 * 1000;

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void setThreadPool(ThreadPoolExecutor threadPool) {
		this.threadPool = threadPool;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(final String url, final BinaryHttpResponseHandler responseHandler) {
		final Map<String, String> requestHeaders = new LinkedHashMap<String, String>(headers);
		final int requestTimeout = timeout;
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				responseHandler.sendRequest(url, requestHeaders, requestTimeout);
			}
		});
	}
}
