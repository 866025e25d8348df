/*
 * Checks the backup client console for the two fixture clients. The first request uses the group's
 * stored window start, 2000, and finds client 1's successful backup of 2048. The test then widens
 * the group window to 0 through 2359 in the database and asks for client 2 over a custom cycle of
 * 24 hours from the fixture's cycle start, and it finds a single failed backup in the history.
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

import com.melnoto.domain.BackupClientTemplate;
import com.melnoto.support.BackupFixture;

/**
 * The console of a backup client: its backup in the current window of its client group and its
 * history.
 */
public class ConsoleBackupClientServletTest {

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
	public void showsTheClientsBackupInItsGroupsWindow() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// No cycle is sent, so the URL shows the cycle as Last 24 Hours.
		MockHttpServletRequest request = BackupFixture.get(new ConsoleBackupClientServlet(), response, "DeviceId", String.valueOf(BackupFixture.CLIENT1));
		assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/ConsoleBackupClient.jsp?cycle=Last 24 Hours&startTime="));
		// The window start is taken from the client's group, and it comes back as a string.
		assertEquals("2000", request.getAttribute("backupWindowStartTime"));
		BackupClientTemplate client = (BackupClientTemplate) request.getAttribute("client");
		assertEquals("Successful", client.getFinalStatus());
		assertEquals(2048, client.getBackedupAmount(), 0.001);

		// Changes the group window in the database itself. The next request reports 0 as the
		// start, which shows that the servlet reads the group on each request.
		fixture.jdbc.update("UPDATE groups SET backupWindowStartTime = '0', backupWindowEndTime = '2359' WHERE groupId = ?", fixture.groupId);
		// A custom cycle is written as Custom-start-end, in milliseconds; here it spans 86400000
		// ms from the fixture's cycle start.
		request = BackupFixture.get(new ConsoleBackupClientServlet(), new MockHttpServletResponse(), "DeviceId", String.valueOf(BackupFixture.CLIENT2),
				"cycle", "Custom-" + fixture.cycleStart + "-" + (fixture.cycleStart + 86400000L));
		assertEquals("0", request.getAttribute("backupWindowStartTime"));
		List history = (List) request.getAttribute("clientHistory");
		assertEquals(1, history.size());
		assertEquals("Failed", ((BackupClientTemplate) history.get(0)).getFinalStatus());
	}
}
