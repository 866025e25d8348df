/*
 * Runs the backup monitor servlet in each of its three views: by server (the default), by policy
 * (type group) and by client (type client), always on the fixture's rows. The server view counts
 * each server's jobs as active, done and failed, and maps each server to a backup status. The
 * client view can be filtered to failed jobs, and state frame forwards to the frame page. The row
 * helper looks up a single row by a column value, because other servers' rows may appear in the
 * same list.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.support.BackupFixture;

/**
 * The backup monitor: jobs of the backup servers by server, by policy or by client.
 */
public class BackupMonitorServletTest {

	private final BackupFixture fixture = new BackupFixture();

	@Before
	public void setUp() {
		fixture.insert();
	}

	@After
	public void tearDown() {
		fixture.delete();
	}

	/**
	 * Returns the first map in rows whose value under key equals value, and throws an
	 * AssertionError listing the rows when none matches. The value must not be null.
	 */
	private static Map row(List rows, String key, Object value) {
		for (Object o : rows) {
			if (value.equals(((Map) o).get(key))) {
				return (Map) o;
			}
		}
		throw new AssertionError(value + " not in " + rows);
	}

	@Test
	public void showsTheJobsOfEachServerAndWhetherItIsBackingUp() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new BackupMonitorServlet(), response);
		assertEquals("/jsp/BackupMonitor.jsp?type=server", response.getForwardedUrl());
		// The list can hold servers other than the fixture's, so the fixture server is found by
		// its host name and not by its position.
		Map server = row((List) request.getAttribute("sessions"), "DeviceHostName", "test-nbu");
		assertEquals(1, ((Number) server.get("active")).intValue());
		assertEquals(2, ((Number) server.get("done")).intValue());
		assertEquals(1, ((Number) server.get("failed")).intValue());
		// buStatusMap is keyed by the server's DeviceId. The fixture server is reported Idle even
		// though it has one active job.
		assertEquals("Idle", ((Map) request.getAttribute("buStatusMap")).get(BackupFixture.SERVER));
	}

	@Test
	public void groupsJobsByPolicyAndListsTheFailedJobsOfAClient() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new BackupMonitorServlet(), response, "type", "group", "DeviceId",
				String.valueOf(BackupFixture.SERVER));
		Map policy = row((List) request.getAttribute("sessions"), "groupName", "test-policy");
		assertEquals(3, ((Number) policy.get("jobs")).intValue());

		// The client view with status Failed keeps only the one failed job, which carries its
		// error message.
		request = BackupFixture.get(new BackupMonitorServlet(), new MockHttpServletResponse(), "type", "client", "DeviceId",
				String.valueOf(BackupFixture.SERVER), "status", "Failed");
		List jobs = (List) request.getAttribute("sessions");
		assertEquals(1, jobs.size());
		assertEquals("file read failed", ((Map) jobs.get(0)).get("message"));

		response = new MockHttpServletResponse();
		BackupFixture.get(new BackupMonitorServlet(), response, "state", "frame", "type", "client");
		// No DeviceId was sent, so the frame URL carries DeviceId=null.
		assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/BackupMonitorFrame.jsp?DeviceId=null"));
	}
}
