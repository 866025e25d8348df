/*
 * Checks DeviceConfigServlet's configDevice, saveDevice and confirmConfig states against one Linux
 * device whose RMAgentport is the port of an AgentStandIn. The constructor registers handlers for
 * the SMI-S and poller modules on that agent, setUp inserts the device, and tearDown stops the
 * agent before clean removes agent values, pushes, the device and the setup rows that tests add.
 * post initialises a new servlet, logs in user 1 and fails only on an include of /error.do. The
 * tests read their results from the included URL, request attributes, the JSON body or the
 * database.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.AgentSetupParameter;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.tags.AgentSetupTag;
import standins.AgentStandIn;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.CryptUtils;

/**
 * A device's agent settings: the page, saving them (queues a configuration push) and the test of
 * an SMI-S provider through the device's agent.
 */
public class DeviceConfigServletTest {

	/**
	 * OS name used by the provider test; clean resets its roles to an empty list.
	 */
	private static final String OS = "test SMIS Array";
	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private final AgentStandIn agent;
	private int deviceId;

	/** The agent's SMI-S module: refuses plain HTTP, lists two instances over HTTPS. */
	public static class Smis {
		/**
		 * Static, so it gathers calls across instances and tests; the provider test clears it
		 * before use.
		 */
		public static final List<List<String>> calls = new ArrayList<List<String>>();

		public Vector enumerateInstances(String ip, String port, String protocol, String namespace, String user, String password, String className,
				String os) {
			// Arguments are kept in call order so the test can check what the servlet sent on its
			// retry.
			calls.add(Arrays.asList(ip, port, protocol, namespace, user, password, className, os));
			// Any protocol other than exactly https gets the single failure line.
			return new Vector(protocol.equals("https") ? Arrays.asList("2 instances found.", "array-1") : Arrays.asList("Unable to connect"));
		}
	}

	public DeviceConfigServletTest() throws Exception {
		// JUnit builds one instance per test method, so each test gets its own agent, whose port
		// setUp stores as the device's RMAgentport.
		agent = new AgentStandIn();
		agent.handle("mod.sys.smis.Smis", new Smis());
		agent.handle("mod.sys.poll.Poller", new AgentStandIn.Modules());
	}

	@Before
	public void setUp() {
		// Clearing first keeps the by-name id lookup below down to one row even after an aborted
		// run.
		clean();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, RMAgentport, Active, Retire) VALUES ('test-config-linux', '127.0.0.1', 'Linux', ?, 1, 0)",
				agent.port());
		deviceId = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-config-linux'");
	}

	@After
	public void tearDown() {
		// The agent is stopped before the rows are removed; the provider test has already stopped
		// it, so stop runs twice there.
		agent.stop();
		clean();
	}

	private void clean() {
		jdbc.update("DELETE FROM sp_agent_values WHERE deviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'test-config%')");
		jdbc.update("DELETE FROM sp_agent_push WHERE deviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'test-config%')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-config%'");
		// Removes only the OS default that the defaults test inserts, matched by its description.
		jdbc.update("DELETE FROM sp_agent_setup_os WHERE asIndex = 201 AND os = 'Linux' AND asDescription = 'test'");
		// Takes back the SMI-S role the provider test gives to the test OS.
		OsRoleMetaData.updateRolesForOs(OS, new ArrayList());
		// Links go before the setup rows they refer to.
		jdbc.update("DELETE FROM sp_agent_setup_to_agent_types WHERE asIndex IN (92201, 92202)");
		jdbc.update("DELETE FROM sp_agent_setup WHERE asIndex IN (92201, 92202)");
	}

	private MockHttpServletResponse post(MockHttpServletRequest request, String... params) throws Exception {
		DeviceConfigServlet servlet = new DeviceConfigServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// assertNotEquals rather than assertNull, because configDevice answers through an include
		// of AgentSetup.jsp.
		assertNotEquals("/error.do", response.getIncludedUrl());
		return response;
	}

	@Test
	public void showsAndSavesTheAgentSettingsOfADevice() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/DeviceConfigServlet");
		MockHttpServletResponse response = post(request, "state", "configDevice", "DeviceId", String.valueOf(deviceId));
		assertEquals("/jsp/AgentSetup.jsp?closeOnCancel=false", response.getIncludedUrl());
		List params = (List) request.getAttribute("agentSetupList");
		// With no OS default and no device value, parameter 201 comes first with value 60.
		assertEquals(201, ((AgentSetupParameter) params.get(0)).getAsIndex());
		assertEquals("60", ((AgentSetupParameter) params.get(0)).getAsValue());

		// Saving param_201=30 should store 30, queue one push of type 102 and include the device
		// list.
		response = post(new MockHttpServletRequest("POST", "/app/DeviceConfigServlet"), "state", "saveDevice", "DeviceId", String.valueOf(deviceId),
				"param_201", "30");
		assertTrue(response.getIncludedUrl().startsWith("/DeviceListServlet?deviceState=cancelDevice"));
		assertEquals("30", jdbc.queryForObject("SELECT deviceValue FROM sp_agent_values WHERE deviceId = ? AND paramId = 201", String.class, deviceId));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM sp_agent_push WHERE deviceId = ? AND type = 102", deviceId));
	}

	@Test
	public void savesOnlyTheParametersOfTheDevice() throws Exception {
		post(new MockHttpServletRequest("POST", "/app/DeviceConfigServlet"), "state", "saveDevice", "DeviceId", String.valueOf(deviceId),
				"param_201", "30", "param_3105", "127.0.0.9");
		// param_3105 is dropped, leaving 201 as the device's only stored parameter.
		assertEquals(Arrays.asList(201), jdbc.queryForList("SELECT paramId FROM sp_agent_values WHERE deviceId = ?", Integer.class, deviceId));
	}

	@Test
	public void theFormIsNamedAndDefinesTheScriptItsFieldsCall() throws Exception {
		// A list field and a frequency field, both linked to agent type 102 so the tag below
		// renders them on this device's form.
		jdbc.update("INSERT INTO sp_agent_setup (asIndex, asName, asSection, asDisplayName, asDescription, asInputType, asDefaultNames, asValue, asDisplayRow)"
				+ " VALUES (92201, 'testList', 'Collection', 'List', 'd', 'list', 'a|b', 'a|', 8), (92202, 'testFreq', 'Collection', 'When', 'd', 'frequency', '', 'daily', 9)");
		jdbc.update("INSERT INTO sp_agent_setup_to_agent_types (asIndex, agentTypeId) VALUES (92201, 102), (92202, 102)");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/DeviceConfigServlet");
		// The included JSP path without its query string.
		String jsp = post(request, "state", "configDevice", "DeviceId", String.valueOf(deviceId)).getIncludedUrl().split("\\?")[0];
		MockHttpServletResponse fields = new MockHttpServletResponse();
		AgentSetupTag tag = new AgentSetupTag();
		tag.setPageContext(new MockPageContext(WebAppContext.servletContext(), request, fields));
		tag.setAgentSetupList((List) request.getAttribute("agentSetupList"));
		tag.setDescriptionSb(new StringBuffer());
		tag.doStartTag();
		String page = DeviceEditServletTest.withScripts(jsp) + fields.getContentAsString();
		assertTrue(page.contains("<form name=\"saveAgentConfig\""));
		Set<String> calls = new TreeSet<String>();
		// The pattern takes a word followed by ( that is preceded by neither a word character, a
		// dot nor "new ", so calls like x.y( and constructors are skipped; every function it finds
		// must be defined somewhere in the page.
		for (Matcher call = Pattern.compile("(?<![\\w.])(?<!new )(\\w+)\\(").matcher(fields.getContentAsString()); call.find(); calls.add(call.group(1)))
			assertTrue(call.group(1), page.contains("function " + call.group(1) + "("));
		// The TreeSet keeps names sorted, so this string lists each distinct called function once,
		// in alphabetical order.
		assertEquals("[autoCheckValues, dofilter, loadProcess, moveAll, moveListData, newpop, onChangeFrequency, setAsValueHiddenParameter]", calls.toString());

		// The frequency is stored as the whole pipe-joined value; the per-choice field
		// param_r92202_weekly is not expected to replace it.
		post(new MockHttpServletRequest("POST", "/app/DeviceConfigServlet"), "state", "saveDevice", "DeviceId", String.valueOf(deviceId),
				"param_92202", "1|Friday|weekly", "param_r92202_weekly", "Friday");
		assertEquals("1|Friday|weekly", jdbc.queryForObject("SELECT deviceValue FROM sp_agent_values WHERE deviceId = ? AND paramId = 92202", String.class, deviceId));
	}

	@Test
	public void showsTheDefaultsOfTheDevicesOs() throws Exception {
		// A Linux default of 15 for parameter 201 should replace the 60 seen without it.
		jdbc.update("INSERT INTO sp_agent_setup_os (asIndex, os, asValue, asDescription) VALUES (201, 'Linux', '15', 'test')");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/DeviceConfigServlet");
		post(request, "state", "configDevice", "DeviceId", String.valueOf(deviceId));
		assertEquals("15", ((AgentSetupParameter) ((List) request.getAttribute("agentSetupList")).get(0)).getAsValue());
	}

	@Test
	public void testsAnSnmpDeviceThroughTheAgent() throws Exception {
		// With HostOS SNMP the confirm state checks the SNMP settings and answers with JSON
		// holding confirmOutput.
		jdbc.update("UPDATE devices SET HostOS = 'SNMP' WHERE DeviceId = ?", deviceId);
		MockHttpServletResponse response = post(new MockHttpServletRequest("POST", "/app/DeviceConfigServlet"), "state", "confirmConfig", "DeviceId",
				String.valueOf(deviceId), "confirmIPAddress", "127.0.0.2", "confirmSnmpPort", "161", "confirmCredential", "public", "confirmSnmpVersion", "2c");
		assertEquals("Configuration is valid.<br>", JSONObject.fromObject(response.getContentAsString()).getString("confirmOutput"));
	}

	@Test
	public void testsTheProviderThroughTheAgentRetryingOverHttps() throws Exception {
		jdbc.update("UPDATE devices SET HostOS = ? WHERE DeviceId = ?", OS, deviceId);
		// The SMI-S collection role on the test OS is what makes confirmConfig test a provider
		// here.
		OsRoleMetaData.updateRolesForOs(OS, Arrays.asList("osRoleCollectionTypeSmis"));
		Smis.calls.clear();
		// Asks for http on 5988 with an empty class name; Smis refuses http, so the servlet is
		// expected to try again over https on 5989.
		String[] form = { "state", "confirmConfig", "DeviceId", String.valueOf(deviceId), "confirmIPAddress", "127.0.0.2", "confirmHTTPPort", "5988",
				"confirmHTTPSPort", "5989", "confirmProtocol", "http", "confirmNamespace", "/interop", "confirmUserName", "admin",
				"confirmCredential", "secret", "confirmClassName", "" };
		MockHttpServletResponse response = post(new MockHttpServletRequest("POST", "/app/DeviceConfigServlet"), form);
		assertEquals("2 instances found.<br>array-1<br>", JSONObject.fromObject(response.getContentAsString()).getString("confirmOutput"));
		// Two calls: the refused http one and the https retry.
		assertEquals(2, Smis.calls.size());
		List<String> https = Smis.calls.get(1);
		assertEquals(Arrays.asList("127.0.0.2", "5989", "https", "/interop", "admin"), https.subList(0, 5));
		// The retry carries the password encrypted, so it is decrypted before comparing.
		assertEquals("secret", CryptUtils.decrypt(https.get(5)));
		// The empty class name was replaced with cim_computersystem.
		assertEquals(Arrays.asList("cim_computersystem", OS), https.subList(6, 8));

		// With the agent stopped the same form yields the connection error text in confirmOutput
		// instead of an error page.
		agent.stop();
		response = post(new MockHttpServletRequest("POST", "/app/DeviceConfigServlet"), form);
		assertEquals("IO Exception connecting to agent, check that the agent is running.",
				JSONObject.fromObject(response.getContentAsString()).getString("confirmOutput"));
	}
}
