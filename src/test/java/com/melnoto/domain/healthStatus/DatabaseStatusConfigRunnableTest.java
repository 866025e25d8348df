/*
 * Runs the health status jobs and compares what they write to health_status_config with the values
 * the database and the JVM report. The database row must hold the current table count and an
 * update time taken during the run. The webserver and databaseserver rows must hold memory figures
 * in MiB (bytes / 1048576).
 */
package com.melnoto.domain.healthStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.domain.HealthStatusMetadata;
import com.melnoto.domain.HealthStatusMetadataWithSigar;
import com.melnoto.support.WebAppContext;

/**
 * The health status figures: the database's size and table count (every 12 hours), the memory of
 * the web server and of the database server (at start).
 */
public class DatabaseStatusConfigRunnableTest {

	@Test
	public void recordsTheDatabaseSizeAndTableCount() {
		JdbcTemplate jdbc = WebAppContext.jdbc();
		// Taken before the run, so a stored updateTime at or after it shows the row was written by
		// this run.
		long before = System.currentTimeMillis();
		new DatabaseStatusConfigRunnable().run();
		Map row = jdbc.queryForMap("SELECT * FROM health_status_config WHERE component = 'database'");
		// Compares against the count of tables in the connection's current schema.
		assertEquals(jdbc.queryForInt("SELECT COUNT(*) FROM information_schema.TABLES WHERE table_schema = DATABASE()"),
				((Number) row.get("tableCount")).intValue());
		assertTrue(((Number) row.get("updateTime")).longValue() >= before);
	}

	@Test
	public void recordsTheMemoryOfTheWebAndDatabaseServers() {
		JdbcTemplate jdbc = WebAppContext.jdbc();
		HealthStatusMetadata.populateAllocatedMemoryForWebServer("webserver");
		HealthStatusMetadataWithSigar.populateAllocatedMemoryForDatabase();
		// Example: a maximum heap of 2147483648 bytes is stored as 2048.
		assertEquals(Runtime.getRuntime().maxMemory() / 1048576,
				jdbc.queryForLong("SELECT maxMb FROM health_status_config WHERE component = 'webserver'"));
		Map db = jdbc.queryForMap("SELECT * FROM health_status_config WHERE component = 'databaseserver'");
		// The com.sun.management interface is needed for the total physical memory, which the
		// standard bean lacks.
		long physicalMb = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
				.getTotalPhysicalMemorySize() / 1048576;
		assertEquals(physicalMb, ((Number) db.get("maxMb")).longValue());
		// What the database has allocated is at least its InnoDB buffer pool, converted to MiB the
		// same way.
		assertTrue(((Number) db.get("allocatedMb")).longValue() >= jdbc.queryForLong("SELECT @@innodb_buffer_pool_size") / 1048576);
		assertTrue(((Number) db.get("usedMb")).longValue() > 0 && ((Number) db.get("usedMb")).longValue() <= physicalMb);
	}
}
