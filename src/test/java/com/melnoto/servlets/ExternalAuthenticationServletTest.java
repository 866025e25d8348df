/*
 * Seeds a user whose password is stored as an MD5 hash, a Linux host with an HBA wwn, and an SNMP
 * switch, then calls the external authentication servlet with login name, password and lookup
 * parameters and checks where it forwards. forward builds each request from the valid credentials,
 * lets the caller's pairs override them, and returns the forwarded URL. It keeps the request in a
 * field so tests can read the session and ErrorMessage afterwards. Success forwards to a console
 * page, and each failure tested forwards to the login page with a message.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.User;
import com.melnoto.support.WebAppContext;

/**
 * A page outside the console logs its user in with the login name and password it sends, then
 * opens the host it names (by HBA wwn, IP address or host name) or one of the monitor pages.
 */
public class ExternalAuthenticationServletTest {

	private static final int USER = 1414;
	private static final int HOST = 141401;
	private static final int SWITCH = 141402;
	/**
	 * The frame URL of the seeded host, which every successful host lookup in these tests should
	 * produce.
	 */
	private static final String HOST_URL = "/ConsoleHostFrameServlet?DeviceId=" + HOST + "&GroupId=0&type=Host&externalLink=true";

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private MockHttpServletRequest request;

	@Before
	public void setUp() {
		tearDown();
		// The password is hashed by the database's MD5 function, so the servlet must accept the
		// plain test-secret that forward sends.
		jdbc.update("INSERT INTO users (userId, loginName, userName, password, email, isAdmin, startUpScreen, host, san, backup, app, storageGroups,"
				+ " lunGroups, virtualizationCenter, managementReports, enterpriseReports) VALUES (?, 'test-external', 'test', MD5('test-secret'), '', 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1)", USER);
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (?, 'test-host', '127.0.14.1', 'Linux'), (?, 'test-switch', '127.0.14.2', 'SNMP')", HOST, SWITCH);
		jdbc.update("INSERT INTO device_to_agent_types (DeviceId, AgentTypeId) VALUES (?, 102), (?, 301)", HOST, SWITCH);
		jdbc.update("INSERT INTO hba_attributes (DeviceId, hbaWWN) VALUES (?, '01.23.45.67.89.ab.cd.14')", HOST);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM hba_attributes WHERE DeviceId = ?", HOST);
		jdbc.update("DELETE FROM device_to_agent_types WHERE DeviceId IN (?, ?)", HOST, SWITCH);
		jdbc.update("DELETE FROM devices WHERE DeviceId IN (?, ?)", HOST, SWITCH);
		jdbc.update("DELETE FROM users WHERE userId = ?", USER);
	}

	private String forward(String... params) throws Exception {
		ExternalAuthenticationServlet servlet = new ExternalAuthenticationServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		request = new MockHttpServletRequest("GET", "/app/ExternalAuthenticationServlet");
		request.setContextPath("/app");
		request.addParameter("loginName", "test-external");
		request.addParameter("password", "test-secret");
		// Pairs are name then value, and setParameter replaces the default, so password and wrong
		// give a bad login. An odd count would run past the end of the array.
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// Even a forward to the login page must come without an exception attribute.
		assertNull(request.getAttribute("exception"));
		return response.getForwardedUrl();
	}

	@Test
	public void logsInAndOpensTheHostOfTheHostName() throws Exception {
		assertEquals(HOST_URL, forward("hostname", "test-host"));
		assertEquals(USER, ((User) request.getSession().getAttribute("sessionCurrentUser")).getUserId());
	}

	@Test
	public void findsTheHostByBareOrDottedWwnOrIpAndOtherDevicesByName() throws Exception {
		assertEquals(HOST_URL, forward("wwn", "0123456789abcd14"));
		assertEquals(HOST_URL, forward("wwn", "01.23.45.67.89.ab.cd.14"));
		// An IP match wins over a host name that matches nothing.
		assertEquals(HOST_URL, forward("ip", "127.0.14.1", "hostname", "nowhere"));
		// A switch found by name opens in the same host frame.
		assertEquals("/ConsoleHostFrameServlet?DeviceId=" + SWITCH + "&GroupId=0&type=Host&externalLink=true", forward("hostname", "test-switch"));
		// A wwn that matches nothing falls back to the host name.
		assertEquals(HOST_URL, forward("wwn", "ff", "hostname", "test-host"));
	}

	@Test
	public void opensTheRequestedPageOrDevice() throws Exception {
		// An explicit deviceid wins over page and is passed through as given, although device 7 is
		// not seeded.
		assertEquals("/ConsoleHostFrameServlet?DeviceId=7", forward("deviceid", "7", "page", "1"));
		assertEquals("/ConsoleMainServlet?userId=" + USER, forward("page", "0"));
		assertEquals("/EventMonitor.do?actionName=main", forward("page", "1"));
		assertEquals("/BackupMonitorServlet?state=frame", forward("page", "3"));
		assertEquals("/EnterpriseBackupSummaryServlet?view=Client%20Groups", forward("page", "5"));
	}

	@Test
	public void sendsFailedLoginsAndUnknownHostsBackToTheLoginPage() throws Exception {
		assertEquals("/jsp/Login.jsp", forward("password", "wrong", "hostname", "test-host"));
		assertEquals("Storage Manager's authentication failed.", request.getAttribute("ErrorMessage"));
		// A failed login leaves no user in the session.
		assertNull(request.getSession().getAttribute("sessionCurrentUser"));

		assertEquals("/jsp/Login.jsp", forward("page", "9"));
		assertEquals("Storage Manager detected that the link is incorrect.", request.getAttribute("ErrorMessage"));

		assertEquals("/jsp/Login.jsp", forward("wwn", "ff", "ip", "127.0.14.99"));
		// Each failed lookup adds a line, in order: the wwn length check, the wwn lookup, then the
		// IP.
		assertEquals("The HBA wwn ff is not 16 characters length.\nThe HBA wwn ff is not in any host.\nThere is no active host with this ip - 127.0.14.99.",
				request.getAttribute("ErrorMessage"));
	}
}
