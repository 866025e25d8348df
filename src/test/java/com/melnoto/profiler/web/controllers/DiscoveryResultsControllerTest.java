/*
 * Covers discovered nodes from one provider address: counting them, listing them as JSON, and
 * turning them into devices under an agent. Nodes are inserted directly, and devices are matched
 * by a 'test-disc' name prefix. clean removes both before and after each test. Each call keeps its
 * response in a field so the JSON it wrote can be read afterwards.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The discovered nodes: their counts and list, and turning them into resources under an agent;
 * a storage array needs a storage licence.
 */
public class DiscoveryResultsControllerTest {

	private static final String PROVIDER = "127.0.9.9";
	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Replaced on every call; it holds the response of the most recent request.
	 */
	private MockHttpServletResponse response;

	@Before
	@After
	public void clean() {
		jdbc.update("DELETE FROM discovery_nodes WHERE providerIp = ?", PROVIDER);
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-disc%'");
	}

	private ModelAndView call(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/DiscoveryResults.do");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		response = new MockHttpServletResponse();
		return ((Controller) WebAppContext.web().getBean("/DiscoveryResults.do")).handleRequest(request, response);
	}

	/**
	 * Every node gets the same config string, and its nodeId is looked up by name and returned as
	 * text for use as a request parameter.
	 */
	private String node(String name, String type, int agentTypeId) {
		jdbc.update("INSERT INTO discovery_nodes (name, providerIp, agentTypeId, type, configParams) VALUES (?, ?, ?, ?, 'Identifier=test-id;diskCount=4')",
				name, PROVIDER, agentTypeId, type);
		return String.valueOf(jdbc.queryForInt("SELECT nodeId FROM discovery_nodes WHERE name = ?", name));
	}

	@Test
	public void addsDiscoveredNodesAsResources() throws Exception {
		// The count is taken before inserting, so the check below is relative to whatever rows the
		// table already holds.
		long arrays = (Long) call("actionName", "discoveryResultsDevices").getModel().get("arraysObjectCount");
		String array = node("test-disc-array", "ARRAY", 1601);
		String snmp = node("test-disc-switch", "SWITCH", 301);
		// Only the ARRAY node raises arraysObjectCount; the SWITCH node does not.
		assertEquals(arrays + 1, call("actionName", "discoveryResultsArrays").getModel().get("arraysObjectCount"));

		call("actionName", "getDiscoveredNodesResults", "type", "ARRAY", "providerIp", PROVIDER);
		JSONArray nodes = JSONObject.fromObject(response.getContentAsString()).getJSONArray("resultList");
		assertEquals(1, nodes.size());
		assertEquals("test-disc-array", nodes.getJSONObject(0).getString("name"));
		// diskCount from the config string comes back as a field of its own, "4".
		assertEquals("4", nodes.getJSONObject(0).getString("diskCount"));

		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, RMAgentport, Retire) VALUES ('test-disc-agent', '127.0.0.41', 'Windows', 8888, 0)");
		String agentId = String.valueOf(jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-disc-agent'"));
		// Both node ids are sent as repeated "id" parameters in one request.
		call("actionName", "createDevice", "id", array, "id", snmp, "agent", agentId);
		JSONObject json = JSONObject.fromObject(response.getContentAsString());
		// Only one licence entry comes back, "Not Licensed", for the array.
		assertEquals("[\"Not Licensed\"]", json.getJSONArray("isLicensed").toString());
		assertEquals(0, json.getJSONArray("errors").size());
		// The switch becomes an SNMP device under the agent, with the provider's IP.
		assertEquals(agentId + " SNMP 127.0.9.9", jdbc.queryForObject("SELECT CONCAT(parentDeviceId, ' ', HostOS, ' ', DeviceIPAddress) FROM devices"
				+ " WHERE DeviceHostName = 'test-disc-switch'", String.class));
		// After creation only the array's node is still listed for the provider.
		assertEquals("test-disc-array", jdbc.queryForObject("SELECT GROUP_CONCAT(name) FROM discovery_nodes WHERE providerIp = ?", String.class, PROVIDER));
	}
}
