/*
 * Tests ModuleServlet against AgentStandIn, a local responder whose port is stored as the device's
 * RMAgentport and which records each request line it receives. setUp registers two pages on it,
 * then inserts the device, a sys_modules row and two module statuses; tearDown stops the responder
 * before deleting the rows. The test lists the device's modules and downloads the selected module
 * files as the agent's zip body. It shows a module's log escaped inside pre, then stops the
 * responder and expects the message for an agent that cannot be reached.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import standins.AgentStandIn;
import com.melnoto.support.WebAppContext;

/**
 * The module data of an agent: the modules it reports, downloading their files and reading a
 * module's log through the agent's web server.
 */
public class ModuleServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private AgentStandIn agent;
	private String deviceId;

	@Before
	public void setUp() throws Exception {
		// Removes rows left by an aborted earlier run before inserting new ones.
		clean();
		agent = new AgentStandIn();
		agent.page("/kernel.data", "zip of the module files");
		// The angle brackets let the test check that the log is HTML-escaped when it is displayed.
		agent.page("/testMod.info", "first <line>\nsecond line");
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, RMAgentport, Retire) VALUES ('test-modsrv-agent', '127.0.0.1', 'Linux', ?, 0)",
				agent.port());
		// The generated DeviceId is kept as a string because every request passes it as a
		// parameter.
		deviceId = String.valueOf(jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-modsrv-agent'"));
		jdbc.update("INSERT INTO sys_modules (moduleId, name, displayName, type, version, filePath) VALUES (980805, 'testMod', 'added Module', 1, '1.0', '/none')");
		// core has no sys_modules row here and is expected under its own name, while testMod is
		// expected under its displayName.
		jdbc.update("INSERT INTO sys_agent_modstatus (deviceId, name, status) VALUES (?, 'testMod', 'running'), (?, 'core', 'running')", deviceId, deviceId);
	}

	@After
	public void tearDown() {
		agent.stop();
		clean();
	}

	private void clean() {
		// Module statuses are selected through the device and deleted before the device row.
		jdbc.update("DELETE FROM sys_agent_modstatus WHERE deviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-modsrv-agent')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-modsrv-agent'");
		jdbc.update("DELETE FROM sys_modules WHERE moduleId = 980805");
	}

	private MockHttpServletResponse get(MockHttpServletRequest request, String... params) throws Exception {
		ModuleServlet servlet = new ModuleServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		// params alternate name and value, so it must have an even length.
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// If the servlet included a page instead, the request's exception attribute becomes the
		// failure message.
		assertNull(String.valueOf(request.getAttribute("exception")), response.getIncludedUrl());
		return response;
	}

	@Test
	public void downloadsTheModuleFilesAndShowsAModuleLog() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ModuleServlet");
		assertEquals("/jsp/ModuleDownload.jsp", get(request, "state", "state_downloadmod", "DeviceId", deviceId).getForwardedUrl());
		assertEquals(Arrays.asList("added Module", "core"), request.getAttribute("availModules"));

		MockHttpServletResponse response = get(new MockHttpServletRequest("POST", "/app/ModuleServlet"), "state", "state_savemod", "DeviceId", deviceId,
				"selectedModules", "added Module", "fileTypeXml", "on");
		assertEquals("application/zip", response.getContentType());
		assertEquals("zip of the module files", response.getContentAsString());
		// The chosen display name maps back to testMod, and fileTypeXml adds testMod.xml;
		// Fatal.log is requested as well. Index 0 is the first request the agent received.
		assertTrue(agent.requests.toString(), agent.requests.get(0).startsWith("GET /kernel.data?include=testMod.xml&include=Fatal.log "));

		response = get(new MockHttpServletRequest("GET", "/app/ModuleServlet"), "state", "state_displayloglines", "DeviceId", deviceId, "ModuleName",
				"added Module", "numOfLines", "50");
		// (?s) lets .* span lines; the log must appear inside pre, escaped, with its line break
		// kept.
		assertTrue(response.getContentAsString().matches("(?s).*<pre>first &lt;line&gt;\\s+second line\\s+</pre>.*"));
		// numOfLines is passed on as lines=50, and the first page is requested.
		assertTrue(agent.requests.get(1).startsWith("GET /testMod.info?item=log&lines=50&pageNum=1 "));

		// With the agent stopped, the same log request must yield the connection message.
		agent.stop();
		response = get(new MockHttpServletRequest("GET", "/app/ModuleServlet"), "state", "state_displayloglines", "DeviceId", deviceId, "ModuleName",
				"added Module", "numOfLines", "50");
		assertTrue(response.getContentAsString().contains("Unable to connect to the agent"));
	}
}
