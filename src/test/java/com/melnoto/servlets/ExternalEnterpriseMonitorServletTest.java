/*
 * Seeds three devices and one disk-usage row through JdbcTemplate, then runs
 * ExternalEnterpriseMonitorServlet with a mock GET. The session holds user 1 and the "continue"
 * value. The templates helper returns only the "test-" host rows and leaves the response in a
 * field, so a test can check the forwarded URL afterwards. The tests check the default host-name
 * order, descending name order, and sorting by disk usage. They also check that the sort, group,
 * condition and real-time choices are echoed back in the forwarded URL.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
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
 * The external host monitor: one status row per monitored device, sorted by the chosen column.
 */
public class ExternalEnterpriseMonitorServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Response of the most recent templates call; it is overwritten on every call.
	 */
	private MockHttpServletResponse response;

	@Before
	public void setUp() {
		// Clearing first removes rows left by an interrupted run, since the inserts use fixed
		// DeviceIds that would otherwise collide.
		tearDown();
		long now = System.currentTimeMillis();
		// test-mon-c has LastCollectTime 0 and never appears in the results. test-mon-b is
		// inserted before test-mon-a, so an ascending result shows real sorting rather than
		// insertion order.
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS, LastCollectTime) VALUES (141431, 'test-mon-b', '127.0.14.31', 'Linux', ?),"
				+ " (141432, 'test-mon-a', '127.0.14.32', 'Linux', ?), (141433, 'test-mon-c', '127.0.14.33', 'Linux', 0)", now, now);
		// Only test-mon-b gets a usage row, 99 of 100 MB. That makes its du status ERROR and puts
		// it first when sorting by du descending.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, UsedMB, TotalMB) VALUES (141431, '/', 'FS', 99, 100)");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE DeviceId = 141431");
		jdbc.update("DELETE FROM devices WHERE DeviceId BETWEEN 141431 AND 141433");
	}

	/**
	 * Params are name/value pairs. realTime goes into the "continue" session attribute, and the
	 * returned list keeps the servlet's order.
	 */
	private List<EnterpriseMonitorHostTemplate> templates(String realTime, String... params) throws Exception {
		ExternalEnterpriseMonitorServlet servlet = new ExternalEnterpriseMonitorServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ExternalEnterpriseMonitorServlet");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		// A null realTime, as in the first test, still yields showRealTime=true in the forwarded
		// URL.
		request.getSession().setAttribute("continue", realTime);
		response = new MockHttpServletResponse();
		servlet.service(request, response);
		List<EnterpriseMonitorHostTemplate> mine = new ArrayList<EnterpriseMonitorHostTemplate>();
		for (Object o : (List) request.getAttribute("templates")) {
			if (((EnterpriseMonitorHostTemplate) o).getHostName().startsWith("test-")) {
				mine.add((EnterpriseMonitorHostTemplate) o);
			}
		}
		return mine;
	}

	private static String names(List<EnterpriseMonitorHostTemplate> templates) {
		List<String> names = new ArrayList<String>();
		for (EnterpriseMonitorHostTemplate t : templates) {
			names.add(t.getHostName());
		}
		return names.toString();
	}

	@Test
	public void listsTheCollectedDevicesByHostName() throws Exception {
		assertEquals("[test-mon-a, test-mon-b]", names(templates(null)));
		// The defaults asserted here are sortField hostName, ASC, GroupId All and condition All.
		assertEquals("/jsp/ExternalEnterpriseMonitor.jsp?sortField=hostName&sortDirection=ASC&GroupId=All&condition=All&showRealTime=true", response.getForwardedUrl());
	}

	@Test
	public void sortsByTheChosenColumnOfTheLastCollection() throws Exception {
		assertEquals("[test-mon-b, test-mon-a]", names(templates("true", "sortField", "hostName", "sortDirection", "DESC")));
		// Even with GroupId 3 and condition allErrors, both collected test devices are still
		// returned.
		List<EnterpriseMonitorHostTemplate> byUsage = templates("false", "sortField", "du", "sortDirection", "DESC", "GroupId", "3", "condition", "allErrors");
		assertEquals("[test-mon-b, test-mon-a]", names(byUsage));
		assertEquals(EnterpriseMonitorHostTemplate.ERROR, byUsage.get(0).getDuStatus());
		assertEquals("/jsp/ExternalEnterpriseMonitor.jsp?sortField=du&sortDirection=DESC&GroupId=3&condition=allErrors&showRealTime=false", response.getForwardedUrl());
		// Ascending du puts test-mon-a, which has no usage row, before test-mon-b at 99%.
		assertEquals("[test-mon-a, test-mon-b]", names(templates("false", "sortField", "du", "sortDirection", "ASC")));
	}
}
