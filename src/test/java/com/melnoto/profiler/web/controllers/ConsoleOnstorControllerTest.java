/*
 * Seeds one ONStor filer across five tables before each test, opens its console through the shared
 * console helper, and checks what the controller put in the model. The setup calls clean first, so
 * rows left by an aborted run cannot collide with the new inserts, and clean runs again after each
 * test. The checks cover product details, virtual servers, summed volume usage, the volume list
 * with its dates, and the CPU and network chart paths.
 */
package com.melnoto.profiler.web.controllers;

import static com.melnoto.profiler.web.controllers.ConsoleEquallogicPsSeriesControllerTest.assertChart;
import static com.melnoto.profiler.web.controllers.ConsoleEquallogicPsSeriesControllerTest.console;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.servlet.ModelAndView;

import com.melnoto.domain.OnstorVolumeUsageTemplate;
import com.melnoto.profiler.domain.EntHostDiskUsageCurrent;
import com.melnoto.profiler.domain.OnstorProdInfoAsset;
import com.melnoto.support.WebAppContext;

/**
 * The ONStor console shows the filer's product, virtual servers, volume usage and performance.
 */
public class ConsoleOnstorControllerTest {

	private static final int DEVICE = 991251;
	/**
	 * Every table listed here is cleared by its DeviceId column.
	 */
	private static final String[] TABLES = {"onstor_prod_info_asset", "onstor_vsvr", "onstor_sum_perf", "ent_host_disk_usage_current", "devices"};

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void filer() {
		clean();
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (?, 'test-onstor', '127.12.1.51', 'ONStor')", DEVICE);
		jdbc.update("INSERT INTO onstor_prod_info_asset (DeviceId, Time, ProductName, Model, SerialNumber) VALUES (?, ?, 'Bobcat', 'B2200', 'SN12')", DEVICE, now);
		// vs2 is inserted before vs1, yet the test expects vs1 first, so the list order cannot
		// come from insertion order alone.
		jdbc.update("INSERT INTO onstor_vsvr (DeviceId, VsvrName, State, IpAddress) VALUES (?, 'vs2', 'up', '127.12.2.2'), (?, 'vs1', 'down', '127.12.2.1')", DEVICE, DEVICE);
		// The hourly performance row is stamped 3,600,000 ms (one hour) before now, which gives
		// the CPU and network charts a point.
		jdbc.update("INSERT INTO onstor_sum_perf (DeviceId, Time, SummaryUnit, CpuBusy, NetworkMBPerSec) VALUES (?, ?, 'Hourly', 40, 5)", DEVICE, now - 3600000L);
		// The two volumes hold 400 and 100 MB total and 300 and 20 MB free; the usage checks below
		// rest on these figures.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, Time, FreeMB, UsedMB, TotalMB) VALUES (?, 'vol_a', 'FS', ?, 300, 100, 400), (?, 'vol_b', 'FS', ?, 20, 80, 100)",
				DEVICE, now, DEVICE, now);
	}

	@After
	public void clean() {
		for (String table : TABLES)
			jdbc.update("DELETE FROM " + table + " WHERE DeviceId = ?", DEVICE);
	}

	@Test
	public void showsTheFilerConsole() throws Exception {
		ModelAndView mav = console("/ConsoleOnstor.do", "DeviceId", String.valueOf(DEVICE), "os", "ONStor");
		assertEquals("ConsoleOnstor", mav.getViewName());
		Map model = mav.getModel();
		assertEquals("ONStor", model.get("os"));
		assertEquals("SN12", ((OnstorProdInfoAsset) model.get("consoleStatusInfo")).getSerialNumber());
		List servers = (List) model.get("vsvrInfoList");
		assertEquals("vs1", ((Map) servers.get(0)).get("VsvrName"));
		assertEquals("down", ((Map) servers.get(0)).get("State"));
		OnstorVolumeUsageTemplate usage = (OnstorVolumeUsageTemplate) model.get("volumeUsage");
		// Total 500 = 400 + 100 and free 320 = 300 + 20, so the usage object sums the volumes.
		assertEquals(500.0, usage.getTotalMB(), 0.001);
		assertEquals(320.0, usage.getFreeMB(), 0.001);
		List volumes = (List) model.get("ehducList");
		// vol_b, with 80 of 100 MB used, is expected before vol_a, with 100 of 400 MB used.
		assertEquals("vol_b", ((EntHostDiskUsageCurrent) volumes.get(0)).getId().getFileSystemId());
		// There is one date entry for each of the two volume rows.
		assertEquals(2, ((Map) model.get("ehducDatesMap")).size());
		assertChart(model.get("cpuImagePath"));
		assertChart(model.get("networkImagePath"));
	}
}
