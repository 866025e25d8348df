/*
 * Inserts one hourly dns_sum_monitor row for a fixed device id into the last full hour and renders
 * the uptime chart tag. The test checks that the img written to the page points to a non-empty
 * file in the scratch output folder. tearDown deletes the row and restores the webapp.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.domain.Device;
import com.melnoto.support.WebAppContext;

/**
 * The availability of the DNS servers per hour, drawn as stacked bars.
 */
public class DNSUptimeBarChartTagTest {

	private static final int DEVICE = 913202;
	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private File output;

	@Before
	public void setUp() throws Exception {
		output = TagHarness.useScratchWebapp();
		long now = System.currentTimeMillis();
		// Subtracting now % 3600000 floors to the start of the current hour, and one more hour
		// gives the last full hour: 10:25 becomes 09:00.
		long lastHour = now - now % 3600000L - 3600000L;
		// 3000000 ms up plus 600000 ms down make 3600000 ms, exactly one hour.
		jdbc.update("INSERT INTO dns_sum_monitor (DeviceId, Time, SummaryUnit, upTime, downTime) VALUES (?, ?, 'Hourly', 3000000, 600000)", DEVICE, lastHour);
	}

	@After
	public void tearDown() throws Exception {
		jdbc.update("DELETE FROM dns_sum_monitor WHERE DeviceId = ?", DEVICE);
		TagHarness.restoreWebapp(output);
	}

	/**
	 * The devices are built in memory with only their id set.
	 */
	private List devices() {
		Device device = new Device();
		device.setDeviceID(DEVICE);
		List devices = new ArrayList();
		devices.add(device);
		return devices;
	}

	/**
	 * The captured group is the file name after /app/output/; File.length() returns 0 for a
	 * missing file, so the second assertion fails for an absent or empty image.
	 */
	private void assertImageWritten(String html) {
		Matcher m = Pattern.compile("<img src=\"/app/output/([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		assertTrue(new File(output, m.group(1)).length() > 0);
	}

	@Test
	public void drawsTheUptimeOfTheServers() throws Exception {
		TagHarness page = new TagHarness();
		DNSUptimeBarChartTag dns = page.attach(new DNSUptimeBarChartTag());
		dns.setDevices(devices());
		dns.setTimeRangeIndex(0);
		dns.setTitle(" All Groups");
		dns.doStartTag();
		assertImageWritten(page.output());
	}
}
