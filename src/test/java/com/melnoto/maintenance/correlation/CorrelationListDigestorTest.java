/*
 * Checks the correlation engine on three seeded devices: 917001 and 917002 share data key 917100,
 * and 917003 has key 917101 alone. One test queues a row and lets CorrelationListDigestor hand it
 * to pooled workers until the row is gone. The other drives CorrelationWorkerImpl directly to
 * check which queue rows a job removes. Every row uses device ids 917001 to 917009, which the
 * cleanup clears.
 */
package com.melnoto.maintenance.correlation;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * The correlation engine: rows of correlation_list are handed to pooled workers that relate the
 * device to the devices sharing its data keys and then remove the row.
 */
public class CorrelationListDigestorTest {

	/**
	 * Set in setUp, which runs before clean needs it.
	 */
	private JdbcTemplate jdbc;

	@After
	public void clean() {
		// Queue, correlation and key rows go before the devices they refer to.
		jdbc.update("DELETE FROM correlation_list WHERE deviceid BETWEEN 917001 AND 917009");
		jdbc.update("DELETE FROM device_correlation WHERE deviceId BETWEEN 917001 AND 917009");
		jdbc.update("DELETE FROM sys_dk_to_device WHERE DeviceId BETWEEN 917001 AND 917009");
		jdbc.update("DELETE FROM devices WHERE DeviceId BETWEEN 917001 AND 917009");
	}

	@Before
	public void setUp() {
		jdbc = WebAppContext.jdbc();
		clean();
		for (int id = 917001; id <= 917003; id++) {
			jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, Retire) VALUES (?, ?, 0)", id, "corr" + id);
		}
		// 917001 and 917002 report the same file system (type 1, key 917100); 917003 another one
		jdbc.update("INSERT INTO sys_dk_to_device (DeviceId, dkTypeId, dkId) VALUES (917001, 1, 917100), (917002, 1, 917100), (917003, 1, 917101)");
	}

	/**
	 * The SQL must return exactly one row with one integer.
	 */
	private int rows(String sql, Object... args) {
		return jdbc.queryForInt(sql, args);
	}

	@Test
	public void digestorCorrelatesQueuedDevicesThroughTheWorkerPool() throws Exception {
		jdbc.update("INSERT INTO correlation_list (deviceid, correlation_type, time) VALUES (917001, 1, 5)");
		CorrelationListDigestor digestor = new CorrelationListDigestor(CorrelationWorkerFactory.getInstance(), 100);
		try {
			// Polls every 100 ms for up to 10 s until the workers have removed the queued row.
			for (int i = 0; i < 100 && rows("SELECT COUNT(*) FROM correlation_list WHERE deviceid = 917001") > 0; i++) {
				Thread.sleep(100);
			}
		} finally {
			// Halted in finally, so the pool stops even when the wait or a step fails.
			digestor.halt();
		}
		assertEquals(0, rows("SELECT COUNT(*) FROM correlation_list WHERE deviceid = 917001"));
		// 917002 is related to 917001 because both carry data key 917100.
		assertEquals(917002, rows("SELECT relatedDeviceId FROM device_correlation WHERE deviceId = 917001 AND correlation_type = 1"));
	}

	@Test
	public void workerRemovesTheJobAlsoForAnUnknownDeviceAndKeepsOtherJobs() throws Exception {
		// Device 917009 does not exist. 917003 has rows at times 7 and 8.
		jdbc.update("INSERT INTO correlation_list (deviceid, correlation_type, time) VALUES (917009, 1, 7), (917003, 1, 7), (917003, 1, 8)");
		CorrelationWorkerImpl worker = new CorrelationWorkerImpl();
		// Each job names the queue time 7, a device and type 1. setCorrelatable comes before
		// runEngine for each job.
		for (Correlatable job : new Correlatable[] { new Correlatable(7, 917009, 1), new Correlatable(7, 917003, 1) }) {
			worker.setCorrelatable(job);
			worker.runEngine(job);
		}
		// Both time-7 rows are gone, even the one for the missing device, and only 917003's time-8
		// row is left.
		assertEquals(1, rows("SELECT COUNT(*) FROM correlation_list WHERE deviceid BETWEEN 917001 AND 917009"));
		assertEquals(1, rows("SELECT COUNT(*) FROM correlation_list WHERE deviceid = 917003 AND time = 8"));
		// 917003 shares its file system with no other device
		assertEquals(0, rows("SELECT COUNT(*) FROM device_correlation WHERE deviceId BETWEEN 917001 AND 917009"));
	}
}
