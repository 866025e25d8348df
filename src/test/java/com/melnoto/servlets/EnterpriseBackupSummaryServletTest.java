/*
 * Runs the enterprise backup summary servlet over a one-day window starting at the backup
 * fixture's cycle start and checks the summaries it builds for each view. The fixture's rows are
 * inserted before and removed after every test. summary issues the request and checks the forward,
 * and named picks one summary out of the resulting list.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.domain.enterpriseReports.EnterpriseBUServerSummary;
import com.melnoto.support.BackupFixture;

/**
 * The enterprise backup summary of a period: by server type, server, client group or client.
 */
public class EnterpriseBackupSummaryServletTest {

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
	 * Prepends startTime and endTime to the caller's name/value pairs, so the window is always one
	 * day: a cycleStart of 1000 gives an endTime of 86401000.
	 */
	private MockHttpServletRequest summary(String... params) throws Exception {
		String[] all = new String[params.length + 4];
		all[0] = "startTime";
		all[1] = String.valueOf(fixture.cycleStart);
		all[2] = "endTime";
		all[3] = String.valueOf(fixture.cycleStart + 86400000L);
		System.arraycopy(params, 0, all, 4, params.length);
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new EnterpriseBackupSummaryServlet(), response, all);
		// The forward must go to the summary page with the start time first in its query; the URL
		// doubles as the failure message.
		assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/EnterpriseBackupSummary.jsp?startTime=" + fixture.cycleStart));
		return request;
	}

	/**
	 * Linear search by name; a missing summary fails the test with an AssertionError naming it.
	 */
	private static EnterpriseBUServerSummary named(List summaries, String name) {
		for (Object o : summaries) {
			if (name.equals(((EnterpriseBUServerSummary) o).getName())) {
				return (EnterpriseBUServerSummary) o;
			}
		}
		throw new AssertionError(name + " not summarised");
	}

	@Test
	public void summarisesTheBackupsByServerTypeServerAndClientGroup() throws Exception {
		MockHttpServletRequest request = summary();
		// With no view parameter the servlet defaults to Server Types.
		assertEquals("Server Types", request.getAttribute("view"));
		assertEquals(10, ((List) request.getAttribute("times")).size());
		EnterpriseBUServerSummary netBackup = named((List) request.getAttribute("summaries"), "NetBackup");
		assertTrue(netBackup.getSuccessfulClients() >= 1);

		EnterpriseBUServerSummary server = named((List) summary("view", "Servers", "os", "NetBackup").getAttribute("summaries"), "test-nbu");
		assertEquals(1, server.getSuccessfulClients());
		assertEquals(1, server.getFailedClients());
		// The server view reports one successful and one failed client on test-nbu and 2048 backed
		// up.
		assertEquals(2048, server.getBackedUpAmount(), 0.001);

		EnterpriseBUServerSummary group = named((List) summary("view", "Client Groups").getAttribute("summaries"), BackupFixture.GROUP);
		// Fifty percent matches an even split, such as one successful client of two.
		assertEquals(50f, group.getSuccessPercentage(), 0.001);

		List clients = (List) summary("view", "Clients", "serverId", String.valueOf(BackupFixture.SERVER)).getAttribute("summaries");
		assertEquals(2, ((List) summary("view", "Clients", "serverId", String.valueOf(BackupFixture.SERVER)).getAttribute("devices")).size());
		assertTrue(clients.size() >= 1);
	}
}
