package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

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
import standins.AgentStandIn;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.CryptUtils;

/**
 * Discovery of the arrays behind an SMI-S provider, run by the collector's agent: the provider
 * form, the connection test and the discovery that stores the arrays found.
 */
public class TargetedDiscoveryControllerTest {

	/**
	 * Provider address sent with each discovery request and used to find and remove the discovery
	 * rows.
	 */
	private static final String PROVIDER = "127.0.8.8";
	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private AgentStandIn agent;

	/** The collector agent's SMI-S module; the provider accepts the user "admin" only. */
	public static class Smis {
		/**
		 * Answers with a single key: 'success' for the user admin, otherwise 'error' with a code
		 * the controller turns into its refusal message.
		 */
		public Hashtable connect(Hashtable config) {
			Hashtable answer = new Hashtable();
			answer.put(config.get("userName").equals("admin") ? "success" : "error", config.get("userName").equals("admin") ? "connected" : "9004");
			return answer;
		}

		/**
		 * Returns one array whose name ends in the HTTP_PORT value from the config's params; the
		 * stored node shows that value as 5988.
		 */
		public Vector discover(Hashtable config) {
			Hashtable array = new Hashtable();
			array.put("name", "test array " + ((Hashtable) config.get("params")).get("HTTP_PORT"));
			array.put("type", "ARRAY");
			array.put("serialnumber", "TESTSN");
			array.put("Identifier", "test-id");
			array.put("diskCount", "12");
			return new Vector(Arrays.asList(array));
		}
	}

	@Before
	public void setUp() throws Exception {
		// Cleaning first keeps a device -808 left by a failed run from blocking the insert.
		clean();
		agent = new AgentStandIn();
		agent.handle("mod.sys.smis.Smis", new Smis());
		// the collector is the first device at the loopback address
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS, RMAgentport, Retire) VALUES (-808, 'test-collector', '127.0.0.1', 'Windows', ?, 0)",
				agent.port());
	}

	@After
	public void tearDown() {
		// The agent is stopped on every path; the discovery test also stops it itself, so stop()
		// runs twice there.
		agent.stop();
		clean();
	}

	private void clean() {
		jdbc.update("DELETE FROM devices WHERE DeviceId = -808");
		jdbc.update("DELETE FROM discovery_nodes WHERE providerIp = ?", PROVIDER);
		jdbc.update("DELETE FROM discovery_configurations WHERE ipAddress = ?", PROVIDER);
	}

	/**
	 * Holds the latest call's response; the JSON actions write their answer there.
	 */
	private MockHttpServletResponse response;

	private ModelAndView call(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/TargetedDiscovery.do");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		response = new MockHttpServletResponse();
		return ((Controller) WebAppContext.web().getBean("/TargetedDiscovery.do")).handleRequest(request, response);
	}

	/**
	 * Sends the same provider, device type and password 'pw' for connection tests and discoveries,
	 * varying only the action and user.
	 */
	private String discovery(String action, String user) throws Exception {
		call("actionName", action, "agentTypeId", "1601", "deviceType", "test Array", "ipAddress", PROVIDER, "userName", user, "password", "pw");
		return response.getContentAsString();
	}

	@Test
	public void discoversTheArraysOfAProvider() throws Exception {
		// The array name 'test Array' gives the device code 'testarray', and the form carries a
		// description for each field.
		ModelAndView mav = call("actionName", "main", "SMISArrayName", "test Array");
		assertEquals("TargetDiscoveryDeviceInfo", mav.getViewName());
		assertEquals("testarray", mav.getModel().get("deviceCode"));
		assertEquals("User the agent logs in to the provider with", mav.getModel().get("Username_Description"));

		// The agent's success and error answers come back as JSON with readable messages under the
		// same keys.
		assertEquals("The connection to the provider succeeded.", JSONObject.fromObject(discovery("testConnection", "admin")).getString("success"));
		assertEquals("The provider refused the user name or password.", JSONObject.fromObject(discovery("testConnection", "guest")).getString("error"));

		assertEquals("success", JSONObject.fromObject(discovery("discover", "admin")).getString("success"));
		// The stored node joins the array's name, its type and the agentTypeId from the request.
		assertEquals("test array 5988 ARRAY 1601", jdbc.queryForObject("SELECT CONCAT(name, ' ', type, ' ', agentTypeId) FROM discovery_nodes WHERE providerIp = ?",
				String.class, PROVIDER));
		// The password is stored encrypted, and CryptUtils.decrypt gives back 'pw'.
		assertEquals("pw", CryptUtils.decrypt(jdbc.queryForObject("SELECT password FROM discovery_configurations WHERE ipAddress = ?", String.class, PROVIDER)));
		// getDeviceConfig finds the saved settings by provider address and returns the user name.
		call("actionName", "getDeviceConfig", "ipAddress", PROVIDER);
		assertEquals("admin", JSONObject.fromObject(response.getContentAsString()).getString("userName"));

		// With the agent stopped, the controller cannot reach it and answers with an error message
		// instead of throwing.
		agent.stop();
		assertEquals("Unable to connect to the agent that runs the discovery.", JSONObject.fromObject(discovery("discover", "admin")).getString("error"));
	}
}
