/*
 * Seeds a virtual center, one cluster, one ESX host and one Windows agent under fixed device ids,
 * linked through vmware_relationships. It then drives /ClusterAssignment.do and /ESXAssignment.do.
 * The list page, the cluster JSON before assignment, and the effect of assigning the cluster to
 * the agent are all checked. Assigning must set parentDeviceId on both the cluster and its host,
 * and the ESX listing must then name the agent as poller. Setup cleans the id range before
 * inserting, and the same clean runs after each test.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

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

import com.melnoto.profiler.domain.Device;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Clusters of a virtual center listed with their ESX hosts; assigning a cluster assigns its hosts.
 */
public class ClusterAssignmentControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void devices() {
		// Clearing first lets the fixed ids be inserted even if an earlier run stopped before its
		// teardown.
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990911, 'test-vc', 'VMware VC'), (990912, 'test-cluster', 'VMware CLUSTER'),"
				+ " (990913, 'test-esx', 'VMware ESX')");
		// The fourth device has an RMAgentport; it is the agentId given to assignToAgent.
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS, RMAgentport) VALUES (990914, 'test-vcagent', 'Windows', 17001)");
		// Links the center to the cluster, the cluster to the host and the center to the host,
		// each with its own type code as stored.
		jdbc.update("INSERT INTO vmware_relationships (fromId, toId, type) VALUES (990911, 990912, 10), (990912, 990913, 12), (990911, 990913, 1)");
	}

	@After
	public void clean() {
		// Agent push and push history rows are deleted for the whole id range along with
		// relationships and devices, so nothing keyed on these ids remains after a test.
		jdbc.update("DELETE FROM sp_agent_push WHERE deviceId BETWEEN 990911 AND 990914");
		jdbc.update("DELETE FROM sp_agent_pushhistory WHERE deviceId BETWEEN 990911 AND 990914");
		jdbc.update("DELETE FROM vmware_relationships WHERE fromId BETWEEN 990911 AND 990914");
		jdbc.update("DELETE FROM devices WHERE deviceId BETWEEN 990911 AND 990914");
	}

	/**
	 * Shared by both controllers: adds user 1 and the action name, and returns the response so
	 * JSON actions can be parsed; a returned ModelAndView is kept only as a request attribute
	 * named 'mav'.
	 */
	static MockHttpServletResponse call(String url, String action, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", url);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", action);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		ModelAndView mav = ((Controller) WebAppContext.web().getBean(url)).handleRequest(request, response);
		if (mav != null)
			request.setAttribute("mav", mav);
		return response;
	}

	@Test
	public void assignsAClusterWithItsHosts() throws Exception {
		// Built by hand, without a session user, because listAssignments returns a view that the
		// test inspects.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/ClusterAssignment.do");
		request.addParameter("actionName", "listAssignments");
		ModelAndView page = ((Controller) WebAppContext.web().getBean("/ClusterAssignment.do")).handleRequest(request, new MockHttpServletResponse());
		assertEquals("ClusterAssignment", page.getViewName());
		List<?> vcs = (List<?>) page.getModel().get("vcList");
		// The first entry of 'vcList' is a pseudo-device named 'All VCs' placed ahead of real
		// centers.
		assertEquals("All VCs", ((Device) vcs.get(0)).getDeviceHostName());

		JSONObject clusters = JSONObject.fromObject(call("/ClusterAssignment.do", "getClusters", "virtualCenterId", "990911").getContentAsString());
		assertEquals(1, clusters.getInt("totalRecords"));
		JSONObject row = clusters.getJSONArray("resultList").getJSONObject(0);
		assertEquals("test-vc", row.getString("vcName"));
		assertEquals("Not Assigned", row.getString("pollerName"));
		// Before assignment the cluster reports 0 of its 1 host assigned and no poller.
		assertEquals("0/1", row.getString("esxCount"));

		// The cluster id 990912 is assigned to agent 990914; the following count shows its host
		// 990913 got the same parent.
		call("/ClusterAssignment.do", "assignToAgent", "id", "990912", "agentId", "990914");
		assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM devices WHERE deviceId IN (990912, 990913) AND parentDeviceId = 990914"));
		JSONObject esx = JSONObject.fromObject(call("/ESXAssignment.do", "getEsxHosts", "virtualCenterId", "990911").getContentAsString());
		assertEquals("test-vcagent", esx.getJSONArray("resultList").getJSONObject(0).getString("pollerName"));
		// The host has no virtual machines, so its count reads 0 of 0 at 0%.
		assertEquals("0/0(0%)", esx.getJSONArray("resultList").getJSONObject(0).getString("vmCount"));
	}
}
