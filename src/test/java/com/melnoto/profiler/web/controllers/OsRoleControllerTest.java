/*
 * Drives the /OsRole.do controller bean through mock requests. It opens the edit page, adds roles
 * to an OS by their display names, reads back the roles of that OS and the OS of a role as JSON,
 * then lists the roles and exports them. Every action after the first is sent through the shared
 * helper ClusterAssignmentControllerTest.call. After the test, the 'test-os' rows are deleted and
 * the role manager is initialized again.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.OsRolesManager;
import com.melnoto.support.WebAppContext;

/**
 * The roles of an OS edited by role name, read back per OS and per role, and exported as SQL.
 */
public class OsRoleControllerTest {

	@After
	public void clean() {
		// Removes only the rows this test adds, keyed by the OS name 'test-os'.
		WebAppContext.jdbc().update("DELETE FROM sys_os_to_roles WHERE os = 'test-os'");
		// Runs after the delete, so the role manager is initialized from a table that no longer
		// holds the test OS.
		OsRolesManager.initializeRoles();
	}

	@Test
	public void editsTheRolesOfAnOs() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/OsRole.do");
		request.addParameter("actionName", "editOsRoles");
		ModelAndView page = ((Controller) WebAppContext.web().getBean("/OsRole.do")).handleRequest(request, new MockHttpServletResponse());
		assertEquals("EditOsRoles", page.getViewName());
		assertEquals("profiler", page.getModel().get("dbName"));
		assertEquals(1, WebAppContext.jdbc().queryForInt("SELECT COUNT(*) FROM sys_os_roles WHERE roleName = 'osRoleMiscIsReassignable'"));

		// Roles are posted by display name, and "no such role" matches none. The next assertion
		// still finds the real role added, so an unknown name does not block the others.
		ClusterAssignmentControllerTest.call("/OsRole.do", "addRolesToOs", "selectedOs", "test-os", "selectedRole0", "Can Have Local Shares",
				"selectedRole1", "no such role");
		// The display name "Can Have Local Shares" is stored as the role name
		// osRoleCanHaveLocalShares.
		assertTrue(OsRoleMetaData.isOsInRole("test-os", "osRoleCanHaveLocalShares"));
		JSONObject roles = JSONObject.fromObject(ClusterAssignmentControllerTest.call("/OsRole.do", "getRolesForOs", "selectedOs", "test-os").getContentAsString());
		// Entry 1 of the roles array holds the selected roles. Because test-os had no roles
		// before, it lists only the one role added.
		assertEquals("[{\"roleName\":\"Can Have Local Shares\"}]", roles.getJSONArray("roles").getJSONObject(1).getJSONArray("selected").toString());
		JSONObject os = JSONObject.fromObject(ClusterAssignmentControllerTest.call("/OsRole.do", "getOsForRole", "selectedRole", "Can Have Local Shares")
				.getContentAsString());
		String selected = os.getJSONArray("os").getJSONObject(1).getJSONArray("selected").toString();
		// The OS list for the role holds the new test OS next to an existing OS whose name
		// contains Windows.
		assertTrue(selected.contains("test-os") && selected.contains("Windows"));
		assertTrue(ClusterAssignmentControllerTest.call("/OsRole.do", "getRoleList").getContentAsString().contains("{\"role\":\"Group Type Sub Groups\"}"));
		// The export shows the test OS as a quoted SQL string literal.
		assertTrue(ClusterAssignmentControllerTest.call("/OsRole.do", "exportOsRoles").getContentAsString().contains("'test-os'"));
	}
}
