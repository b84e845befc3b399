package com.TalveDex.Util;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Resends the stored records: every minute, and whenever the collector is found answering (its
 * URL fetched, or a new record posted).
 */
public class SendThreadPool {

	private static final long SEND_PERIOD_SECONDS = 60;

	private static volatile SendThreadPool sendThreadPool;

	private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
	private final AtomicBoolean sendQueued = new AtomicBoolean();

	private SendThreadPool() {
		executorService.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				sendStoredRecords();
			}
		}, SEND_PERIOD_SECONDS, SEND_PERIOD_SECONDS, TimeUnit.SECONDS);
	}

	public static synchronized void createThreadPool() {
		if (sendThreadPool == null) {
			sendThreadPool = new SendThreadPool();
		}
	}

	public static synchronized void removeThreadPool() {
		if (sendThreadPool != null) {
			sendThreadPool.executorService.shutdownNow();
			sendThreadPool = null;
		}
	}

	/**
	 * Queues one pass over the stored rows on the network thread, where no post is running while
	 * the rows are read; each row found is queued for resending. A pass already queued covers
	 * later calls.
	 */
	static void sendStoredRecords() {
		final SendThreadPool sendPool = sendThreadPool;
		final NetThreadPool netPool = NetThreadPool.getThreadPool();
		if (sendPool == null || netPool == null || !sendPool.sendQueued.compareAndSet(false, true)) {
			return;
		}
		try {
			netPool.executeThread(new Runnable() {
				@Override
				public void run() {
					sendPool.sendQueued.set(false);
					if (netPool.getCollectorUrl() == null) {
						return;
					}
					try {
						for (String[] row : DataBaseUtil.getRecords()) {
							netPool.executeThread(row[1], row[2], row[3], row[0]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (RejectedExecutionException e) {
			// The network thread is closing.
			sendPool.sendQueued.set(false);
		}
	}
}
