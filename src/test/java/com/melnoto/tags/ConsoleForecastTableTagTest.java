/*
 * Sets up one test device with three current disk rows and history for one of them, then renders
 * the forecast tag. Per the class comment, each band row reads as counts for today, for 30 days
 * and for six months. setUp first calls tearDown so rows left by an aborted run are removed. row
 * reduces a band's table row to plain text for comparison. The detail popups are left in the page
 * attribute "divBuffer".
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The capacity forecast of the devices' file systems: counted by percent used today and, at the
 * growth of their history, in 30 days and six months.
 */
public class ConsoleForecastTableTagTest {

	/**
	 * Milliseconds in one day, used to place the older history point.
	 */
	private static final long DAY = 86400000L;
	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private final List devices = new ArrayList();

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-forecast-host', '127.0.0.1', 'Linux', 1, 0)");
		// queryForInt needs exactly one device with this host name, which the tearDown call before
		// the insert ensures.
		int device = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-forecast-host'");
		devices.add(DeviceMetaData.getDevice(device));
		long now = System.currentTimeMillis();
		// 750 of 1000 MB used, growing 1 MB a day: 75 % today, 78 % in 30 days, 93 % in 180 days
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, '/testgrow', 'FS', 250, 750, 1000, ?)", device, now);
		// The two history points lie ten days apart; '/testflat' and the share get no history.
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, UsedMB, TotalMB, Time) VALUES (?, '/testgrow', 740, 1000, ?), (?, '/testgrow', 750, 1000, ?)",
				device, now - 10 * DAY, device, now);
		// a local share is no file system: not counted
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, 'test-share', 'Share', 50, 950, 1000, ?)", device, now);
		// a file system without history has no forecast
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, '/testflat', 'FS', 900, 100, 1000, ?)", device, now);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE FileSystemId IN ('/testgrow', '/testflat', 'test-share')");
		jdbc.update("DELETE FROM ent_host_disk_usage WHERE FileSystemId = '/testgrow'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-forecast-host'");
	}

	/**
	 * row finds the first ">" followed by the band label and takes everything up to that row's
	 * closing </tr>. It strips the tags and collapses whitespace, so the label must begin an
	 * element's text.
	 */
	private static String row(String html, String band) {
		int start = html.indexOf(">" + band);
		return html.substring(start + 1, html.indexOf("</tr>", start)).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
	}

	@Test
	public void countsTheFileSystemsByPercentUsedNowAndForecast() throws Exception {
		TagHarness page = new TagHarness();
		ConsoleForecastTableTag tag = page.attach(new ConsoleForecastTableTag());
		tag.setDevices(devices);
		tag.doStartTag();
		String html = page.output();
		// '/testgrow' reaches 93 % only in the six-month column, giving 0 0 1.
		assertEquals("90 - 100% 0 0 1", row(html, "90 - 100%"));
		// '/testgrow' is at 75 % today and 78 % at 30 days, so it is counted in both of those
		// columns.
		assertEquals("70 - 80% 1 1 0", row(html, "70 - 80%"));
		// '/testflat' at 10 % counts only today; the share appears in no band at all.
		assertEquals("0 - 20% 1 0 0", row(html, "0 - 20%"));
		// Having no history, '/testflat' lands in No Prediction for both forecast columns.
		assertEquals("No Prediction 0 1 1", row(html, "No Prediction"));
		assertTrue(page.pageContext.getAttribute("divBuffer").toString().contains("/testgrow"));
	}
}
