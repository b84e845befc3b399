/*
 * Stand-in for the game maker's fork of the loopj binary response handler (com.loopj.wanmei.android.http),
 * which cannot be had: writes the body of a GET to destDir + urlkey, reports the bytes received with
 * onNotifySize, then ends with onSuccess(status, urlkey) or onFailure(error, urlkey).
 */
package com.loopj.wanmei.android.http;

import org.apache.http.client.HttpResponseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BinaryHttpResponseHandler {
	// bytes received between two size notices
	private static final int NOTIFY_STEP = 64 * 1024;

	private final String urlkey;
	private final String destDir;

	public BinaryHttpResponseHandler(String urlkey, String destDir) {
		this.urlkey = urlkey;
		this.destDir = destDir;
	}

	public void onSuccess(int statusCode, String urlkey) {
	}

	public void onNotifySize(int notifysize, String urlkey) {
	}

	public void onFailure(Throwable error, String urlkey) {
	}

	void sendRequest(String url, Map<String, String> headers, int timeout) {
		HttpURLConnection connection = null;
		int statusCode;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			statusCode = connection.getResponseCode();
			if (statusCode < 200 || statusCode >= 300) {
				throw new HttpResponseException(statusCode, connection.getResponseMessage());
			}
			File file = new File(destDir + urlkey);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			long expected = connection.getContentLengthLong();
			long received = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int unreported = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					received += len;
					unreported += len;
					if (unreported >= NOTIFY_STEP) {
						onNotifySize(unreported, urlkey);
						unreported = 0;
					}
				}
				if (unreported > 0) {
					onNotifySize(unreported, urlkey);
				}
				if (expected >= 0 && received < expected) {
					throw new IOException("connection closed after " + received + " of " + expected + " bytes");
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (Throwable error) {
			onFailure(error, urlkey);
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		onSuccess(statusCode, urlkey);
	}
}
