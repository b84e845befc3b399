/*
 * Bounded FIFO that stamps each item with its insertion time and, when polled, drops items older
 * than the caller's age limit. It counts both dropped items and waits that end empty. offer never
 * blocks and returns false when the queue is full.
 */
package mobi.normerio.lib.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ExpiringQueue {

	private final LinkedBlockingQueue queue;
	private int expiredCount;
	private int timeoutCount;

	public ExpiringQueue(int capacity) {
		this.queue = new LinkedBlockingQueue(capacity);
	}

	public boolean offer(Object item) {
		return this.queue.offer(new Entry(item));
	}

	public int size() {
		return this.queue.size();
	}

	// Returns the next item not older than maxAge, skipping expired ones; null on timeout or interrupt.
	public Object poll(long maxAge, long timeout, TimeUnit unit) {
		try {
			while (true) {
				// Each pass waits up to the full timeout again, so discarding expired entries can
				// stretch the total wait past the timeout.
				Entry entry = (Entry) this.queue.poll(timeout, unit);
				if (entry == null) {
					this.timeoutCount += 1;
					return null;
				} else {
					if (!entry.isExpired(maxAge)) {
						return entry.value;
					}
					this.expiredCount += 1;
				}
			}
		} catch (InterruptedException e) {
		}
		return null;
	}

	final class Entry {
		private final Object value;
		private final long timestamp;

		private Entry(Object value) {
			this.value = value;
			this.timestamp = System.currentTimeMillis();
		}

		private boolean isExpired(long maxAge) {
			// Age is measured in wall-clock milliseconds, so maxAge is in milliseconds whatever
			// unit is passed. The test is strict: an entry exactly maxAge old is still returned.
			return System.currentTimeMillis() - this.timestamp > maxAge;
		}
	}
}
