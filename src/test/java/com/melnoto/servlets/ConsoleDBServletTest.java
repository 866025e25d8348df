/*
 * Checks the database console servlet in its two views. One is the group view, which totals each
 * server's databases. The other is the host view, which shows one server's usage, memory and
 * hardware. setUp first runs tearDown to clear rows left by a run that was cut short, then adds
 * one Oracle device in a test group. Each test inserts only the rows it needs, and tearDown
 * removes them child tables first.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import com.melnoto.domain.DatabaseAssetTemplate;
import com.melnoto.domain.DatabaseServerSummaryTemplate;
import com.melnoto.domain.DatabaseUsageTemplate;
import com.melnoto.domain.OracleSGAStatsTemplate;
import com.melnoto.support.WebAppContext;

/**
 * The database consoles: the servers of a group with their databases' sizes, and one server with
 * its usage, memory and asset figures.
 */
public class ConsoleDBServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private int oracle;
	/**
	 * The id of the test group. Only the group-view test sends it, and tearDown finds the group
	 * again by its name.
	 */
	private int groupId;

	@Before
	public void setUp() {
		// The rows are found again by their fixed names, so leftover rows would make queryForInt
		// match more than one row and fail. Clearing them first keeps setUp repeatable.
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-db-ora', '127.0.0.1', 'Oracle', 1, 0)");
		oracle = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-db-ora'");
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test DB Group')");
		groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test DB Group'");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (?, ?)", oracle, groupId);
	}

	@After
	public void tearDown() {
		// Rows in the per-device tables are deleted before the device, and the membership row is
		// deleted before its group.
		for (String table : new String[] { "db_general", "db_usage", "db_performance", "db_asset_info" }) {
			jdbc.update("DELETE FROM " + table + " WHERE deviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-db-ora')");
		}
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId IN (SELECT groupId FROM groups WHERE groupName = 'test DB Group')");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test DB Group'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-db-ora'");
	}

	/**
	 * Runs the servlet on a GET request through the shared helper in ConsoleHostFrameServletTest,
	 * checks that it forwards to url, and returns the request so that its attributes can be read.
	 */
	private MockHttpServletRequest get(String url, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ConsoleDBServlet");
		assertEquals(url, ConsoleHostFrameServletTest.get(new ConsoleDBServlet(), request, params).getForwardedUrl());
		return request;
	}

	@Test
	public void sumsTheDatabasesOfEachServerOfTheGroup() throws Exception {
		// Two databases of 100 MB and 50 MB, with 60 MB and 10 MB used, sum to 150 MB in size and
		// 70 MB used for the server.
		jdbc.update("INSERT INTO db_general (deviceId, dbName, sizeMb, usedMb, notUsedMb) VALUES (?, 'SALES', 100, 60, 40), (?, 'HR', 50, 10, 40)", oracle, oracle);
		List servers = (List) get("/jsp/ConsoleDBGroup.jsp", "GroupId", String.valueOf(groupId)).getAttribute("serverDbs");
		DatabaseServerSummaryTemplate server = (DatabaseServerSummaryTemplate) servers.get(0);
		assertEquals("test-db-ora", server.getHostName());
		assertEquals(2, server.getNumberOfDatabases());
		assertEquals(150.0, server.getSizeMb(), 0.001);
		assertEquals(70.0, server.getUsedMb(), 0.001);
	}

	@Test
	public void showsTheUsageMemoryAndAssetOfAServer() throws Exception {
		// Only the rows at the latest time, 2, are summed: 30 + 20 = 50 MB used and 5 + 5 = 10 MB
		// free. The row at time 1 is ignored.
		jdbc.update("INSERT INTO db_usage (deviceId, Time, dbName, totalMbUsed, freeMb) VALUES (?, 1, 'SALES', 1, 1), (?, 2, 'SALES', 30, 5), (?, 2, 'HR', 20, 5)", oracle, oracle, oracle);
		// The free memory is in bytes: 524288000 / 1048576 = 500 MB.
		jdbc.update("INSERT INTO db_performance (deviceId, time, serverFreeMemory, sqlArea) VALUES (?, 5, 524288000, 1048576)", oracle);
		// The physical memory is in bytes: 8589934592 / 1048576 = 8192 MB.
		jdbc.update("INSERT INTO db_asset_info (deviceId, cpuCount, cpuCores, physicalMemory) VALUES (?, 2, 8, 8589934592)", oracle);
		MockHttpServletRequest request = get("/jsp/ConsoleDB.jsp", "DeviceId", String.valueOf(oracle), "state", "host");
		DatabaseUsageTemplate usage = (DatabaseUsageTemplate) request.getAttribute("usageTemp");
		assertEquals(50.0, usage.getTotalUsedMb(), 0.001);
		assertEquals(10.0, usage.getTotalFreeMb(), 0.001);
		assertEquals(500.0, ((OracleSGAStatsTemplate) request.getAttribute("oracleSgaStatsTemplate")).getServerFreeMemoryMb(), 0.001);
		DatabaseAssetTemplate asset = (DatabaseAssetTemplate) request.getAttribute("dbAssetTemplate");
		assertEquals(8, asset.getCpuCores());
		assertEquals(8192.0, asset.getPhysicalMemory(), 0.001);
		// db_general has no rows for this device in this test, so the list of databases is empty.
		assertEquals(0, ((List) request.getAttribute("databases")).size());
	}
}
