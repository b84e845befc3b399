package com.TalveDex.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches the app's JSON, {"url":"<collector URL>"}, and hands the collector URL to the
 * NetThreadPool; then the stored records are resent. A failed fetch leaves the URL unknown, so
 * records wait in the database.
 */
public class ThreadGetUrlHttpGetTask implements Runnable {

	private static final int TIMEOUT_MS = 10000;

	private final String url;

	public ThreadGetUrlHttpGetTask(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			String collectorUrl = new JSONObject(body.toString("UTF-8")).getString("url");
			NetThreadPool pool = NetThreadPool.getThreadPool();
			if (pool != null) {
				pool.setCollectorUrl(collectorUrl);
				SendThreadPool.sendStoredRecords();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
