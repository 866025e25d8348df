package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Health status figures of the database server process.
 */
public class HealthStatusMetadataWithSigar {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final long MB = 1024L * 1024L;

	/**
	 * Records the memory the database server has allocated for its buffers and caches.
	 */
	public static void populateAllocatedMemoryForDatabase() {
		List vars = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SHOW VARIABLES WHERE Variable_name IN ('innodb_buffer_pool_size', 'key_buffer_size', 'query_cache_size', 'innodb_log_buffer_size')");
		long bytes = 0;
		for (Iterator it = vars.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			bytes += Long.parseLong(String.valueOf(row.get("Value")));
		}
		SpringApplicationContext.createJdbcTemplate().update("REPLACE INTO health_status_config (component, allocatedMb, maxMb, usedMb, tableCount, updateTime) "
				+ "VALUES (?, ?, ?, ?, ?, ?)", "databaseserver", bytes / MB, bytes / MB, bytes / MB, 0, System.currentTimeMillis());
		LOG.info("database server memory allocated: " + bytes / MB + " MB");
	}
}
