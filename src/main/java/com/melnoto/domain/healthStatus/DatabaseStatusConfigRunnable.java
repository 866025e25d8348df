/*
 * Runnable task that logs to the "profiler" log and then calls
 * HealthStatusMetadata.updateDatabaseStatusConfig(), so it can be run on a thread or by a
 * scheduler.
 */
package com.melnoto.domain.healthStatus;

import com.melnoto.collector.domain.CollectorConstants;
import com.melnoto.domain.HealthStatusMetadata;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatabaseStatusConfigRunnable extends Object implements Runnable, CollectorConstants {
	private static final Log LOG = LogFactory.getLog("profiler");
	
	public void run() {
		LOG.info("DatabaseStatusConfigRunnable.run()");
		HealthStatusMetadata.updateDatabaseStatusConfig();
	}
}
