package com.melnoto.maintenance.collectionStatus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * The collection status run: a device whose newest data is older than the late minutes of its
 * kind is marked late (-1), else collecting (1).
 */
public class CollectionStatusRunnableTest {

	@Test
	public void marksDevicesWithOldDataLate() {
		JdbcTemplate jdbc = WebAppContext.jdbc();
		jdbc.update("DELETE FROM ent_host_disk_usage WHERE DeviceId IN (917301, 917302)");
		jdbc.update("DELETE FROM device_collection_status WHERE deviceId IN (917301, 917302)");
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, Time) VALUES (917301, 'C:', ?), (917301, 'D:', ?), (917302, 'C:', ?)",
				now - 3L * 86400000L, now - 60000L, now - 2L * 86400000L);

		new CollectionStatusRunnable().run();

		assertEquals(1, jdbc.queryForInt("SELECT status FROM device_collection_status WHERE deviceId = 917301 AND configId = 1"));
		assertEquals(-1, jdbc.queryForInt("SELECT status FROM device_collection_status WHERE deviceId = 917302 AND configId = 1"));
	}
}
