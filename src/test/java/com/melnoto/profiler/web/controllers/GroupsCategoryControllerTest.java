/*
 * Drives /GroupsCategory.do through four cases: a users group created from the form, a name
 * already taken, a host group edited and then reopened as a port group, and a group of two hosts.
 * For that last group the host count is read back after a create and an edit, and its
 * relationships are checked after a delete through /DeviceGroupList.do. Each test cleans up its
 * own rows in a finally block, keyed by the group name or by fixed device ids. The request helper
 * sets the session user and the users group type, which the other tests replace with setParameter
 * or by building their own requests.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.domain.VCMetaData;
import com.melnoto.profiler.web.command.GroupsCategoryCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.support.WebAppContext;

/**
 * A group's category page: the users category lists the users, and saving creates the group with
 * the selected users; an ESX group's hosts reach the VMware consoles until the group is deleted.
 */
public class GroupsCategoryControllerTest {

	/**
	 * GET returns the form and POST saves it; the GroupType parameter decides which lists the form
	 * carries.
	 */
	private static MockHttpServletRequest request(String method) {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/GroupsCategory.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("GroupType", "osRoleGroupTypeUsers");
		return request;
	}

	@Test
	public void createsAGroupWithItsUsers() throws Exception {
		Controller controller = (Controller) WebAppContext.web().getBean("/GroupsCategory.do");
		JdbcTemplate jdbc = WebAppContext.jdbc();
		// Memberships are deleted before the group because they are found through it by name.
		jdbc.update("DELETE FROM usertogroups WHERE groupId IN (SELECT groupId FROM groups WHERE groupName = 'test-category')");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test-category'");
		try {
			ModelAndView form = controller.handleRequest(request("GET"), new MockHttpServletResponse());
			assertEquals("GroupsCategory", form.getViewName());
			GroupsCategoryCommand cmd = (GroupsCategoryCommand) form.getModel().get("groupsCategory");
			assertEquals("osRoleGroupTypeUsers", cmd.getGroupType());
			assertTrue(cmd.getAllUsers().size() > 0);
			// The form carries one backup frequency value for each entry of
			// ServerConstants.BACKUP_FREQUENCY.
			assertEquals(ServerConstants.BACKUP_FREQUENCY.length, ((long[]) form.getModel().get("backupFrquencyValues")).length);

			MockHttpServletRequest post = request("POST");
			post.addParameter("currGroup.groupName", "test-category");
			post.addParameter("currGroup.description", "made by the test");
			// User 1 is the same user that is set in the session.
			post.addParameter("selectedUsersList", "1");
			ModelAndView saved = controller.handleRequest(post, new MockHttpServletResponse());
			int groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test-category'");
			// After saving, the browser is sent to the device group list's edit page for the new
			// group id.
			assertEquals("DeviceGroupList.do?actionName=editGroup&GroupId=" + groupId, ((RedirectView) saved.getView()).getUrl());
			List<Integer> users = jdbc.queryForList("SELECT userId FROM usertogroups WHERE groupId = ?", Integer.class, groupId);
			assertEquals(1, users.size());
			assertEquals(1, users.get(0).intValue());
		} finally {
			jdbc.update("DELETE FROM usertogroups WHERE groupId IN (SELECT groupId FROM groups WHERE groupName = 'test-category')");
			jdbc.update("DELETE FROM groups WHERE groupName = 'test-category'");
		}
	}

	@Test
	public void showsTheFormWithTheErrorForAGroupNameInUse() throws Exception {
		JdbcTemplate jdbc = WebAppContext.jdbc();
		// The taken name is inserted before posting, so the POST must fail validation.
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test-taken')");
		try {
			MockHttpServletRequest post = request("POST");
			post.addParameter("currGroup.groupName", "test-taken");
			ModelAndView form = ((Controller) WebAppContext.web().getBean("/GroupsCategory.do")).handleRequest(post, new MockHttpServletResponse());
			assertEquals("GroupsCategory", form.getViewName());
			BindingResult errors = (BindingResult) form.getModel().get(BindingResult.MODEL_KEY_PREFIX + "groupsCategory");
			// A global error rather than a field error; the count of one shows that no second row
			// was written.
			assertEquals("Group test-taken already exists", errors.getGlobalError().getDefaultMessage());
			assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM groups WHERE groupName = 'test-taken'"));
		} finally {
			jdbc.update("DELETE FROM groups WHERE groupName = 'test-taken'");
		}
	}

	@Test
	public void putsHostsInAGroupAndSendsPortsToThePortPage() throws Exception {
		Controller controller = (Controller) WebAppContext.web().getBean("/GroupsCategory.do");
		JdbcTemplate jdbc = WebAppContext.jdbc();
		jdbc.update("DELETE FROM devicetogroups WHERE DeviceId = 990903");
		jdbc.update("DELETE FROM devices WHERE deviceId = 990903");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test-hosts'");
		// A fixed id lets the membership check and the cleanup find the device without a lookup.
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990903, 'test-host', 'Linux')");
		try {
			MockHttpServletRequest post = new MockHttpServletRequest("POST", "/GroupsCategory.do");
			post.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
			post.addParameter("GroupType", "osRoleGroupTypeHostGroups");
			post.addParameter("currGroup.groupName", "test-hosts");
			post.addParameter("selectedDeviceList", "990903");
			controller.handleRequest(post, new MockHttpServletResponse());
			int groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test-hosts'");
			assertEquals(groupId, jdbc.queryForInt("SELECT GroupId FROM devicetogroups WHERE DeviceId = 990903"));

			MockHttpServletRequest edit = new MockHttpServletRequest("GET", "/GroupsCategory.do");
			edit.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
			edit.addParameter("GroupType", "osRoleGroupTypeHostGroups");
			edit.addParameter("GroupId", String.valueOf(groupId));
			GroupsCategoryCommand cmd = (GroupsCategoryCommand) controller.handleRequest(edit, new MockHttpServletResponse()).getModel().get("groupsCategory");
			// On reopening, the device is in the selected list and absent from the list of all
			// devices, so no host appears on both sides.
			assertEquals("test-host", ((com.melnoto.profiler.domain.Device) cmd.getSelectedDevice().get(0)).getDeviceHostName());
			for (Object d : cmd.getAllDevices())
				assertTrue(((com.melnoto.profiler.domain.Device) d).getDeviceId().intValue() != 990903);

			// The same GET with the ports group type returns a model whose groupsCategory entry is
			// itself a ModelAndView naming the port allocation page for this group.
			edit.setParameter("GroupType", "osRoleGroupTypeSanSwithPorts");
			Object ports = controller.handleRequest(edit, new MockHttpServletResponse()).getModel().get("groupsCategory");
			assertEquals("PortAllocation.do?GroupId=" + groupId, ((ModelAndView) ports).getViewName());
		} finally {
			jdbc.update("DELETE FROM devicetogroups WHERE DeviceId = 990903");
			jdbc.update("DELETE FROM devices WHERE deviceId = 990903");
			jdbc.update("DELETE FROM groups WHERE groupName = 'test-hosts'");
		}
	}

	@Test
	public void anEsxGroupHoldsItsHostsForTheVMwareConsoles() throws Exception {
		Controller controller = (Controller) WebAppContext.web().getBean("/GroupsCategory.do");
		JdbcTemplate jdbc = WebAppContext.jdbc();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (992601, 'test-esx1', 'VMware ESX'), (992602, 'test-esx2', 'VMware ESX')");
		// Starts at 0 so that the finally block can run even if the group was never created.
		int groupId = 0;
		try {
			MockHttpServletRequest post = request("POST");
			post.setParameter("GroupType", "osRoleGeneralVmwareESXGroups");
			post.addParameter("currGroup.groupName", "test-esx-group");
			post.addParameter("selectedDeviceList", new String[] { "992601", "992602" });
			controller.handleRequest(post, new MockHttpServletResponse());
			groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test-esx-group'");
			// Two selected devices give a host count of 2 in the group's asset info.
			assertEquals(2, VCMetaData.getAssetInfo(groupId, "ESX Group").get("hostCount"));

			// Adding GroupId turns the same request into an edit, and the selection shrinks to one
			// device, so the count drops to 1.
			post.addParameter("GroupId", String.valueOf(groupId));
			post.setParameter("selectedDeviceList", "992602");
			controller.handleRequest(post, new MockHttpServletResponse());
			assertEquals(1, VCMetaData.getAssetInfo(groupId, "ESX Group").get("hostCount"));

			MockHttpServletRequest delete = new MockHttpServletRequest("POST", "/DeviceGroupList.do");
			delete.addParameter("actionName", "deleteGroup");
			delete.addParameter("GroupId", String.valueOf(groupId));
			delete.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
			((Controller) WebAppContext.web().getBean("/DeviceGroupList.do")).handleRequest(delete, new MockHttpServletResponse());
			// Deleting the group through the device group list must also remove its type 21
			// relationship rows.
			assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM vmware_relationships WHERE fromId = ? AND type = 21", groupId));
		} finally {
			// Relationship rows go first, then memberships, devices and the group itself.
			jdbc.update("DELETE FROM vmware_relationships WHERE fromId = ? AND type = 21", groupId);
			jdbc.update("DELETE FROM devicetogroups WHERE DeviceId IN (992601, 992602)");
			jdbc.update("DELETE FROM devices WHERE deviceId IN (992601, 992602)");
			jdbc.update("DELETE FROM groups WHERE groupName = 'test-esx-group'");
		}
	}
}
