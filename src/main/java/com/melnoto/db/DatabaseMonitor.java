package com.melnoto.db;

import com.melnoto.spring.SpringApplicationContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks at a fixed interval that the database answers and logs when it stops or starts
 * answering again.
 */
public class DatabaseMonitor implements Runnable {

	private static final Log LOG = LogFactory.getLog("profiler");

	private final long interval;
	private boolean available = true;
	private Thread thread;

	/**
	 * @param interval milliseconds between two checks
	 */
	public DatabaseMonitor(long interval) {
		this.interval = interval;
	}

	public void startDatabaseMonitorThread() {
		Thread t = new Thread(this, "Database Monitor");
		t.setDaemon(true);
		t.start();
		thread = t;
	}

	/** Ends the thread at its next wait. */
	public void stopDatabaseMonitorThread() {
		thread.interrupt();
	}

	public void run() {
		while (true) {
			boolean up;
			try {
				SpringApplicationContext.createJdbcTemplate().queryForInt("SELECT 1");
				up = true;
			} catch (Exception e) {
				up = false;
				LOG.error("Database not available: " + e.getMessage());
			}
			if (up != available)
				LOG.info(up ? "Database available again" : "Database became unavailable");
			available = up;
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
