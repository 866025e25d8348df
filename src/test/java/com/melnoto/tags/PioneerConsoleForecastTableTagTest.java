/*
 * Puts a device with one file system that is 95% full in the database and renders the forecast
 * table for it. It checks that the file system is counted in the 90–100% band and listed in the
 * popup buffer the tag leaves in the page context.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The file system capacity forecast of the unified storage console.
 */
public class PioneerConsoleForecastTableTagTest {

	/**
	 * Shared database access from the test web context. Rows are inserted directly and removed in
	 * tearDown.
	 */
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		// Removes the rows by their test file system and host name, because the device id is only
		// known from the database.
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE FileSystemId = '/testpioneer'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-pioneer'");
	}

	@Test
	public void countsAFullFileSystemInTheTopBand() throws Exception {
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-pioneer', '127.0.0.1', 'Linux', 1, 0)");
		int id = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-pioneer'");
		// 950 MB used of 1000 MB total gives 95.00%, which lands in the top band.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, '/testpioneer', 'FS', 50, 950, 1000, 1)", id);
		List devices = new ArrayList();
		devices.add(DeviceMetaData.getDevice(id));
		TagHarness page = new TagHarness();
		PioneerConsoleForecastTableTag tag = page.attach(new PioneerConsoleForecastTableTag());
		tag.setDevices(devices);
		tag.doStartTag();
		String html = page.output().replaceAll("\\s+", " ");
		// Whitespace is collapsed first, so only the tokens matter. The count cell after the
		// 90–100% label must start with the anchor fsa1.
		assertTrue(html, html.contains("90 - 100%</font></td> <td class=\"tabledata\" align=\"center\" nowrap> <a id=\"fsa1\""));
		// The tag stores the popup markup in the page attribute "divBuffer" rather than writing it
		// to the response.
		String popup = page.pageContext.getAttribute("divBuffer").toString();
		assertTrue(popup, popup.contains("/testpioneer") && popup.contains("95.00%"));
	}
}
