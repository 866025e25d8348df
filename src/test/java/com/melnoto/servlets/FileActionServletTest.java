/*
 * Creates a repository and a device whose agent address is the loopback at port 1. It then runs
 * FileActionServlet states in order: chooseAction, runAction, cancel. chooseAction must list the
 * chosen file and the new repository. runAction must end on the error page, and cancel must return
 * to the report with its time stamp.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.FARepository;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * File actions on the files of a report: choosing the action and its repository, and running it
 * when the file's agent cannot be reached.
 */
public class FileActionServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM faRepository WHERE name = 'test archive'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-fa-down'");
	}

	/**
	 * Params are name/value pairs. The call asserts no include and the exact expected forward,
	 * then returns the request for attribute checks.
	 */
	private static MockHttpServletRequest run(String forward, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/FileActionServlet");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		FileActionServlet servlet = new FileActionServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertEquals(forward, response.getForwardedUrl());
		return request;
	}

	@Test
	public void choosesAnActionAndReportsUnreachableAgents() throws Exception {
		// Clears leftovers first, since the test has no @Before and uses fixed names.
		tearDown();
		jdbc.update("INSERT INTO faRepository (ipaddress, name, shareName, exportName, path) VALUES ('127.0.0.20', 'test archive', 'arch', '/arch', 'old')");
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, RMAgentport) VALUES ('test-fa-down', '127.0.0.1', 1)");
		int deviceId = jdbc.queryForInt("SELECT deviceId FROM devices WHERE DeviceHostName = 'test-fa-down'");
		// One file row: the device id followed by further fields, all joined with "##tt##".
		String file = deviceId + "##tt##0##tt##0##tt##f1##tt##C:\\big.iso##tt##big.iso##tt##C:";

		// Two rows are posted but action1 is empty, and only one entry reaches "values".
		MockHttpServletRequest request = run("/jsp/FileAction.jsp", "state", "chooseAction", "rows", "2", "action0", file, "action1", "",
				"reportTimeStamp", "123");
		assertEquals(1, ((List) request.getAttribute("values")).size());
		boolean listed = false;
		// The repository inserted above must appear among allFAReps, matched by display name.
		for (Object r : (List) request.getAttribute("allFAReps"))
			listed |= "test archive".equals(((FARepository) r).getDisplayName());
		assertEquals(true, listed);

		// The device's agent is at port 1 on the loopback, and for this file runAction forwards to
		// the error state.
		run("/jsp/FileAction.jsp?state=error", "state", "runAction", "rows", "1", "value1", file, "actionChoice", "3", "reportTimeStamp", "123");
		// Cancel returns to the report state and echoes reportTimeStamp back as a request
		// attribute.
		assertEquals("123", run("/jsp/FileAction.jsp?state=report", "state", "cancel", "reportTimeStamp", "123").getAttribute("reportTimeStamp"));
	}
}
