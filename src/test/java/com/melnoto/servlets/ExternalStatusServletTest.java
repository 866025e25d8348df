/*
 * Inserts BackupFixture rows and marks the fixture backup server as collected now. It then runs
 * ExternalStatusServlet and checks the forward and the "clients" summary; the fixture rows are
 * deleted after the test.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.domain.BackupServerSummaryTemplate;
import com.melnoto.support.BackupFixture;

/**
 * The external backup status: the current cycle's results of the monitored backup servers' clients.
 */
public class ExternalStatusServletTest {

	private final BackupFixture fixture = new BackupFixture();

	@After
	public void tearDown() {
		fixture.delete();
	}

	@Test
	public void countsTheClientsOfTheMonitoredBackupServers() throws Exception {
		fixture.insert();
		fixture.jdbc.update("UPDATE devices SET LastCollectTime = ? WHERE DeviceId = ?", System.currentTimeMillis(), BackupFixture.SERVER);
		MockHttpServletResponse response = new MockHttpServletResponse();
		BackupServerSummaryTemplate clients = (BackupServerSummaryTemplate) BackupFixture.get(new ExternalStatusServlet(), response).getAttribute("clients");
		assertEquals("/jsp/Enter", response.getForwardedUrl());
		// The counts use lower bounds because clients of other monitored servers in the database
		// also add to them.
		assertTrue(clients.getNumClients() >= 2);
		assertTrue(clients.getNumFailed() >= 1);
		// The summary's cycle start must equal the fixture's cycle start exactly.
		assertEquals(fixture.cycleStart, clients.getCycleStartTime());
	}
}
