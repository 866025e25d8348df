/*
 * Exercises the VMware console servlet in three states against a Virtual Center, a cluster and an
 * ESX host inserted before each test. The Virtual Center and the cluster are each related to the
 * host, and the host has one current stats row, so the totals and percentages come from that one
 * row. vc and esx keep the ids read back in setUp. get asserts the forward and returns the request
 * for its attributes.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import com.melnoto.domain.dto.ESXInfo;
import com.melnoto.support.WebAppContext;

/**
 * The VMware consoles: a Virtual Center with the totals and status panel of its hosts, the virtualization
 * dashboard of the clusters' hosts, and the capacity planner's input.
 */
public class VCConsoleServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private int vc;
	private int esx;

	@Before
	public void setUp() {
		tearDown();
		vc = device("test-vc", "VMware VC");
		int cluster = device("test-cluster", "VMware CLUSTER");
		esx = device("test-esx", "VMware ESX");
		// Type 1 relates the Virtual Center to the host and type 12 relates the cluster to it.
		jdbc.update("INSERT INTO vmware_relationships (fromId, toId, type) VALUES (?, ?, 1), (?, ?, 12)", vc, esx, cluster, esx);
		// One host: 2 CPUs at 2000 MHz with 500 in use, and 4096 MB of memory with 1024 used.
		jdbc.update("INSERT INTO vmware_stats_host_current (deviceId, numCpu, cpuMhz, cpuUsageMhz, memoryMB, memoryUsageMB) VALUES (?, 2, 2000, 500, 4096, 1024)", esx);
	}

	@After
	public void tearDown() {
		// Relationship and stats rows go before the devices, because their subqueries look up the
		// ids by host name.
		jdbc.update("DELETE FROM vmware_relationships WHERE fromId IN (SELECT DeviceId FROM devices WHERE DeviceHostName IN ('test-vc', 'test-cluster'))");
		jdbc.update("DELETE FROM vmware_stats_host_current WHERE deviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-esx')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName IN ('test-vc', 'test-cluster', 'test-esx')");
	}

	private int device(String name, String os) {
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, LastCollectTime) VALUES (?, '127.0.0.1', ?, 1, 0, 1)", name, os);
		// The id is read back by host name, which is unique because setUp clears earlier rows
		// first.
		return jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = ?", name);
	}

	private MockHttpServletRequest get(String forwardedUrl, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/VCConsoleServlet");
		assertEquals(forwardedUrl, ConsoleHostFrameServletTest.get(new VCConsoleServlet(), request, params).getForwardedUrl());
		return request;
	}

	@Test
	public void showsTheTotalsAndTheStatusPanelOfTheHostsOfAVirtualCenter() throws Exception {
		MockHttpServletRequest request = get("/jsp/ConsoleVirtualCenter.jsp", "DeviceId", String.valueOf(vc));
		Map asset = (Map) request.getAttribute("allFAReps");
		assertEquals(1, ((Number) asset.get("hostCount")).intValue());
		// 2000 and 1024 are the cpuMhz and memoryUsageMB of the single host row.
		assertEquals(2000L, ((Number) asset.get("cpuTotalMhz")).longValue());
		assertEquals(1024L, ((Number) asset.get("memoryUsedMB")).longValue());
		String panel = request.getAttribute("divBuffer2").toString();
		assertTrue(panel.contains(">test-esx&nbsp;</a>"));
		// The icon path runs from the first /images/ to the end of the first .png, and it must
		// name a resource in the web application.
		String icon = panel.substring(panel.indexOf("/images/"), panel.indexOf(".png") + 4);
		assertNotNull(icon, WebAppContext.servletContext().getResource(icon));
	}

	@Test
	public void theDashboardListsTheHostsOfTheClusters() throws Exception {
		List hosts = (List) get("/jsp/VCDashBoard.jsp", "state", "vmware").getAttribute("ESXInfo");
		ESXInfo mine = null;
		for (Object h : hosts) {
			if (((ESXInfo) h).getDeviceId() == esx) {
				mine = (ESXInfo) h;
			}
		}
		assertEquals("test-esx", mine.getHostName());
		// 25.0 is 500 of 2000 MHz in use.
		assertEquals(25.0, mine.getCpuUsagePercent(), 0.001);
	}

	@Test
	public void theCapacityPlannerOffersTheServersToVirtualize() throws Exception {
		// This Linux device is removed in finally because tearDown does not match its name.
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-esx-p2v', '127.0.0.1', 'Linux', 1, 0)");
		try {
			MockHttpServletRequest request = get("/jsp/VCapacityPlannerInput.jsp", "state", "capacityPlan");
			assertEquals("2", request.getAttribute("selectHost"));
			boolean found = false;
			for (Object d : (List) request.getAttribute("OSList")) {
				found |= "test-esx-p2v".equals(((com.melnoto.domain.Device) d).getHostName());
			}
			assertTrue(found);
		} finally {
			jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-esx-p2v'");
		}
	}
}
