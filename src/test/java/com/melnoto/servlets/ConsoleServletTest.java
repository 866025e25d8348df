package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.chart.GenericPieChartableObject;
import com.melnoto.domain.Device;
import com.melnoto.domain.DiskUsageByFileSystemTemplate;
import com.melnoto.domain.DiskUsageTemplate;
import com.melnoto.domain.PerformanceTemplate;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.tags.EventsByOsTag;

/**
 * The console of a device or a group: it routes by the device's OS and role and gathers what the
 * chosen console shows from the collected data.
 */
public class ConsoleServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private int hostId;
	private int groupId;

	@Before
	public void setUp() {
		tearDown();
		hostId = device("b13-console-host", "Linux");
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, '/b13a', 'FS', 100, 900, 1000, 1)", hostId);
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, '/b13b', 'FS', 900, 100, 1000, 1)", hostId);
		jdbc.update("INSERT INTO groups (groupName) VALUES ('b13 Console Group')");
		groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'b13 Console Group'");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (?, ?)", hostId, groupId);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE FileSystemId LIKE '/b13%'");
		jdbc.update("DELETE FROM trapsinfo WHERE description = 'i24c event'");
		jdbc.update("DELETE FROM qntm_status_perf_dxi WHERE DeviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'b13-console-%')");
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId IN (SELECT groupId FROM groups WHERE groupName = 'b13 Console Group')");
		jdbc.update("DELETE FROM groups WHERE groupName = 'b13 Console Group'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'b13-console-%'");
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE FileSystemId = 'i24-group'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'i24-%'");
	}

	private int device(String name, String os) {
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, LastCollectTime) VALUES (?, '127.0.0.1', ?, 1, 0, 1)", name, os);
		return jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = ?", name);
	}

	private MockHttpServletRequest get(String... params) throws Exception {
		ConsoleServlet servlet = new ConsoleServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ConsoleServlet");
		request.setContextPath("/app");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		request.setAttribute("includedUrl", response.getIncludedUrl());
		return request;
	}

	@Test
	public void showsTheHostConsoleWithItsDiskUsage() throws Exception {
		MockHttpServletRequest request = get("DeviceId", String.valueOf(hostId), "frameFlag", "true");
		assertNull(request.getAttribute("includedUrl"));
		assertEquals("/jsp/ConsoleHost.jsp", request.getAttribute("forwardedUrl"));
		DiskUsageTemplate usage = (DiskUsageTemplate) request.getAttribute("diskUsage");
		assertEquals(1000.0, usage.getUsedMb(), 0.001);
		assertEquals(1000.0, usage.getFreeMb(), 0.001);
		assertEquals(2, usage.getFileSystems());
		List topTen = (List) request.getAttribute("topTen");
		assertEquals("/b13a", ((DiskUsageByFileSystemTemplate) topTen.get(0)).getFileSystemId());
		assertEquals("b13-console-host", request.getAttribute("hostname"));
	}

	@Test
	public void withoutTheFrameFlagADeviceGoesToItsFrame() throws Exception {
		assertEquals("/ConsoleHostFrameServlet", get("DeviceId", String.valueOf(hostId)).getAttribute("forwardedUrl"));
	}

	@Test
	public void showsTheConsoleOfAGroupWithItsDevices() throws Exception {
		MockHttpServletRequest request = get("GroupId", String.valueOf(groupId));
		assertNull(request.getAttribute("includedUrl"));
		assertEquals("/jsp/Console.jsp?hasBuClients=false", request.getAttribute("forwardedUrl"));
		List devices = (List) request.getAttribute("devices");
		assertEquals(1, devices.size());
		assertEquals(hostId, ((Device) devices.get(0)).getDeviceId());
	}

	@Test
	public void countsTheEventsOfAGroupByOs() throws Exception {
		jdbc.update("INSERT INTO trapsinfo (deviceId, severity, description, firstTimeStamp, lastTimeStamp) VALUES (?, 2, 'i24c event', ?, ?)",
				hostId, System.currentTimeMillis(), System.currentTimeMillis());
		MockHttpServletRequest request = get("GroupId", String.valueOf(groupId));
		MockPageContext pageContext = new MockPageContext(WebAppContext.servletContext(), request, new MockHttpServletResponse());
		EventsByOsTag tag = new EventsByOsTag();
		tag.setPageContext(pageContext);
		tag.setEvents((List) request.getAttribute("events"));
		tag.doStartTag();
		String table = ((MockHttpServletResponse) pageContext.getResponse()).getContentAsString();
		assertTrue(table, table.contains("> Linux </td>") && table.contains("return false;\" name=\"Linux\" href=\"javascript:void(0)\">1</a>"));
		assertTrue(pageContext.getAttribute("divBuffer3").toString().contains("i24c event"));
	}

	@Test
	public void aDxiGetsItsCapacityAndDeduplicationTrend() throws Exception {
		int dxi = device("b13-console-dxi", "Quantum DXi6500");
		long hourAgo = System.currentTimeMillis() - 3600000L;
		jdbc.update("INSERT INTO qntm_status_perf_dxi (DeviceId, Time, ElementType, UsedSpaceInBytes, DedupPercent) VALUES (?, ?, 'Storage', 5368709120, 42)", dxi, hourAgo);
		MockHttpServletRequest request = get("DeviceId", String.valueOf(dxi), "frameFlag", "true");
		assertEquals("/jsp/ConsoleQuantumDXi.jsp?DeviceId=" + dxi, request.getAttribute("forwardedUrl"));
		assertEquals(5.0, ((Number) ((PerformanceTemplate) request.getAttribute("usedCapacityInGB")).getValues().get(0)).doubleValue(), 0.001);
		assertEquals(42.0, ((Number) ((PerformanceTemplate) request.getAttribute("dedupPercent")).getValues().get(0)).doubleValue(), 0.001);
	}

	@Test
	public void genericSanAndXiotechOpenTheirOwnConsoles() throws Exception {
		int san = device("i24-san", "Generic SAN");
		jdbc.update("UPDATE devices SET Parameters = '500' WHERE DeviceId = ?", san);
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, UsedMB, TotalMB, Time) VALUES (?, 'i24-group', 'SANGroup', 0, 1536, 1)", san);
		MockHttpServletRequest request = get("DeviceId", String.valueOf(san), "frameFlag", "true");
		assertEquals("/jsp/ConsoleGenericSAN.jsp?DeviceId=" + san, request.getAttribute("forwardedUrl"));
		assertEquals("1.5 Allocated GB", ((GenericPieChartableObject) request.getAttribute("chartObj")).getSeries()[0]);
		int xiotech = device("i24-xiotech", "Xiotech");
		assertEquals("/jsp/ConsoleXiotech.jsp?DeviceId=" + xiotech, get("DeviceId", String.valueOf(xiotech), "frameFlag", "true").getAttribute("forwardedUrl"));
	}

	@Test
	public void aDeviceThatNoLongerExistsShowsTheErrorPage() throws Exception {
		MockHttpServletRequest request = get("DeviceId", "-13", "frameFlag", "true");
		assertEquals("/error.do", request.getAttribute("includedUrl"));
		assertTrue(((Exception) request.getAttribute("exception")).getMessage().contains("no longer exists"));
	}
}
