/*
 * Seeds one HP P4000 series device with two cluster rows, one management group row, two volumes
 * and one hourly performance row. It then opens /ConsoleHpSeries.do through the shared console()
 * helper and checks the model. The newest cluster row must be shown, volumes must come fullest
 * first, and both performance charts must render. A second test removes the asset rows and passes
 * eventLimit=null, checking that the model holds nulls and the default limit while the charts
 * still render. Tables are cleared by device id before setup and after each test.
 */
package com.melnoto.profiler.web.controllers;

import static com.melnoto.profiler.web.controllers.ConsoleEquallogicPsSeriesControllerTest.assertChart;
import static com.melnoto.profiler.web.controllers.ConsoleEquallogicPsSeriesControllerTest.console;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.servlet.ModelAndView;

import com.melnoto.profiler.domain.HpClusterAsset;
import com.melnoto.profiler.domain.HpGroupInfoAsset;
import com.melnoto.support.WebAppContext;

/**
 * The HP series console shows the cluster, its management group, its largest volumes and its
 * performance.
 */
public class ConsoleHpSeriesControllerTest {

	private static final int DEVICE = 991211;
	private static final String[] TABLES = {"hp_cluster_asset", "hp_group_asset", "hp_volumes", "hp_sum_perf", "devices"};

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void cluster() {
		clean();
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (?, 'test-hp', '127.12.1.11', 'HP P4000 Series')", DEVICE);
		// The 'old' cluster row is one day older, so the console must show 'test-cluster' with 3
		// storage nodes.
		jdbc.update("INSERT INTO hp_cluster_asset (DeviceId, Time, ClusterName, StorageNodeCount, TotalMB) VALUES (?, ?, 'old', 2, 10), (?, ?, 'test-cluster', 3, 2048)", DEVICE, now - 86400000L, DEVICE, now);
		jdbc.update("INSERT INTO hp_group_asset (DeviceId, Time, GroupName, ClusterCount) VALUES (?, ?, 'test-mg', 1)", DEVICE, now);
		// Both volumes are 100 MB; 'big' uses 90 MB and 'small' 10 MB, so 'big' must be listed
		// first.
		jdbc.update("INSERT INTO hp_volumes (DeviceId, VolumeName, ClusterName, SizeMB, UsedMB) VALUES (?, 'small', 'test-cluster', 100, 10), (?, 'big', 'test-cluster', 100, 90)", DEVICE, DEVICE);
		// A single hourly row one hour back is the only performance data the charts can plot.
		jdbc.update("INSERT INTO hp_sum_perf (DeviceId, Time, SummaryUnit, TotalLatency, TotalOpsPerSec) VALUES (?, ?, 'Hourly', 2, 50)", DEVICE, now - 3600000L);
	}

	@After
	public void clean() {
		for (String table : TABLES)
			jdbc.update("DELETE FROM " + table + " WHERE DeviceId = ?", DEVICE);
	}

	@Test
	public void showsTheClusterConsole() throws Exception {
		// An explicit eventLimit of 25 must pass through to the model as the string "25".
		ModelAndView mav = console("/ConsoleHpSeries.do", "DeviceId", String.valueOf(DEVICE), "eventLimit", "25");
		assertEquals("ConsoleHpSeries", mav.getViewName());
		Map model = mav.getModel();
		assertEquals("25", model.get("eventLimit"));
		HpClusterAsset cluster = (HpClusterAsset) model.get("consoleStatusClusterAssetInfo");
		assertEquals("test-cluster", cluster.getClusterName());
		assertEquals(3, cluster.getStorageNodeCount());
		assertEquals("test-mg", ((HpGroupInfoAsset) model.get("consoleStatusGroupAssetInfo")).getGroupName());
		List volumes = (List) model.get("volumeList");
		assertEquals("big", ((Map) volumes.get(0)).get("VolumeName"));
		assertChart(model.get("totalLatencyImagePath"));
		assertChart(model.get("totalOpsPerSecImagePath"));
	}

	@Test
	public void aClusterWithNothingCollectedShowsEmptyInformation() throws Exception {
		jdbc.update("DELETE FROM hp_cluster_asset WHERE DeviceId = ?", DEVICE);
		jdbc.update("DELETE FROM hp_group_asset WHERE DeviceId = ?", DEVICE);
		// The literal text "null" as eventLimit is replaced by the default "50", as the assertion
		// below checks.
		Map model = console("/ConsoleHpSeries.do", "DeviceId", String.valueOf(DEVICE), "eventLimit", "null").getModel();
		assertNull(model.get("consoleStatusClusterAssetInfo"));
		assertNull(model.get("consoleStatusGroupAssetInfo"));
		assertEquals("50", model.get("eventLimit"));
		// With no asset rows the charts must still be written, from the hourly performance row
		// left in place.
		assertChart(model.get("totalLatencyImagePath"));
		assertChart(model.get("totalOpsPerSecImagePath"));
	}
}
