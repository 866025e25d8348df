/*
 * Tests the event summary tag against rows in the devices, trapsinfo and users tables. Every row
 * is keyed by the host name 'test-events-host' or by userId 990993. setUp first runs tearDown so
 * rows from an aborted run are gone, then inserts the device and reads back its generated
 * DeviceId. The rendered table goes to the page output, while the per-event popups are left in the
 * page attribute "divBuffer2". The tests cover counting by severity, the administrator case and
 * the scripts the console pages must define.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.servlets.DeviceEditServletTest;
import com.melnoto.support.WebAppContext;

/**
 * The event summary of devices: events counted by severity, each count opening the list of its
 * events. An administrator whose own id the page carries sees the events of every device.
 */
public class ConsoleEventsTableTagTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private int device;

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-events-host', '127.0.0.1', 'Linux', 1, 0)");
		// queryForInt needs exactly one matching row, which the delete in tearDown before the
		// insert ensures.
		device = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-events-host'");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM trapsinfo WHERE hostName = 'test-events-host'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-events-host'");
		jdbc.update("DELETE FROM users WHERE userId = 990993");
	}

	@Test
	public void countsTheEventsBySeverityAndListsThem() throws Exception {
		long now = System.currentTimeMillis();
		// Two events on the device, both first seen a minute before their last time. One has
		// severity 1, status 0 and counter 3; the other has severity 3, status 1 and counter 1.
		jdbc.update("INSERT INTO trapsinfo (deviceId, hostName, severity, description, status, firstTimeStamp, lastTimeStamp, counter) VALUES"
				+ " (?, 'test-events-host', 1, 'test disk failing', 0, ?, ?, 3), (?, 'test-events-host', 3, 'test disk slow', 1, ?, ?, 1)",
				device, now - 60000, now, device, now - 60000, now);
		List devices = new ArrayList();
		devices.add(DeviceMetaData.getDevice(device));
		TagHarness page = new TagHarness();
		ConsoleEventsTableTag tag = page.attach(new ConsoleEventsTableTag());
		tag.setDevices(devices);
		tag.setLimit("50");
		tag.doStartTag();
		// Runs of whitespace are collapsed so the assertion does not depend on the tag's line
		// breaks and indentation.
		String html = page.output().replaceAll("\\s+", " ");
		// The count cell of the Critical row is a link with id e1.
		assertTrue(html, html.contains("class=\"critical\" align=\"left\">Critical</th><td nowrap=\"nowrap\" class=\"tabledata\" align=\"center\"><a id=\"e1\""));
		String popups = page.pageContext.getAttribute("divBuffer2").toString();
		assertTrue(popups, popups.contains("trimString(\"test disk failing\", 25)"));
		assertTrue(popups, popups.contains("trimString(\"test disk slow\", 25)"));
		// A counter of 3 over the 60000 ms between first and last timestamp shows as "3 over 1m
		// 0s".
		assertTrue(popups, popups.contains("3 over 1m 0s"));
	}

	@Test
	public void theEventsOfEveryDeviceAreForTheAdministratorLoggedIn() throws Exception {
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO trapsinfo (deviceId, hostName, severity, description, status, firstTimeStamp, lastTimeStamp, counter) VALUES"
				+ " (?, 'test-events-host', 1, 'test disk failing', 0, ?, ?, 3)", device, now - 60000, now);
		// A second user, 990993, with isAdmin 5, whose id differs from the userId request
		// parameter.
		jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (990993, 'testeventsuser', 5)");
		// Both passes send userId=1 and an empty device list, so the event can only come from the
		// all-devices path. It should appear only when the session user is user 1.
		for (int userId : new int[] { 990993, 1 }) {
			TagHarness page = new TagHarness();
			page.request.addParameter("userId", "1");
			page.request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
			ConsoleEventsTableTag tag = page.attach(new ConsoleEventsTableTag());
			tag.setDevices(new ArrayList());
			tag.setLimit("50");
			tag.doStartTag();
			// String.valueOf turns a missing attribute into "null", which does not contain the
			// description.
			assertEquals(userId == 1, String.valueOf(page.pageContext.getAttribute("divBuffer2")).contains("test disk failing"));
		}
	}

	@Test
	public void theConsolesDefineTheScriptsOfTheLimitAndClearControls() throws Exception {
		TagHarness page = new TagHarness();
		ConsoleEventsTableTag tag = page.attach(new ConsoleEventsTableTag());
		// Here the tag gets a single device id instead of a device list, and both controls are
		// switched on.
		tag.setDeviceId(device);
		tag.setShowLimitSelect(true);
		tag.setShowClearEventsLink(true);
		tag.doStartTag();
		// The tag output must call each function, and each console JSP's text, as returned by
		// DeviceEditServletTest.withScripts, must define it.
		for (String jsp : new String[] { "Console", "ConsoleHost", "ConsoleMain", "ConsoleRealTimeHost" })
			for (String call : new String[] { "clearEvents", "resetEventLimit" })
				assertTrue(jsp + " " + call, page.output().contains(call + "();") && DeviceEditServletTest.withScripts("/jsp/" + jsp + ".jsp").contains("function " + call + "("));
		// the device consoles, whose frame page clears the device's events, show both controls
		for (String jsp : new String[] { "ConsoleHost", "ConsoleRealTimeHost" })
			assertTrue(jsp, DeviceEditServletTest.withScripts("/jsp/" + jsp + ".jsp").contains("showLimitSelect=\"true\" showClearEventsLink=\"true\""));
	}
}
