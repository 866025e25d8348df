/*
 * Checks ConsoleMainServlet for two users: user 1, who should see a freshly inserted device in the
 * devices list together with today's and last week's backup figures, and a new user with isAdmin 5
 * and no devices, who is forwarded to the startup help page. The get helper logs the given user id
 * into the session, services a GET, asserts that nothing was included and that the forward
 * matches, then returns the request for attribute checks. tearDown deletes the one device and the
 * one user these tests create, both found by fixed names.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.Device;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The user's own console: the devices the user may see with their backup trend, or the startup
 * help for a user who has none.
 */
public class ConsoleMainServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-main-console'");
		jdbc.update("DELETE FROM users WHERE loginName = 'testmainuser'");
	}

	private MockHttpServletRequest get(int userId, String forwardedUrl) throws Exception {
		ConsoleMainServlet servlet = new ConsoleMainServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ConsoleMainServlet");
		request.setContextPath("/app");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertEquals(null, response.getIncludedUrl());
		assertEquals(forwardedUrl, response.getForwardedUrl());
		return request;
	}

	@Test
	public void showsTheDevicesOfTheUserWithTheirBackupTrend() throws Exception {
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-main-console', '127.0.0.1', 'Linux', 1, 0)");
		MockHttpServletRequest request = get(1, "/jsp/ConsoleMain.jsp?unifiedStorage=false");
		boolean found = false;
		// devices is a raw List of Device; the loop only asks that the inserted host be among
		// them, since user 1 may see other devices already in the database.
		for (Object d : (List) request.getAttribute("devices")) {
			found |= "test-main-console".equals(((Device) d).getHostName());
		}
		assertTrue(found);
		assertNotNull(request.getAttribute("todayBuTemp"));
		assertNotNull(request.getAttribute("lastWeekBuTemp"));
	}

	@Test
	public void aUserWithoutDevicesGetsTheStartupHelp() throws Exception {
		// The new user's id is read back by login name after the insert and passed straight to
		// get.
		jdbc.update("INSERT INTO users (loginName, userName, password, isAdmin) VALUES ('testmainuser', 'Main User', 'x', 5)");
		get(jdbc.queryForInt("SELECT userId FROM users WHERE loginName = 'testmainuser'"), "/help/userstartup.jsp");
	}
}
