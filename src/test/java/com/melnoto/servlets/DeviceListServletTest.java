/*
 * Runs DeviceListServlet with mock GET requests over two devices inserted before each test. It
 * checks the device list, the filter choices and the agent types put on the request, and how
 * changeActive and deleteDevice change the devices table. setUp calls tearDown first so rows left
 * by an interrupted run don't duplicate the inserts. get asserts that each request forwards to
 * DeviceList.jsp and includes no error page.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.AgentType;
import com.melnoto.domain.Device;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The resource list: filtered by operating system, the filter choices, activating and deleting.
 */
public class DeviceListServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Id of test-list-aix, the device the activate and delete steps act on.
	 */
	private int deviceId;

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-list-aix', '127.0.0.21', 'test AIX', 1, 0)");
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-list-other', '127.0.0.22', 'test Other', 1, 0)");
		deviceId = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-list-aix'");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-list%'");
	}

	private MockHttpServletRequest get(String... params) throws Exception {
		DeviceListServlet servlet = new DeviceListServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/DeviceListServlet");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(String.valueOf(request.getAttribute("exception")), response.getIncludedUrl());
		assertEquals("/jsp/DeviceList.jsp", response.getForwardedUrl());
		return request;
	}

	/**
	 * Reduces a raw list of Device objects to host names so whole lists compare as strings.
	 */
	private static List<String> names(Object devices) {
		List<String> names = new ArrayList<String>();
		for (Object d : (List) devices)
			names.add(((Device) d).getHostName());
		return names;
	}

	@Test
	public void listsTheResourcesByOperatingSystem() throws Exception {
		MockHttpServletRequest request = get("selectedGrpBy", "os", "filter", "test AIX");
		assertEquals("test AIX", request.getAttribute("filter"));
		assertEquals("[test-list-aix]", names(request.getAttribute("allDevices")).toString());
		List filters = (List) request.getAttribute("FilterList");
		assertTrue(filters.contains("test AIX") && filters.contains("test Other"));
		// Equal first and last indexes mean "test AIX" appears only once among the filter choices.
		assertEquals(filters.indexOf("test AIX"), filters.lastIndexOf("test AIX"));
		List<String> agentTypes = new ArrayList<String>();
		for (Object a : (List) request.getAttribute("licensedAgents"))
			agentTypes.add(((AgentType) a).getAgentName());
		assertTrue(agentTypes.contains("SNMP") && agentTypes.contains("Windows"));

		// An OS no device has makes the servlet report the filter as "None". The list then still
		// includes test-list-other.
		request = get("selectedGrpBy", "os", "filter", "test none such");
		assertEquals("None", request.getAttribute("filter"));
		assertTrue(names(request.getAttribute("allDevices")).contains("test-list-other"));
	}

	@Test
	public void deactivatesAndDeletesAResource() throws Exception {
		get("deviceState", "changeActive", "DeviceId", String.valueOf(deviceId));
		// The device was inserted with Active 1, so 0 shows that changeActive switched it.
		assertEquals(0, jdbc.queryForInt("SELECT Active FROM devices WHERE DeviceId = ?", deviceId));
		MockHttpServletRequest request = get("deviceState", "deleteDevice", "DeviceId", String.valueOf(deviceId));
		// deleteDevice keeps the row and sets Retire to 1. The retired device leaves the list, and
		// its OS leaves the filter choices because no other test device has it.
		assertEquals(1, jdbc.queryForInt("SELECT Retire FROM devices WHERE DeviceId = ?", deviceId));
		assertFalse(names(request.getAttribute("allDevices")).contains("test-list-aix"));
		assertFalse(((List) request.getAttribute("FilterList")).contains("test AIX"));
	}
}
