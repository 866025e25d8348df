/*
 * Drives DeviceEditServlet with mock POST requests against the database and an AgentStandIn
 * listening on a local port. Each test checks where the servlet forwards and what it stores or
 * puts on the request. The post helper builds a fresh servlet for each call and signs in user 1.
 * It then copies the forwarded URL onto the request, so every test reads its results from the one
 * returned request. saveSnmp and saveLinux fill in the save form, and find picks one setup
 * parameter out of the agentSetupList that an edit returns. tearDown stops the agent and deletes
 * the rows these tests add, matched by host-name prefix, address or agent type id.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.device.DeviceSetupParameter;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.tags.device.CheckBoxTag;
import com.melnoto.tags.device.DeviceSetupTag;
import com.melnoto.tags.device.ListTag;
import com.melnoto.utils.CryptUtils;
import standins.AgentStandIn;

/**
 * Adding and editing a resource with the device setup parameters of its agent type.
 */
public class DeviceEditServletTest {

	/**
	 * Used to prepare rows before a call and to check afterwards what the servlet wrote.
	 */
	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private final AgentStandIn agent;

	public DeviceEditServletTest() throws Exception {
		// JUnit builds a new instance for each test method, so each test gets its own agent, and
		// tearDown stops it.
		agent = new AgentStandIn();
	}

	@After
	public void tearDown() {
		agent.stop();
		// Child rows go first because each subquery finds its device ids in devices; deleting
		// devices before them would leave these rows behind.
		for (String table : new String[] { "sp_device_values", "sp_agent_values", "device_to_agent_types" })
			jdbc.update("DELETE FROM " + table + " WHERE deviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'test-%' OR DeviceIPAddress = '127.0.0.28')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-%' OR DeviceIPAddress = '127.0.0.28'");
		jdbc.update("DELETE FROM agent_types WHERE AgentTypeId = 92201");
		jdbc.update("DELETE FROM sp_device_values WHERE deviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'test-edit%')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-edit%'");
	}

	private MockHttpServletRequest post(String... params) throws Exception {
		DeviceEditServlet servlet = new DeviceEditServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/DeviceEditServlet");
		// Parameters come as name/value pairs, so an odd count makes params[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// A failing save is included as a page instead of forwarded
		// (aSaveTheDatabaseRefusesShowsTheErrorPage expects /error.do). The message shows the
		// request's exception attribute, or "null" when there is none.
		assertNull(String.valueOf(request.getAttribute("exception")), response.getIncludedUrl());
		// Keeping the forwarded URL on the request lets callers take both the target and the
		// attributes from one object.
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		return request;
	}

	private MockHttpServletRequest saveSnmp(String deviceId, String name) throws Exception {
		return post("deviceState", "saveDevice", "selLicensedAgent", "301", "DeviceId", deviceId, "param_101", "127.0.0.18", "param_102", name,
				"param_104", "public", "param_105", "1161", "param_106", "test test");
	}

	private MockHttpServletRequest saveLinux(String deviceId, String password) throws Exception {
		// param_103 carries the agent's port, so the servlet's call to the agent reaches
		// AgentStandIn. The password goes in param_1273510748, the index whose stored value
		// keepsTheAgentPasswordWhenSavedUnchanged decrypts.
		return post("deviceState", "saveDevice", "selLicensedAgent", "102", "DeviceId", deviceId, "param_101", "127.0.0.1", "param_102", "test-linux",
				"param_103", String.valueOf(agent.port()), "param_1273526168", "0", "param_1273510748", password);
	}

	/**
	 * Scans the list linearly for the first parameter with the given getAsIndex. Returns null when
	 * none matches or the list holds no such index.
	 */
	private DeviceSetupParameter find(MockHttpServletRequest request, int index) {
		for (Object dsp : (List) request.getAttribute("agentSetupList"))
			if (((DeviceSetupParameter) dsp).getAsIndex() == index)
				return (DeviceSetupParameter) dsp;
		return null;
	}

	@Test
	public void savesAServerOnceItsAgentAnswers() throws Exception {
		// DeviceId -1 makes this a new device. The assertions then check the one request the agent
		// recorded and the version stored for the new row.
		assertEquals("/DeviceListServlet", saveLinux("-1", "").getAttribute("forwardedUrl"));
		assertEquals("GET / 0", agent.requests.get(0));
		assertEquals("stand-in", jdbc.queryForObject("SELECT agentVersion FROM devices WHERE DeviceHostName = 'test-linux'", String.class));
	}

	@Test(timeout = 30000)
	public void savesAServerWhileAnotherCallerStallsItsAgent() throws Exception {
		// This raw connection sends headers that promise a 100-byte body and never sends it, so
		// the agent keeps it waiting. The 500 ms sleep lets that connection reach the agent before
		// the save, and the 30 s timeout fails the test if the save hangs behind it.
		Socket stalled = new Socket(InetAddress.getLoopbackAddress(), agent.port());
		try {
			stalled.getOutputStream().write("POST /RPC2 HTTP/1.1\r\nHost: agent\r\nContent-Length: 100\r\n\r\n".getBytes("US-ASCII"));
			Thread.sleep(500);
			assertEquals("/DeviceListServlet", saveLinux("-1", "").getAttribute("forwardedUrl"));
		} finally {
			stalled.close();
		}
	}

	@Test
	public void keepsTheAgentPasswordWhenSavedUnchanged() throws Exception {
		saveLinux("-1", "secret");
		String id = jdbc.queryForObject("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-linux'", String.class);
		// The edit request returns the password parameter in whatever form the edit page shows it,
		// and that value goes back unchanged as the new password. The stored value must still
		// decrypt to "secret", not to the shown value.
		saveLinux(id, find(post("deviceState", "editDevice", "DeviceId", id), 1273510748).getActualValue());
		assertEquals("secret", CryptUtils.decrypt(jdbc.queryForObject("SELECT value FROM sp_device_values WHERE deviceId = ? AND dsIndex = 1273510748",
				String.class, id)));
	}

	/** The page's source followed by the scripts it includes from js/. */
	public static String withScripts(String jsp) throws Exception {
		// Reads the JSP as UTF-8 through the servlet context, then appends each script it
		// references.
		String page = IOUtils.toString(WebAppContext.servletContext().getResourceAsStream(jsp), "UTF-8");
		// Matches only paths written right after a closing "contextPath}". \w+ allows no slash,
		// dash or dot, so scripts in subfolders or with such names are not appended.
		Matcher script = Pattern.compile("contextPath}(/js/\\w+\\.js)").matcher(page);
		while (script.find())
			page += IOUtils.toString(WebAppContext.servletContext().getResourceAsStream(script.group(1)), "UTF-8");
		return page;
	}

	@Test
	public void theFormIsNamedAndDefinesTheScriptItsFieldsCall() throws Exception {
		saveLinux("-1", "");
		MockHttpServletRequest request = post("deviceState", "editDevice", "DeviceId",
				jdbc.queryForObject("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-linux'", String.class));
		// The forwarded URL is the JSP path, so it doubles as the resource path.
		String page = withScripts((String) request.getAttribute("forwardedUrl"));
		MockHttpServletResponse fields = new MockHttpServletResponse();
		// Both tags render parameter 1273526168 into the same response, so fields collects the
		// output of both.
		for (DeviceSetupTag tag : new DeviceSetupTag[] { new CheckBoxTag(), new ListTag() }) {
			tag.setPageContext(new MockPageContext(WebAppContext.servletContext(), request, fields));
			tag.setDeviceSetupParameter(find(request, 1273526168));
			tag.setDescriptionSb(new StringBuffer());
			tag.doStartTag();
		}
		assertTrue(page.contains("<form name=\"saveAgentConfig\""));
		// Every "name(document.saveAgentConfig." the tags emit must have a matching "function
		// name(" in the page or its scripts. Across both tags there must be exactly five such
		// calls.
		Matcher call = Pattern.compile("(\\w+)\\(document\\.saveAgentConfig\\.").matcher(fields.getContentAsString());
		int calls = 0;
		for (; call.find(); calls++)
			assertTrue(call.group(1), page.contains("function " + call.group(1) + "("));
		assertEquals(5, calls);
	}

	@Test
	public void sendsANewSmisArrayToItsProviderPageWithItsName() throws Exception {
		// tearDown deletes this agent type by its id 92201.
		jdbc.update("INSERT INTO agent_types (AgentTypeId, AgentName) VALUES (92201, 'Storage Array HDS')");
		MockHttpServletRequest request = post("deviceState", "createDevice", "selLicensedAgent", "92201", "AddDeviceType", "Manual");
		assertEquals("/jsp/ProviderInfo.jsp", request.getAttribute("forwardedUrl"));
		assertEquals("Storage Array HDS", request.getAttribute("agentName"));
	}

	@Test
	public void sendsAnSmisArrayFoundByDiscoveryToTargetedDiscoveryWithItsName() throws Exception {
		jdbc.update("INSERT INTO agent_types (AgentTypeId, AgentName) VALUES (92201, 'Storage Array HDS')");
		// Splitting on ?, & and = turns "/p.do?a=b&c=d" into ["/p.do", "a", "b", "c", "d"]: the
		// path, then name/value pairs from index 1.
		String[] url = ((String) post("deviceState", "createDevice", "selLicensedAgent", "92201", "AddDeviceType", "Discovery")
				.getAttribute("forwardedUrl")).split("[?&=]");
		MockHttpServletRequest forward = new MockHttpServletRequest("GET", url[0]);
		// The i + 1 < length guard drops a trailing name that has no value; each value is
		// URL-decoded before it is added.
		for (int i = 1; i + 1 < url.length; i += 2)
			forward.addParameter(url[i], java.net.URLDecoder.decode(url[i + 1], "UTF-8"));
		forward.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		// Runs the controller registered under the forwarded path directly, standing in for the
		// forward itself.
		ModelAndView page = ((Controller) WebAppContext.web().getBean(url[0])).handleRequest(forward, new MockHttpServletResponse());
		assertEquals("Storage Array HDS", forward.getParameter("SMISArrayName"));
		assertEquals("storagearrayhds", page.getModel().get("deviceCode"));
	}

	@Test(timeout = 30000)
	public void savingWithSslAgainstAnAgentThatNeverAnswersReturns() throws Exception {
		// Port 0 takes any free port, and the backlog is 1. The socket is never accepted, so the
		// servlet can connect but never gets an answer.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			MockHttpServletRequest request = post("deviceState", "saveDevice", "selLicensedAgent", "102", "DeviceId", "-1", "param_101", "127.0.0.1",
					"param_102", "test-linux", "param_103", String.valueOf(silent.getLocalPort()), "param_1273526168", "1", "param_1273510748", "pw");
			// The save must come back to the edit page within the 30 s timeout, with "timed out"
			// in the DuplicateException message.
			assertEquals("/jsp/DevicesEdit.jsp", request.getAttribute("forwardedUrl"));
			assertTrue((String) request.getAttribute("DuplicateException"), ((String) request.getAttribute("DuplicateException")).contains("timed out"));
		} finally {
			silent.close();
		}
	}

	@Test
	public void addsAResourceAndEditsIt() throws Exception {
		// Opening a new type-301 device gives five setup parameters, the fourth defaulting to 161.
		MockHttpServletRequest request = post("deviceState", "createDevice", "selLicensedAgent", "301");
		assertEquals("/jsp/DevicesEdit.jsp", request.getAttribute("forwardedUrl"));
		assertEquals("SNMP", request.getAttribute("agentName"));
		List dsps = (List) request.getAttribute("agentSetupList");
		assertEquals(5, dsps.size());
		assertEquals("161", ((DeviceSetupParameter) dsps.get(3)).getActualValue());

		assertEquals("/DeviceListServlet", saveSnmp("-1", "test-edit-snmp").getAttribute("forwardedUrl"));
		int id = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-edit-snmp'");
		// CONCAT joins address, HostOS and SNMPPort with spaces, so one string checks all three
		// columns.
		assertEquals("127.0.0.18 SNMP 1161", jdbc.queryForObject("SELECT CONCAT(DeviceIPAddress, ' ', HostOS, ' ', SNMPPort) FROM devices WHERE DeviceId = ?",
				String.class, id));

		request = post("deviceState", "editDevice", "DeviceId", String.valueOf(id));
		assertEquals("/jsp/DevicesEdit.jsp", request.getAttribute("forwardedUrl"));
		assertEquals("test-edit-snmp", request.getAttribute("deviceHostNames"));
		assertEquals("301", request.getAttribute("selLicensedAgent"));
	}

	@Test
	public void refusesATakenAddressAMissingValueAndAnUnlicensedType() throws Exception {
		saveSnmp("-1", "test-edit-first");
		MockHttpServletRequest request = saveSnmp("-1", "test-edit-second");
		assertEquals("/jsp/DevicesEdit.jsp", request.getAttribute("forwardedUrl"));
		assertTrue(((String) request.getAttribute("DuplicateException")).contains("127.0.0.18"));

		// An empty name and the non-numeric port "x" each add a message. They appear in form
		// order, each followed by " <br> ", including the last.
		request = post("deviceState", "saveDevice", "selLicensedAgent", "301", "DeviceId", "-1", "param_101", "127.0.0.19", "param_102", "",
				"param_104", "public", "param_105", "x");
		assertEquals("Please enter the value for Name <br> Please enter a valid number in SNMP port <br> ", request.getAttribute("DuplicateException"));
		// Only the first device exists, so neither refused save wrote a row.
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM devices WHERE DeviceHostName LIKE 'test-edit%'"));

		assertEquals("/GettingStarted.do?actionName=main", post("deviceState", "createDevice", "selLicensedAgent", "103").getAttribute("forwardedUrl"));
	}

	@Test
	public void aSaveTheDatabaseRefusesShowsTheErrorPage() throws Exception {
		// post can't be used here because it asserts that no page is included, while this test
		// expects /error.do to be included.
		DeviceEditServlet servlet = new DeviceEditServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/DeviceEditServlet");
		// The host name is "test-edit-" plus 300 x's, 310 characters in all; tearDown also matches
		// this row by its address 127.0.0.28.
		String[] params = { "deviceState", "saveDevice", "selLicensedAgent", "301", "DeviceId", "-1", "param_101", "127.0.0.28", "param_102",
				"test-edit-" + StringUtils.repeat("x", 300), "param_104", "public", "param_105", "1161" };
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getForwardedUrl());
		assertEquals("/error.do", response.getIncludedUrl());
	}
}
