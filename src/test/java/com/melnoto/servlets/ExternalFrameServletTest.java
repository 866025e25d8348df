/*
 * Drives ExternalFrameServlet through its "state" values: the default frame set, "top", "monitor",
 * and an unknown state that forwards nowhere. The monitor test takes a snapshot of the counts
 * first. It then adds fixture backups plus a NetApp filer with two file systems and asserts only
 * the differences, so rows already present do not matter. setUp reuses tearDown to clear rows left
 * by an earlier run.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.domain.BackupServerSummaryTemplate;
import com.melnoto.support.BackupFixture;

/**
 * The external monitor frame: its frame set, top bar and the summary of the backup clients and the
 * NetApp file systems.
 */
public class ExternalFrameServletTest {

	/**
	 * Fixed DeviceId for the test filer, shared by the inserts and the tearDown deletes.
	 */
	private static final int FILER = 141411;

	private final BackupFixture fixture = new BackupFixture();

	@Before
	public void setUp() {
		tearDown();
	}

	@After
	public void tearDown() {
		fixture.jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE DeviceId = ?", FILER);
		fixture.jdbc.update("DELETE FROM devices WHERE DeviceId = ?", FILER);
		// The filer's usage and device rows are removed before the fixture's own rows.
		fixture.delete();
	}

	private MockHttpServletRequest monitor() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new ExternalFrameServlet(), response, "state", "monitor");
		assertEquals("/jsp/External.jsp", response.getForwardedUrl());
		return request;
	}

	/**
	 * Flattens the client count, successful, failed and running, then the three netAppFSStatus
	 * entries, into one array. With no "clients" attribute the first four become 0, so a snapshot
	 * still works when no summary exists.
	 */
	private static int[] counts(MockHttpServletRequest request) {
		BackupServerSummaryTemplate t = (BackupServerSummaryTemplate) request.getAttribute("clients");
		int[] fs = (int[]) request.getAttribute("netAppFSStatus");
		return t == null ? new int[] { 0, 0, 0, 0, fs[0], fs[1], fs[2] }
				: new int[] { t.getNumClients(), t.getNumSuccessful(), t.getNumFailed(), t.getNumRunning(), fs[0], fs[1], fs[2] };
	}

	@Test
	public void summarisesTheBackupClientsAndNetAppFileSystems() throws Exception {
		int[] before = counts(monitor());
		fixture.insert();
		// The expected client counts below rely on the fixture server and both clients being
		// marked as collected just now.
		fixture.jdbc.update("UPDATE devices SET LastCollectTime = ? WHERE DeviceId IN (?, ?, ?)", System.currentTimeMillis(), BackupFixture.SERVER,
				BackupFixture.CLIENT1, BackupFixture.CLIENT2);
		fixture.jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS, Active) VALUES (?, 'test-filer', '127.0.14.11', 'NetApp', 1)", FILER);
		// Two volumes, 50/100 and 95/100. They raise the first and third netAppFSStatus entries by
		// one each and leave the middle entry unchanged.
		fixture.jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, UsedMB, TotalMB) VALUES (?, '/vol/a', 'FS', 50, 100),"
				+ " (?, '/vol/b', 'FS', 95, 100)", FILER, FILER);

		MockHttpServletRequest request = monitor();
		int[] after = counts(request);
		int[] added = new int[after.length];
		for (int i = 0; i < after.length; i++) {
			added[i] = after[i] - before[i];
		}
		// Differences: 2 clients, 1 successful, 1 failed, 0 running; file-system entries +1, 0,
		// +1.
		assertArrayEquals(new int[] { 2, 1, 1, 0, 1, 0, 1 }, added);
		// lastTime is the string form of external_monitor_refresh_time.
		assertEquals(String.valueOf(fixture.jdbc.queryForLong("SELECT external_monitor_refresh_time FROM server_refresh_times")), request.getAttribute("lastTime"));
	}

	@Test
	public void showsTheFrameSetByDefaultAndTheTopBar() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		BackupFixture.get(new ExternalFrameServlet(), response);
		assertEquals("/jsp/ExternalFrame.jsp", response.getForwardedUrl());
		response = new MockHttpServletResponse();
		BackupFixture.get(new ExternalFrameServlet(), response, "state", "top");
		assertEquals("/jsp/ExternalTop.jsp", response.getForwardedUrl());
		response = new MockHttpServletResponse();
		BackupFixture.get(new ExternalFrameServlet(), response, "state", "other");
		// An unrecognised state forwards nowhere, so the URL stays null.
		assertNull(response.getForwardedUrl());
	}
}
