/*
 * Checks the tree menu model that the /TreeMenu.do controller builds for the frame. The fixture is
 * one group, one device linked to it through devicetogroups and one extra user, all inserted in
 * setUp. menu() runs the controller and returns treeMenuList, and find() searches one level of
 * items by text, so nested folders are reached by chaining calls. tearDown runs both before and
 * after each test, so leftovers from a failed run are removed before the inserts.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.TreeMenuItem;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The tree menu of the main frame, built from the user's flags, groups and their devices.
 */
public class TreeMenuControllerTest {

	private Controller controller;
	private JdbcTemplate jdbc;
	/**
	 * Generated ids read back after the inserts; the expected links are built from them.
	 */
	private int groupId;
	private int deviceId;

	@Before
	public void setUp() {
		controller = (Controller) WebAppContext.web().getBean("/TreeMenu.do");
		jdbc = WebAppContext.jdbc();
		// Clears rows an interrupted run left behind, because the id lookups below expect each
		// name to match one row.
		tearDown();
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test Frame Hosts')");
		groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test Frame Hosts'");
		// the agent port differs from the group id: membership comes from devicetogroups
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, SNMPPort, RMAgentport, Active, PollFlag, Retire, LastCollectTime)"
				+ " VALUES ('test-frame-host', '127.0.0.1', 'Linux', 161, 1, 1, 0, 0, 0)");
		deviceId = jdbc.queryForInt("SELECT deviceId FROM devices WHERE DeviceHostName = 'test-frame-host'");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (?, ?)", deviceId, groupId);
		// This user belongs to no group yet; groupAdminSeesOnlyItsOwnGroups adds the membership
		// itself.
		jdbc.update("INSERT INTO users (loginName, userName, isAdmin, host) VALUES ('testframeuser', 'Group Admin', 3, 1)");
	}

	@After
	public void tearDown() {
		// Link rows are deleted before the devices and groups they refer to by id.
		jdbc.update("DELETE FROM devicetogroups WHERE DeviceId IN (SELECT deviceId FROM devices WHERE DeviceHostName = 'test-frame-host')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-frame-host'");
		jdbc.update("DELETE FROM usertogroups WHERE groupId IN (SELECT groupId FROM groups WHERE groupName = 'test Frame Hosts')");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test Frame Hosts'");
		jdbc.update("DELETE FROM users WHERE loginName = 'testframeuser'");
	}

	private MockHttpServletRequest request(int userId) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/TreeMenu.do");
		// With context path /app, links built from it, such as Health Overview, start with /app
		// while the console links stay relative.
		request.setContextPath("/app");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
		return request;
	}

	@SuppressWarnings("unchecked")
	private List<TreeMenuItem> menu(MockHttpServletRequest request) throws Exception {
		ModelAndView mav = controller.handleRequest(request, new MockHttpServletResponse());
		assertEquals("TreeMenuCode", mav.getViewName());
		return (List<TreeMenuItem>) mav.getModel().get("treeMenuList");
	}

	/**
	 * Returns the first item whose text equals the given one, or null. A null passed on to
	 * getItems() fails with NullPointerException rather than an assertion.
	 */
	private static TreeMenuItem find(List<?> items, String text) {
		for (Object o : items) {
			if (((TreeMenuItem) o).getText().equals(text)) {
				return (TreeMenuItem) o;
			}
		}
		return null;
	}

	@Test
	public void adminSeesTheHostGroupWithItsDevice() throws Exception {
		MockHttpServletRequest request = request(1);
		List<TreeMenuItem> menu = menu(request);

		// The group sits one level down, inside the Servers and NAS folder, and its name is
		// URL-encoded in the link, each space becoming +.
		TreeMenuItem group = find(find(menu, "Servers and NAS").getItems(), "test Frame Hosts");
		assertEquals("ConsoleServlet?GroupId=" + groupId + "&groupName=test+Frame+Hosts&osRole=osRoleGeneralHost", group.getLink());
		String console = "ConsoleHostFrameServlet?DeviceId=" + deviceId + "&GroupId=" + groupId + "&osRole=osRoleGeneralHost";
		assertEquals(console, find(group.getItems(), "test-frame-host").getLink());
		// The controller also stores each device's console link in the session, keyed by host
		// name, which is why this test keeps the request.
		assertEquals(console, ((Map<?, ?>) request.getSession().getAttribute("linksToDeviceConsoles")).get("test-frame-host"));

		assertNotNull(find(find(menu, "Monitors").getItems(), "Event Monitor"));
		assertEquals("/app/HealthStatusOverview.do?actionName=showHealthStatusOverview&UserId=1", find(menu, "Health Overview").getLink());
		// the licence stand-in refuses: no backup or virtualization folders; root admins get the Settings folder
		assertNull(find(menu, "Backup"));
		assertNull(find(menu, "Virtualization"));
		assertEquals("Settings.do", find(menu, "Administration").getLink());
	}

	@Test
	public void groupAdminSeesOnlyItsOwnGroups() throws Exception {
		// The id is read back because the insert generated it.
		int userId = jdbc.queryForInt("SELECT userId FROM users WHERE loginName = 'testframeuser'");
		List<TreeMenuItem> menu = menu(request(userId));
		assertNull(find(menu, "Servers and NAS"));
		assertNull(find(menu, "Health Overview"));
		// Without groups this user still gets one Monitors item and three Administration items,
		// but no host folder and no Health Overview.
		assertEquals(1, find(menu, "Monitors").getItems().size());
		assertEquals(3, find(menu, "Administration").getItems().size());

		// Adding the membership and asking again shows the menu is rebuilt from the database on
		// each request; tearDown removes this row through the group.
		jdbc.update("INSERT INTO usertogroups (userId, groupId) VALUES (?, ?)", userId, groupId);
		TreeMenuItem hosts = find(menu(request(userId)), "Servers and NAS");
		assertEquals("test Frame Hosts", ((TreeMenuItem) hosts.getItems().get(0)).getText());
		assertFalse(((TreeMenuItem) hosts.getItems().get(0)).getItems().isEmpty());
	}
}
