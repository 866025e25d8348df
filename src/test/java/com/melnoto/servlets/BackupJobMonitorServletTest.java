/*
 * Runs the backup job monitor servlet against rows that the fixture inserts before each test and
 * deletes after it. A plain request for the fixture server forwards to the monitor page with one
 * policy that has one job. Adding status All and a time of 86400000 ms brings in all three of that
 * policy's jobs, one of them failed. The state frame request forwards to the frame page, and its
 * groupName is null because no policy was named.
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
 * The backup job monitor: the jobs of a server's policies, by default only those still running.
 */
public class BackupJobMonitorServletTest {

	/**
	 * A fresh fixture is made for each test instance, so insert and delete act on the same rows.
	 */
	private final BackupFixture fixture = new BackupFixture();

	@Before
	public void setUp() {
		fixture.insert();
	}

	@After
	public void tearDown() {
		fixture.delete();
	}

	@Test
	public void showsThePoliciesWithActiveJobsAndAllJobsOnRequest() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new BackupJobMonitorServlet(), response, "server", String.valueOf(BackupFixture.SERVER));
		assertEquals("/jsp/BackupJobMonitor.jsp", response.getForwardedUrl());
		List sessions = (List) request.getAttribute("sessions");
		assertEquals(1, sessions.size());
		assertEquals(1, ((Number) ((Map) sessions.get(0)).get("jobs")).intValue());

		// Same server as before, but with status All and a window of 86400000 ms (24 hours), so
		// the count rises from the one job to all three of the policy's jobs.
		request = BackupFixture.get(new BackupJobMonitorServlet(), new MockHttpServletResponse(), "server", String.valueOf(BackupFixture.SERVER),
				"status", "All", "time", "86400000");
		Map policy = (Map) ((List) request.getAttribute("sessions")).get(0);
		assertEquals("test-policy", policy.get("groupName"));
		assertEquals(3, ((Number) policy.get("jobs")).intValue());
		assertEquals(1, ((Number) policy.get("failed")).intValue());

		response = new MockHttpServletResponse();
		// No server and no policy are given, so the frame URL carries groupName=null, followed by
		// the default sort field.
		BackupFixture.get(new BackupJobMonitorServlet(), response, "state", "frame");
		assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/BackupJobMonitorFrame.jsp?groupName=null&sortField=groupName"));
	}
}
