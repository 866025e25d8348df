package com.melnoto.domain;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melnoto.spring.SpringApplicationContext;

/**
 * Health status figures of the server's own components (health_status_config, one row per
 * component) and the collection faults the collectors record per device (health_collection_faults).
 */
public class HealthStatusMetadata {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final long MB = 1024L * 1024L;

	/** How far back a collection fault counts as recent: one day. */
	private static final long RECENT_MS = 24L * 60L * 60L * 1000L;

	/**
	 * The device's collection fault messages of the last day, newest first, joined by ". ";
	 * null when there are none.
	 */
	public static String getRecentCollectionFaultsForDevice(int deviceId) {
		List messages = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT message FROM health_collection_faults WHERE DeviceId = ? AND Time >= ? GROUP BY message ORDER BY MAX(Time) DESC",
				new Object[] { deviceId, System.currentTimeMillis() - RECENT_MS }, String.class);
		if (messages.isEmpty()) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (Iterator it = messages.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(". ");
			}
		}
		return sb.toString();
	}

	/** Records the memory this JVM (the web server) has allocated, may use and uses. */
	public static void populateAllocatedMemoryForWebServer(String component) {
		Runtime rt = Runtime.getRuntime();
		saveStatus(component, rt.totalMemory() / MB, rt.maxMemory() / MB, (rt.totalMemory() - rt.freeMemory()) / MB, 0);
	}

	/** Records the size and table count of the profiler database. */
	public static void updateDatabaseStatusConfig() {
		Map size = SpringApplicationContext.createJdbcTemplate().queryForMap(
				"SELECT COUNT(*) AS tables, COALESCE(SUM(data_length + index_length), 0) AS bytes, "
						+ "COALESCE(SUM(data_free), 0) AS free FROM information_schema.TABLES WHERE table_schema = DATABASE()");
		long used = ((Number) size.get("bytes")).longValue() / MB;
		saveStatus("database", used + ((Number) size.get("free")).longValue() / MB, 0, used,
				((Number) size.get("tables")).intValue());
	}

	private static void saveStatus(String component, long allocatedMb, long maxMb, long usedMb, int tableCount) {
		SpringApplicationContext.createJdbcTemplate().update("REPLACE INTO health_status_config (component, allocatedMb, maxMb, usedMb, tableCount, updateTime) "
				+ "VALUES (?, ?, ?, ?, ?, ?)", component, allocatedMb, maxMb, usedMb, tableCount, System.currentTimeMillis());
		LOG.info("health status of " + component + ": " + usedMb + " MB used of " + allocatedMb + " MB");
	}
}
