/*
 * Seeds two groups, a viewer in group A, and four devices: active, inactive, one in group B, and a
 * retired one in group A. The tests drive DeviceListServlet with that user in session and call
 * DeviceMetaData queries directly. Viewer 345202 only ever sees group A's devices that are not
 * retired. User 1 sees devices of both groups, Windows included. tearDown deletes the rows by id,
 * links first, and setUp runs it before seeding.
 */
package com.melnoto.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.servlets.DeviceListServlet;
import com.melnoto.support.WebAppContext;

/**
 * A user sees the devices of its groups, a root administrator every device; retired devices are
 * in no list.
 */
public class DeviceMetaDataTest {

	/**
	 * Member of group A only.
	 */
	private static final int VIEWER = 345202;

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		// Removes rows left by an earlier run so the inserts do not clash.
		tearDown();
		jdbc.update("INSERT INTO groups (groupId, groupName) VALUES (345101, 'test grp A'), (345102, 'test grp B')");
		jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (345202, 'testviewer', 5)");
		jdbc.update("INSERT INTO usertogroups (userId, groupId) VALUES (345202, 345101)");
		// test-a2 is inactive, test-b1 is in group B only, and test-a0-retired is retired but
		// linked to group A.
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, HostOS, Active, Retire) VALUES (345011, 'test-a1', 'Linux', 1, 0),"
				+ " (345012, 'test-a2', 'test OS', 0, 0), (345013, 'test-b1', 'Windows', 1, 0), (345014, 'test-a0-retired', 'Linux', 1, 1)");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (345011, 345101), (345012, 345101), (345014, 345101), (345013, 345102)");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId IN (345101, 345102)");
		jdbc.update("DELETE FROM usertogroups WHERE userId = 345202");
		jdbc.update("DELETE FROM users WHERE userId = 345202");
		jdbc.update("DELETE FROM groups WHERE groupId IN (345101, 345102)");
		jdbc.update("DELETE FROM devices WHERE DeviceId BETWEEN 345011 AND 345014");
	}

	/**
	 * Runs a newly initialised servlet with the params given as name, value pairs and the user in
	 * session. It fails when the servlet includes another page, showing the request's "exception"
	 * attribute. It returns the request so the test can read the attributes the servlet set.
	 */
	private static MockHttpServletRequest deviceList(int userId, String... params) throws Exception {
		DeviceListServlet servlet = new DeviceListServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/DeviceListServlet");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(String.valueOf(request.getAttribute("exception")), response.getIncludedUrl());
		return request;
	}

	/**
	 * Turns a device list into host names, keeping its order.
	 */
	private static List<String> names(Object devices) {
		List<String> names = new ArrayList<String>();
		for (Object d : (List<?>) devices)
			names.add(((Device) d).getHostName());
		return names;
	}

	@Test
	public void theDeviceListShowsAUserTheDevicesOfItsGroups() throws Exception {
		MockHttpServletRequest request = deviceList(VIEWER);
		// The retired device is left out, but the inactive test-a2 stays. FilterList holds the OS
		// values of the devices shown.
		assertEquals(Arrays.asList("test-a1", "test-a2"), names(request.getAttribute("allDevices")));
		assertEquals(Arrays.asList("Linux", "test OS"), request.getAttribute("FilterList"));

		// The viewer has no Windows device, so the filter falls back to "None" and the whole list
		// is shown.
		request = deviceList(VIEWER, "selectedGrpBy", "os", "filter", "Windows");
		assertEquals("None", request.getAttribute("filter"));
		assertEquals(Arrays.asList("test-a1", "test-a2"), names(request.getAttribute("allDevices")));

		// User 1 does get the Windows filter: test-b1 is in and the Linux test-a1 is out.
		List<String> all = names(deviceList(1, "selectedGrpBy", "os", "filter", "Windows").getAttribute("allDevices"));
		assertTrue(all.contains("test-b1") && !all.contains("test-a1"));
	}

	@Test
	public void queriesHoldToTheUsersGroupsAndLeaveRetiredDevicesOut() {
		assertTrue(DeviceMetaData.isUserAuthorizedForDevice(VIEWER, 345011));
		assertFalse(DeviceMetaData.isUserAuthorizedForDevice(VIEWER, 345013));
		assertTrue(DeviceMetaData.isUserAuthorizedForDevice(1, 345013));
		// With true, the inactive test-a2 drops out.
		assertEquals(Arrays.asList("test-a1"), names(DeviceMetaData.getDevicesForUser(VIEWER, true)));
		// With false, the inactive device's "test OS" is still listed.
		assertEquals(Arrays.asList("Linux", "test OS"), DeviceMetaData.getOsListForUser(VIEWER, false));
		assertEquals(Arrays.asList("test-a1"), names(DeviceMetaData.getDevicesForUserAndOs(VIEWER, "Linux")));
		// Lists both of the viewer's non-retired devices.
		assertEquals(Arrays.asList("test-a1", "test-a2"), names(DeviceMetaData.loadDevices(5, VIEWER)));

		List<Group> groups = DeviceMetaData.getGroupsForUser(VIEWER);
		assertEquals(1, groups.size());
		assertEquals("test grp A", groups.get(0).getGroupName());
		// Group A has three device links, but the retired one is not counted.
		assertEquals(2, DeviceMetaData.getDevicesForGroup(345101).size());

		List<Device> members = DeviceMetaData.getDevices(Arrays.asList(new Group(345101, "A"), new Group(345102, "B")), false);
		assertEquals(Arrays.asList("test-a1", "test-a2", "test-b1"), names(members));
		// The assertion reads 345102, group B's id, from getRMAgentPort of test-b1.
		assertEquals(345102, members.get(2).getRMAgentPort());
		// With true, the inactive test-a2 drops out of the group members.
		assertEquals(Arrays.asList("test-a1", "test-b1"), names(DeviceMetaData.getDevices(Arrays.asList(new Group(345101, "A"), new Group(345102, "B")), true)));

		// With false, the retired device is not returned, while the one-argument getDevice still
		// finds it.
		assertNull(DeviceMetaData.getDevice(345014, false));
		assertEquals("test-a0-retired", DeviceMetaData.getDevice(345014).getHostName());
		// After the delete, test-a1 is gone from both the user's list and the group's list.
		DeviceMetaData.deleteDevice(345011);
		assertEquals(Arrays.asList("test-a2"), names(DeviceMetaData.getDevicesForUser(VIEWER)));
		assertEquals(Arrays.asList("test-a2"), names(DeviceMetaData.getDevicesForGroup(345101)));
	}
}
