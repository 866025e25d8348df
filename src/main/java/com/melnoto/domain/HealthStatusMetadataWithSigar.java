package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Health status figures of the database server process, taken from the system: this JVM's view of
 * the machine's physical memory and the process table in /proc.
 */
public class HealthStatusMetadataWithSigar {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final long MB = 1024L * 1024L;

	/**
	 * Records the memory the database server has allocated for its buffers and caches, the
	 * physical memory of this machine it may grow to, and what it uses: the resident memory of its
	 * process when it runs on this machine, else the memory the server reports as used.
	 */
	public static void populateAllocatedMemoryForDatabase() {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		List vars = jdbcTemplate.queryForList(
				"SHOW VARIABLES WHERE Variable_name IN ('innodb_buffer_pool_size', 'key_buffer_size', 'query_cache_size', 'innodb_log_buffer_size')");
		long allocated = 0;
		for (Iterator it = vars.iterator(); it.hasNext();) {
			allocated += Long.parseLong(String.valueOf(((Map) it.next()).get("Value")));
		}
		long used = residentBytesOfProcess("mariadbd", "mysqld");
		if (used < 0) {
			List status = jdbcTemplate.queryForList("SHOW GLOBAL STATUS LIKE 'Memory_used'");
			used = status.isEmpty() ? 0 : Long.parseLong(String.valueOf(((Map) status.get(0)).get("Value")));
		}
		long physical = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
				.getTotalPhysicalMemorySize();
		jdbcTemplate.update("REPLACE INTO health_status_config (component, allocatedMb, maxMb, usedMb, tableCount, updateTime) "
				+ "VALUES (?, ?, ?, ?, ?, ?)", "databaseserver", allocated / MB, physical / MB, used / MB, 0, System.currentTimeMillis());
		LOG.info("database server memory: " + used / MB + " MB used, " + allocated / MB + " MB allocated of " + physical / MB + " MB");
	}

	/**
	 * @return the resident memory (VmRSS of /proc/PID/status) of the first process with one of
	 *         these command names, -1 when none runs here or /proc cannot be read
	 */
	static long residentBytesOfProcess(String... names) {
		File[] procs = new File("/proc").listFiles();
		for (int i = 0; procs != null && i < procs.length; i++) {
			try {
				String comm = FileUtils.readFileToString(new File(procs[i], "comm")).trim();
				for (String name : names) {
					if (name.equals(comm)) {
						for (String line : FileUtils.readLines(new File(procs[i], "status"))) {
							if (line.startsWith("VmRSS:"))
								return Long.parseLong(line.replaceAll("\\D", "")) * 1024L;
						}
					}
				}
			} catch (IOException e) {
				// not a process directory, or the process ended while being read
			}
		}
		return -1;
	}
}
