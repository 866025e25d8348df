/*
 * Tests that the Quantum monitor servlet shows one row per library, taken from its newest status
 * record. setUp inserts two Quantum devices and three status rows with fixed ids, clearing any
 * leftovers first. The hosts() helper runs the servlet through BackupFixture and reduces the
 * devices attribute to "host:status" strings for the test hosts only. Those strings are compared
 * for the default view, for a status filter and for the two sort directions.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.domain.QuantumStatusTemplate;
import com.melnoto.support.BackupFixture;
import com.melnoto.support.WebAppContext;

/**
 * The Quantum monitor: the latest status of each Quantum library, filtered by status and sorted.
 */
public class QuantumMonitorServletTest {

	private JdbcTemplate jdbc;

	@Before
	public void setUp() {
		jdbc = WebAppContext.jdbc();
		// Clears rows a failed earlier run may have left, since the inserts use fixed device ids.
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (111121, 'test-q1', '127.0.0.21', 'Quantum Scalar'),"
				+ " (111122, 'test-q2', '127.0.0.22', 'Quantum Scalar')");
		// test-q1 has an older row at time 1000 with status 3 and a newer one at 2000 with status
		// 1; test-q2 has one row at 2000 with status 3.
		jdbc.update("INSERT INTO quantum_status (DeviceId, Time, model, serialNumber, softwareRevision, status) VALUES"
				+ " (111121, 1000, 'i500', 'TESTA', '1.0', 3), (111121, 2000, 'i500', 'TESTA', '1.1', 1), (111122, 2000, 'i2000', 'TESTB', '2.0', 3)");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM quantum_status WHERE DeviceId IN (111121, 111122)");
		// Status rows are deleted before their devices.
		jdbc.update("DELETE FROM devices WHERE DeviceId IN (111121, 111122)");
	}

	private List<String> hosts(String... params) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new QuantumMonitorServlet(), response, params);
		// Every view, whatever the parameters, forwards to QuantumMonitor.jsp with the status in
		// the query string; the URL is the assertion message so a mismatch shows it.
		assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/QuantumMonitor.jsp?status="));
		List<String> hosts = new ArrayList<String>();
		for (Object o : (List) request.getAttribute("devices")) {
			// Other libraries in the shared database are ignored; only hosts named test- are kept.
			if (((QuantumStatusTemplate) o).getHostName().startsWith("test-")) {
				hosts.add(((QuantumStatusTemplate) o).getHostName() + ":" + ((QuantumStatusTemplate) o).getStatusString());
			}
		}
		return hosts;
	}

	@Test
	public void showsTheLatestStatusOfEachLibrary() throws Exception {
		// test-q1 shows Good from its newer status 1 row and not Failed from its older status 3
		// row, so only the latest record per device counts.
		assertEquals("[test-q1:Good, test-q2:Failed]", hosts().toString());
		// Filtering on status 3 leaves test-q2 only, since test-q1's status 3 row is not its
		// latest.
		assertEquals("[test-q2:Failed]", hosts("status", "3").toString());
		List<String> ascending = hosts("orderFld", "DeviceHostName", "orderDir", "ASC");
		List<String> descending = hosts("orderFld", "DeviceHostName", "orderDir", "DESC");
		// Reversing the descending list must give the ascending one, so orderDir flips the sort on
		// DeviceHostName.
		java.util.Collections.reverse(descending);
		assertEquals(ascending, descending);
	}
}
