/*
 * Registers a site, a contact, a department and devices through XiotechMonitorServlet against a
 * heartbeat server started on HEARTBEAT_PORT, and checks both the stored rows and the requests
 * that server received. The assertions show the server handing out ids from 7001, one per
 * registration: site 7001, contact 7002, department 7003, device 7004. Tests run in name order
 * because test b stops the shared server. clean runs both before and after the class; it removes
 * every site row but only contacts, departments and devices whose names start with "test-".
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.xiotechMonitor.XiotechMonitorItem;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

import standins.XiotechHeartbeatStandIn;

/**
 * The Xiotech monitor pages register the site, contacts, departments and devices with the
 * heartbeat server (a stand-in on 127.0.0.1 here) and store them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XiotechMonitorServletTest {

	private static final JdbcTemplate jdbc = WebAppContext.jdbc();

	/**
	 * Shared by both tests. Test b makes it refuse requests and then stops it, so test a has to
	 * run first.
	 */
	private static XiotechHeartbeatStandIn heartbeat;

	@BeforeClass
	public static void startHeartbeatServer() throws IOException {
		// Clears rows left by an earlier run. heartbeat is still null at this point, so nothing is
		// stopped.
		clean();
		// The second argument is the first id the server returns. The contact then gets 7002, the
		// department 7003 and the device 7004, as the queries below expect.
		heartbeat = new XiotechHeartbeatStandIn(XiotechMonitorItem.HEARTBEAT_PORT, 7001);
	}

	@AfterClass
	public static void clean() {
		if (heartbeat != null)
			heartbeat.stop();
		jdbc.update("DELETE FROM xiotech_monitor_site");
		jdbc.update("DELETE FROM xiotech_monitor_contacts WHERE Name LIKE 'test-%'");
		jdbc.update("DELETE FROM xiotech_monitor_departments WHERE Name LIKE 'test-%'");
		jdbc.update("DELETE FROM xiotech_monitor_devices WHERE Name LIKE 'test-%'");
	}

	/**
	 * Unlike the Windows log test, each call gets a new session from getSession() with user 1 set.
	 * The forward target is stored in the "forwardedTo" attribute instead of being asserted, so a
	 * caller can check it or ignore it.
	 */
	private static MockHttpServletRequest call(String... params) throws Exception {
		XiotechMonitorServlet servlet = new XiotechMonitorServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/XiotechMonitorServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		request.setAttribute("forwardedTo", response.getForwardedUrl());
		return request;
	}

	/**
	 * Returns the first recorded request path that starts with the prefix, or null. A later
	 * request with the same prefix is never returned.
	 */
	private static String received(String prefix) {
		for (String r : heartbeat.received)
			if (r.startsWith(prefix))
				return r;
		return null;
	}

	@Test
	public void a_registersTheSiteContactsDepartmentsAndDevices() throws Exception {
		// With no site stored yet, listDevices forwards to the site page.
		assertEquals("/XiotechMonitorServlet?state=site", call("state", "listDevices").getAttribute("forwardedTo"));

		// Saving the site stores XiotechId 7001, the id returned for the first registration, and
		// the server receives a config request carrying the type, that id and the name.
		assertEquals("/jsp/XiotechMonitorSite.jsp", call("state", "saveSite", "name", "test-site", "ipOne", "127.0.0.1", "ipTwo", "", "ipThree", "", "contact", "-1").getAttribute("forwardedTo"));
		assertEquals(7001L, jdbc.queryForLong("SELECT XiotechId FROM xiotech_monitor_site WHERE Name = 'test-site'"));
		assertTrue(heartbeat.received.toString(), received("/heartbeat/config?type=site&id=7001&name=test-site") != null);

		// contactId 0 and xiotechId 0 mark a new contact. It is found below by its name and its
		// returned id 7002.
		assertEquals("/XiotechMonitorServlet?state=listContacts", call("state", "saveContact", "contactId", "0", "xiotechId", "0", "name", "test-ops",
				"page", "555", "phone", "556", "email", "ops@example.org", "note", "").getAttribute("forwardedTo"));
		int contactId = jdbc.queryForInt("SELECT ContactId FROM xiotech_monitor_contacts WHERE Name = 'test-ops' AND XiotechId = 7002");

		// The form names the contact by its local ContactId, but the config request sent to the
		// server carries contact=7002, the contact's heartbeat id.
		assertEquals("/XiotechMonitorServlet?state=listDepartments", call("state", "saveDepartment", "departmentId", "0", "xiotechId", "0", "name", "test-storage",
				"contact", String.valueOf(contactId), "mode", "1").getAttribute("forwardedTo"));
		int departmentId = jdbc.queryForInt("SELECT DepartmentId FROM xiotech_monitor_departments WHERE Name = 'test-storage' AND XiotechId = 7003");
		assertTrue(received("/heartbeat/config?type=department&id=7003&name=test-storage&mode=1&contact=7002") != null);

		assertEquals("/XiotechMonitorServlet?state=listDevices", call("state", "saveDevice", "DeviceId", "0", "xiotechId", "0", "availableHosts", "0", "ipAddress", "127.12.3.1",
				"type", "Magnitude 3D 3000", "name", "test-mag", "department", String.valueOf(departmentId), "contact", String.valueOf(contactId), "mode", "1").getAttribute("forwardedTo"));
		int deviceId = jdbc.queryForInt("SELECT DeviceId FROM xiotech_monitor_devices WHERE Name = 'test-mag' AND XiotechId = 7004");
		// The prefix match finds the device request, and contains checks that it also carries the
		// department and contact heartbeat ids, 7003 and 7002.
		assertTrue(received("/heartbeat/config?type=device&id=7004&name=test-mag&ip=127.12.3.1") .contains("department=7003&contact=7002"));

		// Re-saving with the stored DeviceId and xiotechId 7004 and a new mode sends a
		// /heartbeat/mode request with that id and mode 2, and the stored Mode becomes 2.
		call("state", "saveDevice", "DeviceId", String.valueOf(deviceId), "xiotechId", "7004", "availableHosts", "0", "ipAddress", "127.12.3.1",
				"type", "Magnitude 3D 3000", "name", "test-mag", "department", String.valueOf(departmentId), "contact", String.valueOf(contactId), "mode", "2");
		assertEquals("/heartbeat/mode?id=7004&mode=2", received("/heartbeat/mode"));
		assertEquals(2, jdbc.queryForInt("SELECT Mode FROM xiotech_monitor_devices WHERE DeviceId = ?", deviceId));

		MockHttpServletRequest list = call("state", "listDevices", "departmentId", String.valueOf(departmentId));
		assertEquals("/jsp/XiotechMonitorDeviceList.jsp", list.getAttribute("forwardedTo"));
		assertEquals(1, ((List) list.getAttribute("devices")).size());
		// Filtering by department gives the one device, and the page also gets four mode
		// intervals.
		assertEquals(4, ((List) list.getAttribute("modeIntervals")).size());
	}

	@Test
	public void b_keepsRegisteredItemsUnsavedWhileTheHeartbeatServerFails() throws Exception {
		// The site and a contact are saved while the server still accepts requests, so the contact
		// gets a heartbeat id, which is read back below.
		call("state", "saveSite", "name", "test-site", "ipOne", "127.0.0.1", "ipTwo", "", "ipThree", "", "contact", "-1");
		call("state", "saveContact", "contactId", "0", "xiotechId", "0", "name", "test-night", "page", "", "phone", "", "email", "", "note", "");
		int contactId = jdbc.queryForInt("SELECT ContactId FROM xiotech_monitor_contacts WHERE Name = 'test-night'");
		long xiotechId = jdbc.queryForLong("SELECT XiotechId FROM xiotech_monitor_contacts WHERE ContactId = ?", contactId);

		// While refuse is set, the save returns to editContact with an errorMsg containing
		// "refused".
		heartbeat.refuse = true;
		MockHttpServletRequest refused = call("state", "saveContact", "contactId", String.valueOf(contactId), "xiotechId", String.valueOf(xiotechId), "name", "test-night-renamed",
				"page", "", "phone", "", "email", "", "note", "");
		assertEquals("/XiotechMonitorServlet?state=editContact", refused.getAttribute("forwardedTo"));
		assertTrue((String) refused.getAttribute("errorMsg"), ((String) refused.getAttribute("errorMsg")).contains("refused"));
		heartbeat.refuse = false;

		// With the server stopped, the save fails with an errorMsg starting "Contact could not be
		// saved: ", and the stored name stays "test-night".
		heartbeat.stop();
		MockHttpServletRequest down = call("state", "saveContact", "contactId", String.valueOf(contactId), "xiotechId", String.valueOf(xiotechId), "name", "test-night-renamed",
				"page", "", "phone", "", "email", "", "note", "");
		assertEquals("/XiotechMonitorServlet?state=editContact", down.getAttribute("forwardedTo"));
		assertTrue((String) down.getAttribute("errorMsg"), ((String) down.getAttribute("errorMsg")).startsWith("Contact could not be saved: "));
		assertEquals("test-night", jdbc.queryForObject("SELECT Name FROM xiotech_monitor_contacts WHERE ContactId = ?", String.class, contactId));

		// A new device saved while the server is down is still stored, with XiotechId 0, and the
		// request forwards to the device list.
		assertEquals("/XiotechMonitorServlet?state=listDevices", call("state", "saveDevice", "DeviceId", "0", "xiotechId", "0", "availableHosts", "0", "ipAddress", "127.12.3.2",
				"type", "Emprise 5000", "name", "test-offline", "department", "-1", "contact", "-1", "mode", "0").getAttribute("forwardedTo"));
		assertEquals(0L, jdbc.queryForLong("SELECT XiotechId FROM xiotech_monitor_devices WHERE Name = 'test-offline'"));

		// An unknown state forwards to /jsp/User.jsp.
		assertEquals("/jsp/User.jsp", call("state", "unknown").getAttribute("forwardedTo"));
	}
}
