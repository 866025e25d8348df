/*
 * Seeds one EMC Isilon device with a cluster status row, two usage rows and one hourly performance
 * row. It then opens /ConsoleIsilon.do through the shared console() helper. The model must hold a
 * status array, usage converted from MB to GB from the newest row, and three charts. A second test
 * deletes the status and usage rows and checks that the status fields are null, the capacity zero
 * and the charts still written. Rows are removed by device id before setup and after each test.
 */
package com.melnoto.profiler.web.controllers;

import static com.melnoto.profiler.web.controllers.ConsoleEquallogicPsSeriesControllerTest.assertChart;
import static com.melnoto.profiler.web.controllers.ConsoleEquallogicPsSeriesControllerTest.console;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.servlet.ModelAndView;

import com.melnoto.domain.IsilonClusterUsageTemplate;
import com.melnoto.support.WebAppContext;

/**
 * The Isilon console shows the cluster's status, its usage in GB and its CPU and throughput.
 */
public class ConsoleIsilonControllerTest {

	private static final int DEVICE = 991231;
	private static final String[] TABLES = {"isilon_cluster_status", "isilon_cluster_usage", "isilon_sum_perf", "devices"};

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void cluster() {
		clean();
		long now = System.currentTimeMillis();
		// LastCollectTime is two minutes back; the test expects the first 'hostStatus' entry to be
		// non-empty, while entries 1 to 3 come from the status row.
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS, LastCollectTime) VALUES (?, 'test-isilon', '127.12.1.31', 'EMC Isilon', ?)", DEVICE, now - 120000L);
		jdbc.update("INSERT INTO isilon_cluster_status (DeviceId, ClusterName, Time, ClusterGUID, ClusterHealth) VALUES (?, 'test-isi', ?, 'guid-12', 'ok')", DEVICE, now);
		// The newest usage row holds 4096, 1024 and 3072 MB, which the console reports as 4, 1 and
		// 3 GB (each divided by 1024); the older row of 1 MB values must be ignored.
		jdbc.update("INSERT INTO isilon_cluster_usage (DeviceId, Time, CapacityMB, UsedMB, AvailableMB) VALUES (?, ?, 1, 1, 1), (?, ?, 4096, 1024, 3072)", DEVICE, now - 86400000L, DEVICE, now);
		// One hourly row feeds the CPU, inbound and outbound throughput charts.
		jdbc.update("INSERT INTO isilon_sum_perf (DeviceId, Time, SummaryUnit, CpuBusy, ThroughPutMBSecIn, ThroughPutMBSecOut) VALUES (?, ?, 'Hourly', 35, 12, 8)", DEVICE, now - 3600000L);
	}

	@After
	public void clean() {
		for (String table : TABLES)
			jdbc.update("DELETE FROM " + table + " WHERE DeviceId = ?", DEVICE);
	}

	@Test
	public void showsTheClusterConsole() throws Exception {
		ModelAndView mav = console("/ConsoleIsilon.do", "DeviceId", String.valueOf(DEVICE));
		assertEquals("ConsoleIsilon", mav.getViewName());
		Map model = mav.getModel();
		String[] status = (String[]) model.get("hostStatus");
		assertTrue(status[0], status[0].length() > 0);
		assertEquals("test-isi", status[1]);
		assertEquals("guid-12", status[2]);
		assertEquals("ok", status[3]);
		IsilonClusterUsageTemplate usage = (IsilonClusterUsageTemplate) model.get("clusterUsage");
		assertEquals(4.0, usage.getCapacity(), 0.001);
		assertEquals(1.0, usage.getUsed(), 0.001);
		assertEquals(3.0, usage.getAvailable(), 0.001);
		assertChart(model.get("cpuImagePath"));
		assertChart(model.get("throughPutSecInImagePath"));
		assertChart(model.get("throughPutSecOutImagePath"));
	}

	@Test
	public void aClusterNeverCollectedHasNoStatusAndNoUsage() throws Exception {
		jdbc.update("DELETE FROM isilon_cluster_status WHERE DeviceId = ?", DEVICE);
		jdbc.update("DELETE FROM isilon_cluster_usage WHERE DeviceId = ?", DEVICE);
		Map model = console("/ConsoleIsilon.do", "DeviceId", String.valueOf(DEVICE)).getModel();
		// With no status row, index 1 of the array stays null instead of the array being absent.
		assertNull(((String[]) model.get("hostStatus"))[1]);
		// Without usage rows the template is still present, with zero capacity.
		assertEquals(0.0, ((IsilonClusterUsageTemplate) model.get("clusterUsage")).getCapacity(), 0.0);
		assertChart(model.get("cpuImagePath"));
		assertChart(model.get("throughPutSecInImagePath"));
		assertChart(model.get("throughPutSecOutImagePath"));
	}
}
