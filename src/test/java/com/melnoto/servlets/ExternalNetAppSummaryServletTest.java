/*
 * Inserts five devices, one per inclusion or exclusion case, then runs
 * ExternalNetAppSummaryServlet. It checks that only active, not retired NetApp hosts come back, in
 * host-name order.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.domain.Device;
import com.melnoto.support.BackupFixture;
import com.melnoto.support.WebAppContext;

/**
 * The external NetApp summary lists the active, not retired NetApp filers.
 */
public class ExternalNetAppSummaryServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		// test-filer-old is retired, test-filer-off is inactive and test-linux is not NetApp. The
		// b filer is inserted before a, so the expected [a, b] shows sorting.
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES (141421, 'test-filer-b', '127.0.14.21', 'NetApp', 1, 0),"
				+ " (141422, 'test-filer-a', '127.0.14.22', 'NetApp', 1, 0), (141423, 'test-filer-old', '127.0.14.23', 'NetApp', 1, 1),"
				+ " (141424, 'test-filer-off', '127.0.14.24', 'NetApp', 0, 0), (141425, 'test-linux', '127.0.14.25', 'Linux', 1, 0)");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM devices WHERE DeviceId BETWEEN 141421 AND 141425");
	}

	@Test
	public void listsTheActiveNetAppFilers() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		List devices = (List) BackupFixture.get(new ExternalNetAppSummaryServlet(), response).getAttribute("devices");
		// The forward ends in "?" with no query parameters.
		assertEquals("/jsp/ExternalNetAppSummary.jsp?", response.getForwardedUrl());
		List<String> names = new ArrayList<String>();
		// Only names starting with "test-" are kept, so real filers in the database are ignored.
		for (Object d : devices) {
			if (((Device) d).getHostName().startsWith("test-")) {
				names.add(((Device) d).getHostName());
			}
		}
		assertEquals("[test-filer-a, test-filer-b]", names.toString());
	}
}
