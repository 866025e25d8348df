/*
 * Drives ConsoleHostFrameServlet, ConsoleRealTimeHostServlet and ConsoleRealTimeFrameServlet
 * against the shared database and checks where each request is forwarded. Each test inserts
 * devices whose host names start with test-frame-, and tearDown deletes them after every test.
 * Requests go through the static get helper, which initialises the servlet, logs in user 1 and
 * fails if the servlet includes a page instead of forwarding. The route depends on HostOS and
 * PollFlag: a PollFlag of 1 sends a Linux host to the real time frame servlet instead of its
 * console page.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpServlet;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The frame of a device's console: it sends each kind of device to its console page, a real time
 * device to the real time frame, an unknown device back to the login page.
 */
public class ConsoleHostFrameServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		// The pattern covers every name device() is given in this class, so a failed assertion
		// still leaves no rows behind. It must run between tests, because two tests both insert
		// test-frame-live and device() looks the id up by name.
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-frame-%'");
	}

	private int device(String name, String os, int pollFlag) {
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, PollFlag, LastCollectTime) VALUES (?, '127.0.0.1', ?, 1, 0, ?, 1)",
				name, os, pollFlag);
		return jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = ?", name);
	}

	/**
	 * Parameters come as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
	 * on the last name. The assertNull makes any response that went through an include fail here,
	 * so callers only need to look at the forwarded URL.
	 */
	static MockHttpServletResponse get(HttpServlet servlet, MockHttpServletRequest request, String... params) throws Exception {
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		request.setContextPath("/app");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		return response;
	}

	/**
	 * DeviceId is already set, so params carries only the extras such as target and eventLimit,
	 * and only the forwarded URL comes back.
	 */
	private String frameOf(int deviceId, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ConsoleHostFrameServlet");
		request.addParameter("DeviceId", String.valueOf(deviceId));
		return get(new ConsoleHostFrameServlet(), request, params).getForwardedUrl();
	}

	@Test
	public void sendsEachDeviceToItsConsole() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ConsoleHostFrameServlet");
		int host = device("test-frame-host", "Linux", 0);
		// With no eventLimit parameter the forward carries eventLimit=50.
		assertEquals("/jsp/ConsoleHostFrame.jsp?eventLimit=50", get(new ConsoleHostFrameServlet(), request, "DeviceId", String.valueOf(host)).getForwardedUrl());
		assertTrue(request.getAttribute("pageTitle").toString().contains("test-frame-host"));

		// Given values pass through in the order the caller listed them.
		assertEquals("/jsp/ConsoleHostFrame.jsp?target=disks&eventLimit=25", frameOf(host, "target", "disks", "eventLimit", "25"));
		assertEquals("/jsp/DNSMonitorFrame.jsp", frameOf(device("test-frame-dns", "DNS", 0)));
		int esx = device("test-frame-esx", "VMware ESX", 0);
		// An ESX host goes to VCConsoleServlet with its OS, space left as is, and its id in the
		// query string.
		assertEquals("/VCConsoleServlet?os=VMware ESX&DeviceId=" + esx, frameOf(esx));
		// PollFlag 1 wins over the Linux OS that otherwise leads to ConsoleHostFrame.jsp.
		assertEquals("/ConsoleRealTimeFrameServlet?eventLimit=50", frameOf(device("test-frame-live", "Linux", 1)));
	}

	@Test
	public void anUnknownDeviceGoesBackToTheLoginPage() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ConsoleHostFrameServlet");
		// -13 matches no DeviceId, and the error text echoes the id exactly as it was requested.
		assertEquals("/jsp/Login.jsp", get(new ConsoleHostFrameServlet(), request, "DeviceId", "-13").getForwardedUrl());
		assertEquals("There is no active host with this deviceid - -13.", request.getAttribute("ErrorMessage"));
	}

	@Test
	public void theRealTimeConsoleShowsTheDevicesTitleAndCollectionState() throws Exception {
		int live = device("test-frame-live", "Linux", 1);
		// device() writes LastCollectTime 1; setting it to 0 is what the not-collected message
		// below is expected to follow from.
		jdbc.update("UPDATE devices SET LastCollectTime = 0 WHERE DeviceId = ?", live);
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ConsoleRealTimeHostServlet");
		assertEquals("/jsp/ConsoleRealTimeHost.jsp", get(new ConsoleRealTimeHostServlet(), request, "DeviceId", String.valueOf(live)).getForwardedUrl());
		assertTrue(request.getAttribute("pageTitle").toString().contains("test-frame-live"));
		assertEquals("Device has not collected yet.", request.getAttribute("titleBarDiagnoseNotCollectedMsg"));

		request = new MockHttpServletRequest("GET", "/app/ConsoleRealTimeFrameServlet");
		assertEquals("/jsp/ConsoleRealTimeFrame.jsp", get(new ConsoleRealTimeFrameServlet(), request, "DeviceId", String.valueOf(live)).getForwardedUrl());
	}
}
