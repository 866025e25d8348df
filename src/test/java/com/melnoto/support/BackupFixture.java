/*
 * Seeds and removes a small backup scenario under fixed device ids. insert deletes any earlier
 * rows, then writes three devices, the client group with its two members, one client summary per
 * client at the current cycle start, and three jobs. Tests read the scenario through the jdbc
 * field, cycleStart and groupId, which insert sets. Call insert before reading groupId and delete
 * when the test is done.
 */
package com.melnoto.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.servlet.http.HttpServlet;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.security.SecurityMetaData;

/**
 * A NetBackup server (SERVER) backing up two clients of the backup client group "test Clients":
 * in the current backup cycle CLIENT1 succeeded (job test-1) and CLIENT2 failed with status 13
 * (job test-2); job test-3 of CLIENT1 is still running.
 */
public class BackupFixture {

	/**
	 * delete removes rows by these ids and by GROUP, so other data with the same ids or group name
	 * would be removed too.
	 */
	public static final int SERVER = 111101;
	public static final int CLIENT1 = 111111;
	public static final int CLIENT2 = 111112;
	public static final String GROUP = "test Clients";

	public final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Taken once, when the fixture is built. The summary and job times below are all offsets from
	 * it.
	 */
	public final long cycleStart = BackupMetaData.getCycleStartTime(System.currentTimeMillis());
	/**
	 * Set only by insert; it stays 0 until then.
	 */
	public int groupId;

	public BackupFixture insert() {
		// Deleting first lets insert run again after a run that failed before cleaning up.
		delete();
		// Job and summary times start at t, one minute into the cycle. CLIENT1 runs from t to
		// t+600000 (ten minutes) and CLIENT2 from t to t+60000 (one minute).
		long t = cycleStart + 60000;
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (?, 'test-nbu', '127.0.0.1', 'NetBackup'),"
				+ " (?, 'test-client1', '127.0.0.2', 'Windows'), (?, 'test-client2', '127.0.0.3', 'Windows')", SERVER, CLIENT1, CLIENT2);
		jdbc.update("INSERT INTO groups (groupName, groupType) VALUES (?, 'osRoleGroupTypeBackupClients')", GROUP);
		// groupId is generated by the database, so it is read back by name.
		groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = ?", GROUP);
		jdbc.update("INSERT INTO device_to_backupgroups (DeviceId, GroupId) VALUES (?, ?), (?, ?)", CLIENT1, groupId, CLIENT2, groupId);
		jdbc.update("INSERT INTO ent_bu_client_summary (DeviceId, Time, ClientDevId, clientName, finalStatus, backedupAmount, successfulDuration,"
				+ " clientStartTime, clientEndTime, backupType) VALUES (?, ?, ?, 'test-client1', 'Successful', 2048, 600000, ?, ?, 'Full'),"
				+ " (?, ?, ?, 'test-client2', 'Failed', 0, 0, ?, ?, 'Full')", SERVER, cycleStart, CLIENT1, t, t + 600000, SERVER, cycleStart, CLIENT2, t, t + 60000);
		// test-2 has exit code 13 and 0 kilobytes. test-3 starts at t+700000, after test-1 ends,
		// and has endTime 0 and status Active.
		jdbc.update("INSERT INTO bu_jobs (DeviceId, jobId, ClientDevId, clientName, groupName, scheduleName, backupType, status, exitCode, startTime, endTime, kilobytes, files)"
				+ " VALUES (?, 'test-1', ?, 'test-client1', 'test-policy', 'daily', 'Full', 'Done', 0, ?, ?, 2097152, 100),"
				+ " (?, 'test-2', ?, 'test-client2', 'test-policy', 'daily', 'Full', 'Done', 13, ?, ?, 0, 0),"
				+ " (?, 'test-3', ?, 'test-client1', 'test-policy', 'hourly', 'Incremental', 'Active', 0, ?, 0, 1024, 3)",
				SERVER, CLIENT1, t, t + 600000, SERVER, CLIENT2, t, t + 60000, SERVER, CLIENT1, t + 700000);
		return this;
	}

	/**
	 * Removes the rows in the reverse order of insert. Server summaries are not removed here; a
	 * test that adds them deletes them itself.
	 */
	public void delete() {
		jdbc.update("DELETE FROM device_to_backupgroups WHERE DeviceId IN (?, ?)", CLIENT1, CLIENT2);
		jdbc.update("DELETE FROM groups WHERE groupName = ?", GROUP);
		jdbc.update("DELETE FROM bu_jobs WHERE DeviceId = ?", SERVER);
		jdbc.update("DELETE FROM ent_bu_client_summary WHERE DeviceId = ?", SERVER);
		jdbc.update("DELETE FROM devices WHERE DeviceId IN (?, ?, ?)", SERVER, CLIENT1, CLIENT2);
	}

	/** A GET of the servlet by the seeded administrator; asserts it did not fail into /error.do. */
	public static MockHttpServletRequest get(HttpServlet servlet, MockHttpServletResponse response, String... params) throws Exception {
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		// The URI joins the /app context path set next with the servlet's simple class name.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/" + servlet.getClass().getSimpleName());
		request.setContextPath("/app");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		// The session carries user 1 as the current user, as in the servlet tests.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		servlet.service(request, response);
		// Both failure signs are checked: an "exception" request attribute and an include of
		// /error.do.
		assertNull(request.getAttribute("exception"));
		assertFalse("/error.do".equals(response.getIncludedUrl()));
		return request;
	}
}
