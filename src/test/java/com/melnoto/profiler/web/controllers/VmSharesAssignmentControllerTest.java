/*
 * Posts share discovery assignments to /VmSharesAssignment.do and checks the stored assignment row
 * and the push queued for the proxy. It also checks how /VMShares.do lists the machine afterwards.
 * vmAndProxy() and cleanVm() are static and package-visible so VMSharesControllerTest seeds and
 * removes the same rows. A POST with an assignment stores it, and a POST for the same ESX host
 * without assignedVmList removes it.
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
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The proxy agent that discovers the shares of a virtual machine is chosen and pushed the change.
 */
public class VmSharesAssignmentControllerTest {

	/**
	 * Static so the static helpers can use it; fetched once, when the class is loaded.
	 */
	private static final JdbcTemplate JDBC = WebAppContext.jdbc();

	/** ESX 990994 holding VM 990995 (127.9.9.95), and the Windows proxy 990996. */
	static void vmAndProxy() {
		// Cleans first, so rows left by a failed run do not collide with these fixed ids.
		cleanVm();
		JDBC.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990994, 'test-esx2', 'VMware ESX'), (990995, 'test-vm', 'VMware VM'),"
				+ " (990996, 'test-proxy', 'Windows')");
		JDBC.update("INSERT INTO vmware_relationships (fromId, toId, type) VALUES (990994, 990995, 4)");
		JDBC.update("INSERT INTO vmware_virtual_machines (deviceId, ipAddress) VALUES (990995, '127.9.9.95')");
	}

	static void cleanVm() {
		// Push and history rows go first, then the assignment, the machine, the relationship and
		// last the devices.
		JDBC.update("DELETE FROM sp_agent_push WHERE deviceId BETWEEN 990994 AND 990996");
		JDBC.update("DELETE FROM sp_agent_pushhistory WHERE deviceId BETWEEN 990994 AND 990996");
		JDBC.update("DELETE FROM host_shares_discovery_assignment WHERE fkDeviceId = 990995");
		JDBC.update("DELETE FROM vmware_virtual_machines WHERE deviceId = 990995");
		JDBC.update("DELETE FROM vmware_relationships WHERE fromId = 990994");
		JDBC.update("DELETE FROM devices WHERE deviceId BETWEEN 990994 AND 990996");
	}

	@Before
	public void data() {
		vmAndProxy();
	}

	@After
	public void clean() {
		cleanVm();
	}

	/**
	 * The first argument is the HTTP method: GET shows the form, POST saves.
	 */
	private static ModelAndView handle(String method, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/VmSharesAssignment.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return ((Controller) WebAppContext.web().getBean("/VmSharesAssignment.do")).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void assignsAProxyToAVirtualMachine() throws Exception {
		ModelAndView form = handle("GET");
		assertEquals("VmSharesAssignment", form.getViewName());
		assertTrue(form.getModel().get("allEsxDevices").toString().length() > 0);

		// Each assignedVmList entry is id|name|address|proxyId; here machine 990995 goes to proxy
		// 990996.
		ModelAndView saved = handle("POST", "esxSelected", "990994", "assignedVmList", "990995|test-vm|127.9.9.95|990996");
		assertEquals("redirect:VmSharesAssignment.do", saved.getViewName());
		assertEquals(990996, JDBC.queryForInt("SELECT fkDeviceId_Proxy FROM host_shares_discovery_assignment WHERE fkDeviceId = 990995"));
		// Saving also queues one push of type 104 for the proxy device.
		assertEquals(1, JDBC.queryForInt("SELECT COUNT(*) FROM sp_agent_push WHERE deviceId = 990996 AND type = 104"));

		JSONObject json = JSONObject.fromObject(ClusterAssignmentControllerTest.call("/VMShares.do", "filterByVmDevice", "esxIndex", "990994")
				.getContentAsString());
		// Once assigned, the machine leaves vmList and appears in assignedVmList, labelled with
		// its proxy's name.
		assertEquals(0, json.getJSONArray("vmList").size());
		assertEquals("test-vm (127.9.9.95) --> test-proxy", json.getJSONArray("assignedVmList").getJSONObject(0).getString("label"));

		// Posting the ESX host with no assigned list clears its machine's assignment.
		handle("POST", "esxSelected", "990994");
		assertEquals(0, JDBC.queryForInt("SELECT COUNT(*) FROM host_shares_discovery_assignment WHERE fkDeviceId = 990995"));
	}
}
