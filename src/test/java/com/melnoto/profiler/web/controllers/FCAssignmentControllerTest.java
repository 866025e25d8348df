/*
 * Creates a switch device and an agent device under fixed ids, lists switches through
 * /FCAssignment.do, assigns the switch to the agent, and lists again to find the agent's host name
 * as the poller. Requests go through the call helper of ClusterAssignmentControllerTest, passed
 * the controller path, the action and name, value pairs. The fixed ids let both setup and cleanup
 * remove rows without looking them up.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * Fibre channel switches listed with their poller and assigned to an agent.
 */
public class FCAssignmentControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void devices() {
		// Cleaning first removes rows that a run stopping before its @After left behind, so the
		// inserts do not clash on the fixed ids.
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (990931, 'test-switch', '127.9.9.31', 'Cisco MDS')");
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS, RMAgentport) VALUES (990932, 'test-fcagent', 'Windows', 17001)");
	}

	@After
	public void clean() {
		// The push and push history tables are emptied before devices so that no assignment rows
		// remain for the removed ids.
		jdbc.update("DELETE FROM sp_agent_push WHERE deviceId IN (990931, 990932)");
		jdbc.update("DELETE FROM sp_agent_pushhistory WHERE deviceId IN (990931, 990932)");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (990931, 990932)");
	}

	@Test
	public void assignsASwitch() throws Exception {
		// The anchored pattern matches only this host name, so exactly one record is expected.
		JSONObject switches = JSONObject.fromObject(ClusterAssignmentControllerTest.call("/FCAssignment.do", "getSwitches", "regEx", "^test-switch$")
				.getContentAsString());
		assertEquals(1, switches.getInt("totalRecords"));
		assertEquals("Cisco MDS", switches.getJSONArray("resultList").getJSONObject(0).getString("switchType"));
		// Before any assignment the switch's poller is reported as Not Assigned.
		assertEquals("Not Assigned", switches.getJSONArray("resultList").getJSONObject(0).getString("pollerName"));

		ClusterAssignmentControllerTest.call("/FCAssignment.do", "assignToAgent", "id", "990931", "agentId", "990932");
		switches = JSONObject.fromObject(ClusterAssignmentControllerTest.call("/FCAssignment.do", "getSwitches", "regEx", "^test-switch$")
				.getContentAsString());
		assertEquals("test-fcagent", switches.getJSONArray("resultList").getJSONObject(0).getString("pollerName"));
	}
}
