/*
 * Seeds an array device and an agent device, then drives the array assignment controller as user
 * 1. It lists arrays by regex, lists agents, assigns the array and lists it again. The devices
 * setup runs clean first, so the fixed ids 990901 and 990902 are free.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Arrays listed with their poller and assigned to an agent.
 */
public class ArrayAssignmentControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void devices() {
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (990901, 'test-array', '127.9.9.1', 'Storage Array EMC VNX/CLARiiON')");
		// Only the agent row sets RMAgentport; the array row has none.
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS, RMAgentport) VALUES (990902, 'test-agent', '127.9.9.2', 'Windows', 17001)");
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM sp_agent_push WHERE deviceId IN (990901, 990902)");
		jdbc.update("DELETE FROM sp_agent_pushhistory WHERE deviceId IN (990901, 990902)");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (990901, 990902)");
	}

	private static JSONObject call(String action, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/ArrayAssignment.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", action);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		((Controller) WebAppContext.web().getBean("/ArrayAssignment.do")).handleRequest(request, response);
		String body = response.getContentAsString();
		// An empty body yields null rather than a parse error; the assignToAgent call below does
		// not read its result.
		return body.length() == 0 ? null : JSONObject.fromObject(body);
	}

	@Test
	public void assignsAnArrayToAnAgent() throws Exception {
		// The anchored pattern matches only the test array's host name.
		JSONObject arrays = call("getArrays", "regEx", "^test-array$");
		assertEquals(1, arrays.getInt("totalRecords"));
		JSONObject row = arrays.getJSONArray("resultList").getJSONObject(0);
		assertEquals("Not Assigned", row.getString("pollerName"));
		// For this array, the identifier shown is its IP address.
		assertEquals("127.9.9.1", row.getString("arrayIdentifier"));
		assertTrue(call("getAgents").getJSONArray("agentsList").toString().contains("test-agent"));

		call("assignToAgent", "id", "990901", "agentId", "990902");
		// Assignment records the agent as the array's parent and queues one push of type 102.
		assertEquals(990902, jdbc.queryForInt("SELECT parentDeviceId FROM devices WHERE deviceId = 990901"));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM sp_agent_push WHERE deviceId = 990901 AND type = 102"));
		// By default the mixed-case pattern still matches; with caseSensitive true it matches
		// nothing.
		assertEquals("test-agent", call("getArrays", "regEx", "^Test-ARRAY$").getJSONArray("resultList").getJSONObject(0).getString("pollerName"));
		assertEquals(0, call("getArrays", "regEx", "^Test-ARRAY$", "caseSensitive", "true").getInt("totalRecords"));
	}
}
