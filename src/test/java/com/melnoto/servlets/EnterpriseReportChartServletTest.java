/*
 * Seeds one Windows host, 915801, with two daily disk-usage rows for C: (40 and then 60 MB used of
 * 100, two days and one day before now) and draws charts of it through the chart servlet. The
 * chart helper runs the servlet as user 1 and checks that the forward names the file the servlet
 * wrote into the output folder and that the file is not empty. It then deletes the file and
 * returns the map of chart values left on the request. setUp calls tearDown first, so leftover
 * rows from an interrupted run are cleared.
 */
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
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (915801, 'test-chart1', 'Windows')");
		// Times are epoch milliseconds, and one day is 86400000 ms.
		long day = 86400000L, now = System.currentTimeMillis();
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, Time, SummaryUnit, UsedMB, TotalMB) VALUES"
				+ " (915801, 'C:', ?, 'Daily', 40, 100), (915801, 'C:', ?, 'Daily', 60, 100)", now - 2 * day, now - day);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId = 915811");
		jdbc.update("DELETE FROM groups WHERE groupId = 915811");
		jdbc.update("DELETE FROM ent_host_disk_usage WHERE DeviceId = 915801");
		jdbc.update("DELETE FROM devices WHERE deviceId = 915801");
	}

	private Map chart(String templateId, String os, String groupId, String deviceId) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/EnterpriseReportChartServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("templateId", templateId);
		request.addParameter("os", os);
		request.addParameter("groupId", groupId);
		request.addParameter("deviceId", deviceId);
		// Groups by the Time column; timePeriodIndex is passed as given.
		request.addParameter("groupBy", "ent.Time");
		request.addParameter("timePeriodIndex", "2");
		EnterpriseReportChartServlet servlet = new EnterpriseReportChartServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// An included URL would mean the servlet took its error path.
		assertNull(response.getIncludedUrl());
		Map map = (Map) request.getAttribute("map");
		assertTrue(response.getForwardedUrl().startsWith("/jsp/EnterpriseReportChart.jsp?fileName=" + map.get("fileName")));
		File chart = new File(PathUtils.getOutputPath(), (String) map.get("fileName"));
		// A non-empty file shows the chart was drawn; deleting it keeps the output folder from
		// filling up across runs.
		assertTrue(chart.length() > 0);
		chart.delete();
		return map;
	}

	/** Disk usage by OS (template 1) and by group (template 4) with an OS or a group chosen. */
	@Test
	public void drawsTheDiskUsageOfAnOsAndOfAGroup() throws Exception {
		// The seeded rows have no os value until here, and template 1 selects them by os.
		jdbc.update("UPDATE ent_host_disk_usage SET os = 'Windows' WHERE DeviceId = 915801");
		jdbc.update("INSERT INTO groups (groupId, groupName) VALUES (915811, 'test chart group')");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (915801, 915811)");
		assertEquals("Disk Usage for Windows", chart("1", "Windows", "", "").get("title"));
		// For the group template the title is the group's name.
		assertEquals("test chart group", chart("4", "", "915811", "").get("title"));
	}

	@Test
	public void drawsTheHostsDiskUsage() throws Exception {
		assertEquals("Disk Usage for test-chart1", chart("2", "All", "", "915801").get("title"));
	}
}
