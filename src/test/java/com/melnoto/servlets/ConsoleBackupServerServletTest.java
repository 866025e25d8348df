/*
 * Checks the backup server console for the fixture server, with and without filters. The default
 * request covers the current cycle, starting at fixture.cycleStart, with two clients: one
 * successful and one failed. setUp adds a Legato device row for the server, but the Legato
 * attributes appear only once the server's HostOS is set to Legato. The console helper always
 * sends the server's DeviceId and adds the given pairs after it.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.domain.BackupClientTemplate;
import com.melnoto.domain.BackupServerSummaryTemplate;
import com.melnoto.support.BackupFixture;

/**
 * The console of a backup server: its clients in the current or an earlier backup cycle.
 */
public class ConsoleBackupServerServletTest {

	private final BackupFixture fixture = new BackupFixture();

	@Before
	public void setUp() {
		fixture.insert();
		// The device is enabled and needs cleaning, and both show up as the counts of 1 asserted
		// once the server is made Legato.
		fixture.jdbc.update("INSERT INTO legato_devices (DeviceId, deviceName, enabled, cleaningRequired) VALUES (?, 'test-drive', 'Yes', 1)", BackupFixture.SERVER);
	}

	@After
	public void tearDown() {
		fixture.jdbc.update("DELETE FROM legato_devices WHERE DeviceId = ?", BackupFixture.SERVER);
		fixture.delete();
	}

	/**
	 * Builds the parameter array with DeviceId first, then any extra name, value pairs, and
	 * returns the request the servlet ran on so that its attributes can be read.
	 */
	private MockHttpServletRequest console(MockHttpServletResponse response, String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "DeviceId";
		all[1] = String.valueOf(BackupFixture.SERVER);
		System.arraycopy(params, 0, all, 2, params.length);
		return BackupFixture.get(new ConsoleBackupServerServlet(), response, all);
	}

	@Test
	public void summarisesTheClientsOfTheCurrentCycle() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = console(response);
		assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/ConsoleBackupServer.jsp?startTime=" + fixture.cycleStart));
		BackupServerSummaryTemplate summary = (BackupServerSummaryTemplate) request.getAttribute("backupServerSummary");
		assertEquals(2, summary.getNumClients());
		assertEquals(1, summary.getNumSuccessful());
		assertEquals(1, summary.getNumFailed());
		List clients = (List) request.getAttribute("clients");
		assertEquals(2, clients.size());
		// The server's HostOS is not yet Legato here, so legatoBadTapes is not set even though a
		// Legato device row exists.
		assertNull(request.getAttribute("legatoBadTapes"));
	}

	@Test
	public void filtersTheFailedClientsGoesBackACycleAndShowsLegatoDevices() throws Exception {
		List clients = (List) console(new MockHttpServletResponse(), "filter", "1").getAttribute("clients");
		assertEquals(1, clients.size());
		assertEquals("test-client2", ((BackupClientTemplate) clients.get(0)).getClientName());

		// cycle 1 selects the cycle before the current one, and the fixture has no clients in it.
		assertEquals(0, ((List) console(new MockHttpServletResponse(), "cycle", "1").getAttribute("clients")).size());

		// Setting HostOS to Legato switches the console to fill in the Legato device counts from
		// legato_devices.
		fixture.jdbc.update("UPDATE devices SET HostOS = 'Legato' WHERE DeviceId = ?", BackupFixture.SERVER);
		MockHttpServletRequest request = console(new MockHttpServletResponse());
		// The one device row counts as one enabled device and one that needs cleaning; both counts
		// come back as strings.
		assertEquals("1", request.getAttribute("legatoEnabledDevices"));
		assertEquals("1", request.getAttribute("legatoCleanRequired"));
	}
}
