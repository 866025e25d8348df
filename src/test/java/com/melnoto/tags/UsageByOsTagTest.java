/*
 * Inserts two Solaris hosts, each with one 3072 MB file system, then renders usage per OS in GB.
 * It checks the host count, the summed used and free space, and that both file systems are listed
 * in the popup buffer left in the page context.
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
 * The storage of the devices per operating system: hosts, file systems, used and free space, and
 * a popup of the file systems of each OS.
 */
public class UsageByOsTagTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		// Deletes by name patterns, because the ids are assigned by the database.
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE FileSystemId LIKE '/testos%'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-os-%'");
	}

	/**
	 * For each host name, inserts an active device and one file system of 3072 MB (2048 used, 1024
	 * free), then loads it the way the console would.
	 */
	private List devices(String... hosts) {
		List devices = new ArrayList();
		for (String host : hosts) {
			jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES (?, '127.0.0.1', 'Solaris', 1, 0)", host);
			int id = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = ?", host);
			jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, ?, 'FS', 1024, 2048, 3072, 1)",
					id, "/testos-" + host);
			devices.add(DeviceMetaData.getDevice(id));
		}
		return devices;
	}

	@Test
	public void sumsTheStorageOfEachOs() throws Exception {
		TagHarness page = new TagHarness();
		UsageByOsTag tag = page.attach(new UsageByOsTag());
		tag.setDevices(devices("test-os-a", "test-os-b"));
		tag.setUnits("GB");
		tag.doStartTag();
		// Whitespace is collapsed so the table can be matched as a single line.
		String html = page.output().replaceAll("\\s+", " ");
		// Both hosts are Solaris, so they are counted on one row as 2.
		assertTrue(html, html.contains("> Solaris </td><td class=\"tabledata\" nowrap align=\"center\"> 2</td>"));
		// Used is 2 × 2048 MB = 4096 MB = 4.0 GB, and free is 2 × 1024 MB = 2.0 GB.
		assertTrue(html, html.contains("> 4.0 GB </td><td class=\"tabledata\" nowrap align=\"right\"> 2.0 GB </td>"));
		// The popup for the Solaris row is kept in the page attribute "divBuffer4" rather than in
		// the response.
		String popup = page.pageContext.getAttribute("divBuffer4").toString();
		assertTrue(popup, popup.contains("/testos-test-os-a") && popup.contains("/testos-test-os-b"));
	}
}
