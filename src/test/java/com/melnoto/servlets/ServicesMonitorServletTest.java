/*
 * Checks the internet services monitor servlet against one device row and one check row that are
 * added before each test and removed after it. Requests go through ConsoleHostFrameServletTest.get
 * with name/value pairs, and the page the servlet chose is read from the forwarded URL. The
 * servicesMonitor state gives the list page with the sort parameters carried on, no state gives
 * the frame, and servicesMonitorHidden gives the hidden page.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import com.melnoto.domain.ServicesMonitorTemplate;
import com.melnoto.support.WebAppContext;

/**
 * The internet services monitor: the latest check of each service the user may see, in its frame.
 */
public class ServicesMonitorServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		// Clearing first removes rows left by an earlier run that stopped before tearDown, so the
		// name lookups below find a single device.
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Parameters, Active, Retire) VALUES ('test-web', '127.0.0.1', 'Internet Services', '2,http://localhost/', 1, 0)");
		// The insert above gives no DeviceId, so the check row picks up the new device's id
		// through this select.
		jdbc.update("INSERT INTO services_monitor (deviceId, Time, status, message, responseTime) SELECT DeviceId, 1000, 1, 'test down', 250 FROM devices WHERE DeviceHostName = 'test-web'");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM services_monitor WHERE message = 'test down'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-web'");
	}

	@Test
	public void listsTheLatestCheckOfEachService() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ServicesMonitorServlet");
		assertEquals("/jsp/ServicesMonitor.jsp?sortField=responseTime&sortDirection=DESC", ConsoleHostFrameServletTest.get(new ServicesMonitorServlet(), request,
				"state", "servicesMonitor", "sortField", "responseTime", "sortDirection", "DESC").getForwardedUrl());
		ServicesMonitorTemplate mine = null;
		for (Object t : (List) request.getAttribute("templates")) {
			if ("test-web".equals(((ServicesMonitorTemplate) t).getHostName())) {
				mine = (ServicesMonitorTemplate) t;
			}
		}
		// The expected 2 is the number that leads the device's Parameters value. If the device is
		// not listed, mine stays null and this line fails with a NullPointerException.
		assertEquals(2, mine.getType());
		assertEquals("test down", mine.getMessage());
		assertEquals(250, mine.getResponseTime());
	}

	@Test
	public void withoutAStateTheFrameIsShown() throws Exception {
		assertEquals("/jsp/ServicesMonitorFrame.jsp", ConsoleHostFrameServletTest.get(new ServicesMonitorServlet(),
				new MockHttpServletRequest("GET", "/app/ServicesMonitorServlet")).getForwardedUrl());
		assertEquals("/jsp/ServicesMonitorHidden.jsp", ConsoleHostFrameServletTest.get(new ServicesMonitorServlet(),
				new MockHttpServletRequest("GET", "/app/ServicesMonitorServlet"), "state", "servicesMonitorHidden").getForwardedUrl());
	}
}
