/*
 * Seeds one HP PolyServe device with file system and disk usage rows, volumes and disks. It then
 * opens /ConsoleHpPolyServe.do through the shared console() helper. The model must sum usage over
 * file systems only, list file systems fullest first, and total the volumes and disks. Volume
 * totals are split into non-dynamic and dynamic. Rows are removed by device id before setup and
 * after the test.
 */
package com.melnoto.profiler.web.controllers;

import static com.melnoto.profiler.web.controllers.ConsoleEquallogicPsSeriesControllerTest.console;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.servlet.ModelAndView;

import com.melnoto.domain.HpPolyServeVolumeUsageTemplate;
import com.melnoto.profiler.domain.EntHostDiskUsageCurrent;
import com.melnoto.support.WebAppContext;

/**
 * The HP PolyServe console shows the cluster's file system usage, its fullest file systems with
 * their trend, and its volumes and disks.
 */
public class ConsoleHpPolyServeControllerTest {

	private static final int DEVICE = 991221;
	private static final String[] TABLES = {"hp_polyserve_volumes", "hp_polyserve_disks", "ent_host_disk_usage_current", "devices"};

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void cluster() {
		clean();
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (?, 'test-polyserve', '127.12.1.21', 'HP PolyServe')", DEVICE);
		// Two 'FS' rows and one 'Disk' row: usage counts only the FS rows, so total is 100 + 100 =
		// 200 MB and used 50 + 90 = 140 MB, while the 999 MB disk is excluded.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, Time, FreeMB, UsedMB, TotalMB) VALUES (?, '/half', 'FS', ?, 50, 50, 100), (?, '/full', 'FS', ?, 10, 90, 100), (?, 'disk0', 'Disk', ?, 0, 999, 999)",
				DEVICE, now, DEVICE, now, DEVICE, now);
		// The non-dynamic volumes v1 and v2 total 2 volumes, 2 + 3 = 5 fragments and 100 + 200 =
		// 300 MB; the dynamic d1 totals 1 volume, 4 fragments and 300 MB.
		jdbc.update("INSERT INTO hp_polyserve_volumes (DeviceId, VolumeName, IsDynamic, Fragments, SizeMB) VALUES (?, 'v1', 0, 2, 100), (?, 'v2', 0, 3, 200), (?, 'd1', 1, 4, 300)", DEVICE, DEVICE, DEVICE);
		// Disks total 2 in count, 1 imported and 500 + 250 = 750 MB.
		jdbc.update("INSERT INTO hp_polyserve_disks (DeviceId, DiskName, Imported, SizeMB) VALUES (?, 'psd1', 1, 500), (?, 'psd2', 0, 250)", DEVICE, DEVICE);
	}

	@After
	public void clean() {
		for (String table : TABLES)
			jdbc.update("DELETE FROM " + table + " WHERE DeviceId = ?", DEVICE);
	}

	@Test
	public void showsTheClusterConsole() throws Exception {
		ModelAndView mav = console("/ConsoleHpPolyServe.do", "DeviceId", String.valueOf(DEVICE));
		assertEquals("ConsoleHpPolyServe", mav.getViewName());
		Map model = mav.getModel();
		HpPolyServeVolumeUsageTemplate usage = (HpPolyServeVolumeUsageTemplate) model.get("volumeUsage");
		assertEquals(200.0, usage.getTotalMB(), 0.001);
		assertEquals(140.0, usage.getUsedMB(), 0.001);
		List fileSystems = (List) model.get("ehducList");
		assertEquals(2, fileSystems.size());
		// '/full' (90 of 100 MB used) sorts ahead of '/half'.
		assertEquals("/full", ((EntHostDiskUsageCurrent) fileSystems.get(0)).getId().getFileSystemId());
		assertEquals(3, ((String[]) ((Map) model.get("ehducDatesMap")).get("/full")).length);
		// Stripping a trailing '.0' lets whole numbers compare the same whether the array holds
		// '5' or '5.0'.
		assertEquals("[2, 5, 300]", Arrays.asList((String[]) model.get("totalVolList")).toString().replaceAll("\\.0\\b", ""));
		assertEquals("[1, 4, 300]", Arrays.asList((String[]) model.get("totalDynVolList")).toString().replaceAll("\\.0\\b", ""));
		assertEquals("[2, 1, 750]", Arrays.asList((String[]) model.get("totalDisks")).toString().replaceAll("\\.0\\b", ""));
	}
}
