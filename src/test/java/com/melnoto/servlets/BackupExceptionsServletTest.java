/*
 * Runs BackupExceptionsServlet for the BackupFixture server over one day from the fixture's cycle
 * start, with up to ten errors, and reads the exceptions list it forwards to BackupExceptions.jsp.
 * Optional filter pairs are appended to those base parameters.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.support.BackupFixture;

/**
 * The failed jobs of a backup server in a period, of a client, a policy or a backup client group.
 */
public class BackupExceptionsServletTest {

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
	 * filter holds name/value pairs placed after the base ones, giving one parameter array for
	 * BackupFixture.get.
	 */
	private List exceptions(String... filter) throws Exception {
		String[] params = new String[] { "DeviceId", String.valueOf(BackupFixture.SERVER), "startTime", String.valueOf(fixture.cycleStart),
				"endTime", String.valueOf(fixture.cycleStart + 86400000L), "numErrors", "10" };
		String[] all = new String[params.length + filter.length];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(filter, 0, all, params.length, filter.length);
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new BackupExceptionsServlet(), response, all);
		assertEquals("/jsp/BackupExceptions.jsp", response.getForwardedUrl());
		return (List) request.getAttribute("exceptions");
	}

	@Test
	public void listsTheFailedJobsWithTheStatusCodeExplained() throws Exception {
		List exceptions = exceptions();
		assertEquals(1, exceptions.size());
		Map job = (Map) exceptions.get(0);
		// The one failed job in the window is test-2, with its status code turned into the text
		// file read failed.
		assertEquals("test-2", job.get("jobId"));
		assertEquals("file read failed", job.get("message"));

		// Filtering by the fixture's group with group test-policy still finds the job, while
		// client test-client1 has none.
		assertEquals(1, exceptions("groupName", BackupFixture.GROUP, "group", "test-policy").size());
		assertEquals(0, exceptions("clientName", "test-client1").size());
	}
}
