/*
 * Creates a backup-client sub group through the sub groups controller and checks what it stores.
 * Setup adds a client device, a backup server whose client summary names that client, and a super
 * group. Cleanup removes groups whose names start with 'test-s', which covers both the super group
 * and the new sub group. The test GETs the form, POSTs a sub group with one client and user 1,
 * reads the rows back through JDBC and GroupMetaData, then POSTs the same name again to see it
 * refused.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.web.command.SubGroupsCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * A backup client sub group made under a group with a client and a user; a taken name is refused.
 */
public class SubGroupsControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void data() {
		// Cleanup runs first so a run that failed midway does not leave a second group named
		// test-super.
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990941, 'test-client', 'Backup Client'), (990942, 'test-buserver', 'NetBackup')");
		jdbc.update("INSERT INTO ent_bu_client_summary (DeviceId, Time, ClientDevId, clientName) VALUES (990942, 1, 990941, 'test-client')");
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test-super')");
	}

	@After
	public void clean() {
		// Children go first: user and device links before the groups they point to, and the client
		// summary before the devices.
		jdbc.update("DELETE FROM usertogroups WHERE groupId IN (SELECT groupId FROM groups WHERE groupName LIKE 'test-s%')");
		jdbc.update("DELETE FROM device_to_backupgroups WHERE DeviceId = 990941");
		jdbc.update("DELETE FROM groups WHERE groupName LIKE 'test-s%'");
		jdbc.update("DELETE FROM ent_bu_client_summary WHERE DeviceId = 990942");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (990941, 990942)");
	}

	/**
	 * method is the HTTP method; the rest are name/value pairs, so their count must be even.
	 */
	private static ModelAndView handle(String method, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/SubGroups.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return ((Controller) WebAppContext.web().getBean("/SubGroups.do")).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void makesASubGroupOfBackupClients() throws Exception {
		ModelAndView form = handle("GET");
		assertEquals("SubGroups", form.getViewName());
		SubGroupsCommand cmd = (SubGroupsCommand) form.getModel().get("subGroups");
		assertEquals("createSubGroup", cmd.getGroupState());
		// The client is offered because the client summary ties it to a backup server; one match
		// among the offered devices is enough.
		boolean offered = false;
		for (Object d : cmd.getAvailBackupClients())
			offered |= ((Device) d).getDeviceId().intValue() == 990941;
		assertTrue(offered);
		// The form carries 24 entries for the backup window hour choices.
		assertEquals(24, ((String[]) form.getModel().get("backupWindowHours")).length);

		// The super group's id is generated on insert, so it is read back and sent as a request
		// parameter.
		String superId = String.valueOf(jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test-super'"));
		ModelAndView saved = handle("POST", "groupState", "createSubGroup", "subGroup.groupName", "test-sub", "subGroup.superGroupId", superId,
				"subGroup.backupWindowStartTime", "2000", "subGroup.clientBackupFrequency", "86400000", "selectedBackupClientsList", "990941",
				"selectedUsersList", "1");
		// A successful save redirects to the group list instead of showing the form again.
		assertEquals("DeviceGroupList.do?actionName=showMainPage", ((RedirectView) saved.getView()).getUrl());
		// The new group must carry the backup-clients group type and point to the super group;
		// queryForInt fails when no row, or more than one, matches.
		int subId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test-sub' AND groupType = 'osRoleGroupTypeBackupClients' AND SuperGroupId = ?",
				Integer.valueOf(superId));
		assertEquals(subId, jdbc.queryForInt("SELECT GroupId FROM device_to_backupgroups WHERE DeviceId = 990941"));
		assertEquals(86400000L, jdbc.queryForLong("SELECT clientBackupFrequency FROM groups WHERE groupId = ?", subId));
		assertEquals("2000", jdbc.queryForObject("SELECT backupWindowStartTime FROM groups WHERE groupId = ?", String.class, subId));
		Group clientGroup = GroupMetaData.getClientGroupForClient(990941);
		assertEquals("test-sub", clientGroup.getGroupName());
		// Exactly one sub group under the super group shows the save made no extra groups.
		List<?> subGroups = GroupMetaData.getSubGroupsForGroup(Integer.parseInt(superId));
		assertEquals(1, subGroups.size());

		// The second post reuses the name 'test-sub'; the controller returns the form with a field
		// error on errorMsg instead of redirecting.
		ModelAndView refused = handle("POST", "groupState", "createSubGroup", "subGroup.groupName", "test-sub", "selectedBackupClientsList", "990941");
		assertEquals("SubGroups", refused.getViewName());
		assertNotNull(((BindingResult) refused.getModel().get(BindingResult.MODEL_KEY_PREFIX + "subGroups")).getFieldError("errorMsg"));
	}
}
