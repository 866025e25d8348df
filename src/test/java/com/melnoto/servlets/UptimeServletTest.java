/*
 * Runs the uptime servlet on two seeded hosts and compares each rounded share of up time, by host
 * or by OS and over two time ranges. setUp writes four daily summary rows at fixed offsets from
 * now. uptimes sends one request sorted by share, descending, and renders the test rows as
 * name=percent text in list order.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.enterpriseReports.UptimeTemplate;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The uptime report: the share of up time of each host, or each OS, over the last week or year.
 */
public class UptimeServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (915301, 'test-up1', 'testUnix'), (915302, 'test-up2', 'testUnix')");
		// Times are milliseconds back from now, so each row falls inside or outside a range on
		// whatever day the test runs.
		long day = 86400000L, now = System.currentTimeMillis();
		// test-up1 has 90/10 two days ago and 100/0 yesterday; test-up2 has 50/50 yesterday and
		// 0/100 twenty days ago.
		jdbc.update("INSERT INTO ent_sum_uptime (DeviceId, Time, SummaryUnit, upTime, downTime) VALUES (915301, ?, 'Daily', 90, 10),"
				+ " (915301, ?, 'Daily', 100, 0), (915302, ?, 'Daily', 50, 50), (915302, ?, 'Daily', 0, 100)",
				now - 2 * day, now - day, now - day, now - 20 * day);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_sum_uptime WHERE DeviceId IN (915301, 915302)");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (915301, 915302)");
	}

	private String uptimes(String timeRange, String summaryBy) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/UptimeServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("selectedTimeRange", timeRange);
		request.addParameter("summaryBy", summaryBy);
		request.addParameter("sortField", "upTimePercent");
		request.addParameter("sortDirection", "DESC");
		UptimeServlet servlet = new UptimeServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertEquals("/jsp/EnterpriseUptime.jsp?sortField=upTimePercent&sortDirection=DESC", response.getForwardedUrl());
		StringBuilder sb = new StringBuilder();
		for (Iterator it = ((List) request.getAttribute("summariesTable")).iterator(); it.hasNext();) {
			UptimeTemplate t = (UptimeTemplate) it.next();
			// The prefix picks out both host names and the testUnix OS from whatever else the
			// database holds.
			if (t.getName().startsWith("test")) {
				// The share is read as a fraction, so 0.95 shows as 95.
				sb.append(t.getName()).append('=').append(Math.round(t.getUpTimePercent() * 100)).append(' ');
			}
		}
		return sb.toString().trim();
	}

	@Test
	public void sharesOfUpTimeByHostAndByOs() throws Exception {
		// Every row totals 100. Range 1 leaves out the twenty-day-old row: (90+100)/200 = 95 and
		// 50/100 = 50. Range 2 keeps it, so test-up2 falls to 50/200 = 25 and the OS gets 240/400
		// = 60.
		assertEquals("test-up1=95 test-up2=50", uptimes("1", "DeviceHostName"));
		assertEquals("test-up1=95 test-up2=25", uptimes("2", "DeviceHostName"));
		assertEquals("testUnix=60", uptimes("2", "HostOS"));
	}
}
