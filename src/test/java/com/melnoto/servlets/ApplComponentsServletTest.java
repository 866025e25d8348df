/*
 * Inserts two test-topo- devices, one active and one not, correlates the second with the first,
 * and runs ApplComponentsServlet for the first through ConsoleHostFrameServletTest.get. The
 * nodeInfo attribute it leaves is script text, checked for the root node's link and icon and for
 * the related device as a child node with the inactive icon.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import com.melnoto.support.WebAppContext;

/**
 * The components map of a device: the device and the devices correlated with it, drawn as nodes
 * linked to their consoles.
 */
public class ApplComponentsServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		// Clears leftovers before each test with the same deletes used after it.
		tearDown();
	}

	@After
	public void tearDown() {
		// Correlations are deleted first, while the devices the subquery matches on still exist.
		jdbc.update("DELETE FROM device_correlation WHERE deviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'test-topo-%')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-topo-%'");
	}

	/**
	 * Inserts a device and returns its assigned id, looked up by name because the insert gives no
	 * key back.
	 */
	private int device(String name, int active) {
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES (?, '127.0.0.1', 'Linux', ?, 0)", name, active);
		return jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = ?", name);
	}

	@Test
	public void drawsTheDeviceAndItsCorrelatedDevices() throws Exception {
		int app = device("test-topo-app", 1);
		int db = device("test-topo-db", 0);
		jdbc.update("INSERT INTO device_correlation (deviceId, relatedDeviceId, correlation_type, time) VALUES (?, ?, 5, 1)", app, db);
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ApplComponentsServlet");
		assertEquals("/jsp/TopologyMap.jsp", ConsoleHostFrameServletTest.get(new ApplComponentsServlet(), request, "DeviceId", String.valueOf(app)).getForwardedUrl());
		String nodes = (String) request.getAttribute("nodeInfo");
		assertTrue(nodes, nodes.contains("node" + app + ".link = \"ConsoleHostFrameServlet?DeviceId=" + app + "\";"));
		assertTrue(nodes, nodes.contains("node" + app + ".icon = \"host.gif\";"));
		// The correlated device is drawn as a child node of the app device.
		assertTrue(nodes, nodes.contains("node" + db + ".parent=node" + app + ";"));
		// Active 0 on the db device gives it the inactive host icon.
		assertTrue(nodes, nodes.contains("node" + db + ".icon = \"host_inactive.gif\";"));
	}
}
