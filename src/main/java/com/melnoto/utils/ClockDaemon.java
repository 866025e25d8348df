package com.melnoto.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs tasks periodically on its own daemon thread.
 */
public class ClockDaemon {

	private static final Log LOG = LogFactory.getLog("profiler");

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ClockDaemon");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Runs the task every period milliseconds, the first time at once when startNow is true,
	 * else after one period. An exception of one run is logged and the next runs still happen.
	 */
	public void executePeriodically(long period, final Runnable task, boolean startNow) {
		executor.scheduleAtFixedRate(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					LOG.error("Periodic task " + task.getClass().getName() + " failed", t);
				}
			}
		}, startNow ? 0 : period, period, TimeUnit.MILLISECONDS);
	}

	public void shutDown() {
		executor.shutdownNow();
	}
}
