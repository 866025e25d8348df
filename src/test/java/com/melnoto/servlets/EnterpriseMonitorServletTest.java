/*
 * Seeds two active Linux hosts with fresh real-time samples, test-em-a at 10 percent CPU and
 * test-em-b at 95, then runs the monitor servlet and reads the order of its host templates. Only
 * hosts whose names start with test-em- are compared, so other devices in the database do not
 * change the result. Requests go through the shared get helper of ConsoleHostFrameServletTest,
 * except where a given session user is needed. tearDown also runs at the start of setUp to clear
 * rows a failed run left behind, and it deletes child rows before the groups, users and devices
 * they point to.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.EnterpriseMonitorHostTemplate;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The host monitor: the status of the user's hosts from their latest samples, sorted, with the
 * chosen group, condition and sort handed to the page. A group lists its hosts only to its users.
 */
public class EnterpriseMonitorServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		long now = System.currentTimeMillis();
		// Each pair is a host name and its CPU percent; memory and disk stay at 10 for both.
		for (String[] host : new String[][] { { "test-em-a", "10" }, { "test-em-b", "95" } }) {
			jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, LastCollectTime) VALUES (?, '127.0.0.1', 'Linux', 1, 0, ?)", host[0], now);
			// Selecting the DeviceId from devices ties the sample to the generated id of the host
			// just inserted, and both rows get the same current time.
			jdbc.update("INSERT INTO agent_rt_stats (DeviceId, Time, cpuPercent, memoryPercent, diskPercent) SELECT DeviceId, ?, ?, 10, 10 FROM devices WHERE DeviceHostName = ?",
					now, Double.valueOf(host[1]), host[0]);
		}
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId IN (SELECT groupId FROM groups WHERE groupName = 'test em')");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test em'");
		jdbc.update("DELETE FROM users WHERE userId = 990993");
		jdbc.update("DELETE FROM agent_rt_stats WHERE DeviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'test-em-%')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-em-%'");
	}

	/**
	 * Keeps the servlet's order, joins the names with spaces, and returns an empty string when no
	 * test host is listed.
	 */
	private String hosts(List templates) {
		StringBuilder sb = new StringBuilder();
		for (Object t : templates) {
			String host = ((EnterpriseMonitorHostTemplate) t).getHostName();
			if (host.startsWith("test-em-")) {
				sb.append(host).append(' ');
			}
		}
		return sb.toString().trim();
	}

	@Test
	public void listsTheHostsWithTheirStatusSorted() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/EnterpriseMonitorServlet");
		// The forward echoes the sort and condition, and fills in GroupId=All and
		// showRealTime=true when they are not given.
		assertEquals("/jsp/EnterpriseMonitor.jsp?sortField=cpu&sortDirection=DESC&GroupId=All&condition=allErrors&showRealTime=true",
				ConsoleHostFrameServletTest.get(new EnterpriseMonitorServlet(), request, "sortField", "cpu", "sortDirection", "DESC", "condition", "allErrors")
						.getForwardedUrl());
		// CPU descending puts 95 before 10, so b comes first.
		assertEquals("test-em-b test-em-a", hosts((List) request.getAttribute("templates")));

		request = new MockHttpServletRequest("GET", "/app/EnterpriseMonitorServlet");
		ConsoleHostFrameServletTest.get(new EnterpriseMonitorServlet(), request, "sortField", "hostName", "sortDirection", "ASC");
		// Host names ascending reverse that order.
		assertEquals("test-em-a test-em-b", hosts((List) request.getAttribute("templates")));
	}

	@Test
	public void theFrameStateShowsTheFrame() throws Exception {
		assertEquals("/jsp/EnterpriseMonitorFrame.jsp", ConsoleHostFrameServletTest.get(new EnterpriseMonitorServlet(),
				new MockHttpServletRequest("GET", "/app/EnterpriseMonitorServlet"), "state", "frame").getForwardedUrl());
	}

	@Test
	public void aGroupListsItsHostsOnlyToItsUsers() throws Exception {
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test em')");
		jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (990993, 'testemuser', 5)");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) SELECT d.DeviceId, g.groupId FROM devices d, groups g"
				+ " WHERE d.DeviceHostName = 'test-em-a' AND g.groupName = 'test em'");
		String groupId = String.valueOf(jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test em'"));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/EnterpriseMonitorServlet");
		// With the group chosen, only test-em-a, its sole member, is listed.
		ConsoleHostFrameServletTest.get(new EnterpriseMonitorServlet(), request, "GroupId", groupId);
		assertEquals("test-em-a", hosts((List) request.getAttribute("templates")));

		EnterpriseMonitorServlet servlet = new EnterpriseMonitorServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		request = new MockHttpServletRequest("GET", "/app/EnterpriseMonitorServlet");
		request.addParameter("GroupId", groupId);
		// User 990993 is not linked to the group here, so the same group lists none of the test
		// hosts for them.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(990993));
		servlet.service(request, new MockHttpServletResponse());
		assertEquals("", hosts((List) request.getAttribute("templates")));
	}
}
