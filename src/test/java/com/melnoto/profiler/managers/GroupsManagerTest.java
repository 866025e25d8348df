/*
 * Seeds two top groups, three backup client sub groups and one member, then renders the group list
 * and sub group pages for the member and for user 1 and compares group names. Showing the list
 * page also rewrites device_to_backupgroups, which the test checks straight after the first call.
 * setUp runs tearDown first to clear rows with the fixed ids.
 */
package com.melnoto.profiler.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.profiler.domain.Groups;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The group list shows a user its groups with their backup client sub groups and the sub groups it
 * belongs to, a root administrator all of them; stale client assignments are dropped; a sub group
 * can be put under the user's own groups only.
 */
public class GroupsManagerTest {

	private static final int MEMBER = 345207;

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		// subA sits under A; subB and subMine sit under B.
		jdbc.update("INSERT INTO groups (groupId, groupName, groupType, SuperGroupId) VALUES (345131, 'test gr A', NULL, NULL), (345132, 'test gr B', NULL, NULL),"
				+ " (345133, 'test gr subA', 'osRoleGroupTypeBackupClients', 345131), (345134, 'test gr subB', 'osRoleGroupTypeBackupClients', 345132),"
				+ " (345135, 'test gr subMine', 'osRoleGroupTypeBackupClients', 345132)");
		jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (345207, 'testgrmember', 5)");
		// The member belongs to A and to subMine but not to B.
		jdbc.update("INSERT INTO usertogroups (userId, groupId) VALUES (345207, 345131), (345207, 345135)");
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, HostOS, Retire) VALUES (345041, 'test-gr-gone', 'Backup Client', 1), (345042, 'test-gr-client', 'Backup Client', 0)");
		// Three assignments: the retired device 345041 to subA, the live 345042 to subA, and
		// 345042 to 345139, a group setUp never creates.
		jdbc.update("INSERT INTO device_to_backupgroups (DeviceId, GroupId) VALUES (345041, 345133), (345042, 345133), (345042, 345139)");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM device_to_backupgroups WHERE DeviceId IN (345041, 345042)");
		jdbc.update("DELETE FROM usertogroups WHERE userId = 345207");
		jdbc.update("DELETE FROM users WHERE userId = 345207");
		jdbc.update("DELETE FROM groups WHERE groupId BETWEEN 345131 AND 345135");
		jdbc.update("DELETE FROM devices WHERE DeviceId IN (345041, 345042)");
	}

	/**
	 * params are name-value pairs; the user is set through the session, and the result is the
	 * model of the controller's ModelAndView.
	 */
	private static Map<?, ?> page(String bean, int userId, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", bean);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
		return ((Controller) WebAppContext.web().getBean(bean)).handleRequest(request, new MockHttpServletResponse()).getModel();
	}

	/**
	 * Filters to the "test gr" prefix so other groups in the database cannot change the expected
	 * lists; order is kept as the model gives it.
	 */
	private static List<String> names(Object groups) {
		List<String> names = new ArrayList<String>();
		for (Object g : (List<?>) groups)
			if (((Groups) g).getGroupName().startsWith("test gr"))
				names.add(((Groups) g).getGroupName());
		return names;
	}

	@Test
	public void listsTheGroupsAndSubGroupsOfAUser() throws Exception {
		Map<?, ?> model = page("/DeviceGroupList.do", MEMBER, "actionName", "showMainPage");
		// B and subB are hidden from the member; subMine shows through membership although its
		// parent is B.
		assertEquals(Arrays.asList("test gr A"), names(model.get("allDeviceGroups")));
		assertEquals(Arrays.asList("test gr subA", "test gr subMine"), names(model.get("subGroups")));
		// Only the live device's assignment to an existing group survives; the retired device's
		// row and the row for 345139 are gone.
		assertEquals(Arrays.asList(345042 + "-" + 345133),
				jdbc.queryForList("SELECT CONCAT(DeviceId, '-', GroupId) FROM device_to_backupgroups WHERE DeviceId IN (345041, 345042)", String.class));

		model = page("/DeviceGroupList.do", 1, "actionName", "showMainPage");
		assertEquals(Arrays.asList("test gr A", "test gr B"), names(model.get("allDeviceGroups")));
		assertEquals(Arrays.asList("test gr subA", "test gr subB", "test gr subMine"), names(model.get("subGroups")));

		assertEquals(Arrays.asList("test gr A"), names(page("/SubGroups.do", MEMBER).get("availSuperGroups")));
		// containsAll is used because user 1's list may hold other groups with the prefix as well.
		assertTrue(names(page("/SubGroups.do", 1).get("availSuperGroups")).containsAll(Arrays.asList("test gr A", "test gr B")));
	}
}
