/*
 * Seeds an ESX host with two VMs and a Windows agent, lists the host through the ESX controller,
 * and assigns it to the agent and back. Requests go through the call helper of the cluster
 * assignment test. Setup clears earlier rows first, and clean removes rows in the range 990921 to
 * 990924 from all five tables.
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
 * ESX hosts with their running virtual machines, assigned one by one to an agent.
 */
public class ESXAssignmentControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void devices() {
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (990921, 'test-esxhost', '127.9.9.21', 'VMware ESX'),"
				+ " (990922, 'test-vm1', NULL, 'VMware VM'), (990923, 'test-vm2', NULL, 'VMware VM')");
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS, RMAgentport) VALUES (990924, 'test-esxagent', 'Windows', 17001)");
		// Type 4 links the host to each VM.
		jdbc.update("INSERT INTO vmware_relationships (fromId, toId, type) VALUES (990921, 990922, 4), (990921, 990923, 4)");
		// Of the two VMs, one is green and one gray, which yields the "1/2(50%)" count below.
		jdbc.update("INSERT INTO vmware_virtual_machines (deviceId, overallStatus) VALUES (990922, 'green'), (990923, 'gray')");
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM sp_agent_push WHERE deviceId BETWEEN 990921 AND 990924");
		jdbc.update("DELETE FROM sp_agent_pushhistory WHERE deviceId BETWEEN 990921 AND 990924");
		jdbc.update("DELETE FROM vmware_virtual_machines WHERE deviceId BETWEEN 990921 AND 990924");
		jdbc.update("DELETE FROM vmware_relationships WHERE fromId BETWEEN 990921 AND 990924");
		jdbc.update("DELETE FROM devices WHERE deviceId BETWEEN 990921 AND 990924");
	}

	@Test
	public void listsHostsWithoutVirtualCenterAndAssignsThem() throws Exception {
		// The anchored regular expression matches only the test host, so exactly one record comes
		// back.
		JSONObject esx = JSONObject.fromObject(ClusterAssignmentControllerTest.call("/ESXAssignment.do", "getEsxHosts", "regEx", "^test-esxhost$")
				.getContentAsString());
		assertEquals(1, esx.getInt("totalRecords"));
		JSONObject row = esx.getJSONArray("resultList").getJSONObject(0);
		// With no virtual center linked to the host, the name shows as N/A.
		assertEquals("N/A", row.getString("vcName"));
		assertEquals("1/2(50%)", row.getString("vmCount"));

		ClusterAssignmentControllerTest.call("/ESXAssignment.do", "assignToAgent", "id", "990921", "agentId", "990924");
		assertEquals(990924, jdbc.queryForInt("SELECT parentDeviceId FROM devices WHERE deviceId = 990921"));
		// Agent id 0 clears the assignment and sets parentDeviceId to 0.
		ClusterAssignmentControllerTest.call("/ESXAssignment.do", "assignToAgent", "id", "990921", "agentId", "0");
		assertEquals(0, jdbc.queryForInt("SELECT parentDeviceId FROM devices WHERE deviceId = 990921"));
		// After the assign and the unassign, exactly one type-106 push row exists for the agent.
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM sp_agent_push WHERE deviceId = 990924 AND type = 106"));
	}
}
