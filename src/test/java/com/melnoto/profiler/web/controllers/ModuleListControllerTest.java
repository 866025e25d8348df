/*
 * Works through /ModuleList.do and /Module.do using module 980804, an agent host in group 'test
 * Modules', and a pending push of type 100 for the module. clean runs before and after each test
 * and deletes the push, the module, the device-to-group links, the group and then the device. call
 * posts to the named bean as the given user and keeps the response in a field, so actions that
 * answer with JSON can be read afterwards. listed asks the main page for all modules and reports
 * whether 980804 is among them.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.domain.module.Module;
import com.melnoto.security.User;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The module list: the modules, the group filter and agents of the push page, deleting a module
 * with its pending pushes; adding and deleting a module are for administrators.
 */
public class ModuleListControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Replaced on every call, so it holds only the latest response.
	 */
	private MockHttpServletResponse response;

	@Before
	@After
	public void clean() {
		jdbc.update("DELETE FROM sp_agent_push WHERE id = 980804 AND type = 100");
		jdbc.update("DELETE FROM sys_modules WHERE moduleId = 980804");
		// Links are found through the group name because the group id is generated by the
		// database.
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId IN (SELECT groupId FROM groups WHERE groupName = 'test Modules')");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test Modules'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-mod-agent'");
	}

	private ModelAndView call(String bean, User user, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", bean);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", user);
		response = new MockHttpServletResponse();
		return ((Controller) WebAppContext.web().getBean(bean)).handleRequest(request, response);
	}

	private boolean listed() throws Exception {
		for (Object m : (List) call("/ModuleList.do", SecurityMetaData.getUser(1), "actionName", "showMainPage").getModel().get("allModules"))
			if (((Module) m).getId() == 980804)
				return true;
		return false;
	}

	@Test
	public void listsFiltersAndDeletesModules() throws Exception {
		jdbc.update("INSERT INTO sys_modules (moduleId, name, displayName, type, version, filePath) VALUES (980804, 'testMod', 'test Mod', 1, '2.0', '/none')");
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, RMAgentport, Retire) VALUES ('test-mod-agent', '127.0.0.61', 'Linux', 8888, 0)");
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test Modules')");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) SELECT d.DeviceId, g.groupId FROM devices d, groups g"
				+ " WHERE d.DeviceHostName = 'test-mod-agent' AND g.groupName = 'test Modules'");
		// A pending push of type 100 whose id is the module id; deleting the module must remove
		// it.
		jdbc.update("INSERT INTO sp_agent_push (deviceId, type, id, asName, asTimeScheduled) VALUES (1, 100, 980804, 'test Mod', 1)");
		assertTrue(listed());

		call("/ModuleList.do", SecurityMetaData.getUser(1), "actionName", "loadFilter", "grpDevicesBy", "Groups");
		// loadFilter writes JSON instead of a view, and grouping by Groups lists group names.
		assertTrue(JSONObject.fromObject(response.getContentAsString()).getJSONArray("filterList").contains("test Modules"));
		call("/ModuleList.do", SecurityMetaData.getUser(1), "actionName", "loadAgents", "grpDevicesBy", "Groups", "filter", "test Modules");
		// The agent list for the group has the seeded host as its first entry.
		assertEquals("test-mod-agent", JSONObject.fromObject(response.getContentAsString()).getJSONArray("agentList").getJSONObject(0).getString("hostName"));

		User user = SecurityMetaData.getUser(1);
		// With isAdmin set to 5 the delete below is refused and the module stays listed. The
		// delete after it, made with the user from a new getUser(1) call, succeeds.
		user.setIsAdmin(5);
		call("/ModuleList.do", user, "actionName", "deleteMod", "ModuleId", "980804");
		assertTrue(listed());
		call("/ModuleList.do", SecurityMetaData.getUser(1), "actionName", "deleteMod", "ModuleId", "980804");
		assertTrue(!listed());
		// Deleting the module also removed its pending push.
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sp_agent_push WHERE id = 980804 AND type = 100"));

		assertEquals("Module", call("/Module.do", SecurityMetaData.getUser(1), "actionName", "showMainPage").getViewName());
		// With isAdmin 0 the Module page redirects back to the module list instead of showing.
		user.setIsAdmin(0);
		assertEquals("ModuleList.do?actionName=showMainPage",
				((RedirectView) call("/Module.do", user, "actionName", "showMainPage").getView()).getUrl());
	}
}
