package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * The disk usage chart of a host over the chosen period, drawn into the output folder.
 */
public class EnterpriseReportChartServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (915801, 'b15-chart1', 'Windows')");
		long day = 86400000L, now = System.currentTimeMillis();
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, Time, SummaryUnit, UsedMB, TotalMB) VALUES"
				+ " (915801, 'C:', ?, 'Daily', 40, 100), (915801, 'C:', ?, 'Daily', 60, 100)", now - 2 * day, now - day);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_host_disk_usage WHERE DeviceId = 915801");
		jdbc.update("DELETE FROM devices WHERE deviceId = 915801");
	}

	@Test
	public void drawsTheHostsDiskUsage() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/EnterpriseReportChartServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("templateId", "2");
		request.addParameter("os", "All");
		request.addParameter("deviceId", "915801");
		request.addParameter("groupBy", "ent.Time");
		request.addParameter("timePeriodIndex", "2");
		EnterpriseReportChartServlet servlet = new EnterpriseReportChartServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		Map map = (Map) request.getAttribute("map");
		assertEquals("Disk Usage for b15-chart1", map.get("title"));
		assertTrue(response.getForwardedUrl().startsWith("/jsp/EnterpriseReportChart.jsp?fileName=" + map.get("fileName")));
		File chart = new File(PathUtils.getOutputPath(), (String) map.get("fileName"));
		assertTrue(chart.length() > 0);
		chart.delete();
	}
}
