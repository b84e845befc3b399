package com.TalveDex.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One network thread: tasks and record posts run one at a time in the order queued, so the
 * collector URL fetch queued first is done before the records behind it.
 */
public class NetThreadPool {

	private static final int TIMEOUT_MS = 10000;
	private static final int REMOVE_WAIT_SECONDS = 3;

	private static volatile NetThreadPool netThreadPool;

	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	// Stored rows queued for resending and not yet done, so a row is never queued twice.
	private final Set<String> queuedRows = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private volatile String collectorUrl;

	private NetThreadPool() {
	}

	public static synchronized void createThreadPool() {
		if (netThreadPool == null) {
			netThreadPool = new NetThreadPool();
		}
	}

	public static NetThreadPool getThreadPool() {
		return netThreadPool;
	}

	/**
	 * Lets the queued tasks finish (for a few seconds at most), so records still waiting are sent
	 * or stored before the database closes.
	 */
	public static synchronized void removeThreadPool() {
		if (netThreadPool != null) {
			netThreadPool.executorService.shutdown();
			try {
				netThreadPool.executorService.awaitTermination(REMOVE_WAIT_SECONDS, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			netThreadPool = null;
		}
	}

	public void executeThread(Runnable runnable) {
		executorService.execute(runnable);
	}

	/**
	 * Posts record to the collector. A new record (storedRowId null) that cannot be posted, because
	 * the collector URL is not known yet or the post fails, is stored; once posted, the stored ones
	 * are resent. A resent row (storedRowId its id) is deleted once posted, else it stays stored.
	 */
	public void executeThread(final String record, final String type,
			final String eventName, final String storedRowId) {
		if (storedRowId != null && !queuedRows.add(storedRowId)) {
			return;
		}
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = collectorUrl;
					boolean sent = url != null && post(url, record);
					if (storedRowId != null) {
						if (sent) {
							DataBaseUtil.deleteRecord(storedRowId);
						}
					} else if (sent) {
						SendThreadPool.sendStoredRecords();
					} else {
						DataBaseUtil.insertRecord(record, type, eventName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (storedRowId != null) {
						queuedRows.remove(storedRowId);
					}
				}
			}
		});
	}

	String getCollectorUrl() {
		return collectorUrl;
	}

	void setCollectorUrl(String collectorUrl) {
		this.collectorUrl = collectorUrl;
	}

	/**
	 * True when the collector answered 2xx. The streams are closed but the connection is kept for
	 * the next post.
	 */
	private static boolean post(String url, String record) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(record.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				in.close();
			}
			return code / 100 == 2;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
