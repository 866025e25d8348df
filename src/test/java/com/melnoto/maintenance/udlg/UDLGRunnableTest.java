/*
 * Runs UDLGRunnable and checks bssd_to_volume_current. For each device it must keep every row
 * sharing that device's newest time and none of the older rows.
 */
package com.melnoto.maintenance.udlg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * The UDLG run: bssd_to_volume_current holds each device's newest BSSD to volume snapshot.
 */
public class UDLGRunnableTest {

	@Test
	public void keepsOnlyTheNewestSnapshotOfEachDevice() {
		JdbcTemplate jdbc = WebAppContext.jdbc();
		jdbc.update("DELETE FROM bssd_to_volume WHERE DeviceId IN (917401, 917402)");
		// Device 917401 has one row at time 100 and two at time 200. 917402 has a single row at
		// 50.
		jdbc.update("INSERT INTO bssd_to_volume (DeviceId, Time, bssdId, volumeDeviceId, volumeName) VALUES"
				+ " (917401, 100, 'old', 1, 'v1'), (917401, 200, 'new1', 1, 'v1'), (917401, 200, 'new2', 1, 'v2'), (917402, 50, 'only', 2, 'v3')");

		new UDLGRunnable().run();

		// Both rows at time 200 are kept, not just one.
		assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM bssd_to_volume_current WHERE DeviceId = 917401 AND Time = 200"));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM bssd_to_volume_current WHERE bssdId = 'old' AND DeviceId = 917401"));
		assertEquals("only", jdbc.queryForObject("SELECT bssdId FROM bssd_to_volume_current WHERE DeviceId = 917402", String.class));
	}
}
