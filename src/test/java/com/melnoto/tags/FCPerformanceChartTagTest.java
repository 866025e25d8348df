/*
 * Tests two chart tags on hourly port rows inserted for a fixed switch id, unit 'cu12' and VSAN
 * 12. Two rows fall within the last two hours and one is three days old. Each chart's img must be
 * 150 by 100, and its file must exist with content in the scratch output folder. The second test
 * deletes port 2 and reruns the first test in full on the reduced data.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * Spark lines of a fibre channel switch: the total throughput of one unit and the traffic of one
 * VSAN over the last day, from the hourly port summaries.
 */
public class FCPerformanceChartTagTest {

	private static final int SWITCH = 991291;
	private File output;
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void summaries() throws Exception {
		output = TagHarness.useScratchWebapp();
		// Clearing first keeps rows from an aborted run out of the summaries.
		jdbc.update("DELETE FROM fc_sum_custat WHERE deviceID = ?", SWITCH);
		long now = System.currentTimeMillis();
		// The third row, with 999 in every count, is three days old, so it lies outside the last
		// day the charts cover.
		jdbc.update("INSERT INTO fc_sum_custat (deviceID, connUnitPortStatUnitId, connUnitPortStatIndex, vsanID, time, summaryUnit, connUnitPortStatCountTxObjectsPerSec, "
				+ "connUnitPortStatCountRxObjectsPerSec, connUnitPortStatCountTxElementsPerSec, connUnitPortStatCountRxElementsPerSec) VALUES "
				+ "(?, 'cu12', 1, 12, ?, 'Hourly', 100, 50, 2048, 1024), (?, 'cu12', 2, 12, ?, 'Hourly', 30, 20, 1024, 0), (?, 'cu12', 1, 12, ?, 'Hourly', 999, 999, 999, 999)",
				SWITCH, now - 7200000L, SWITCH, now - 3600000L, SWITCH, now - 3 * 86400000L);
	}

	@After
	public void clean() throws Exception {
		jdbc.update("DELETE FROM fc_sum_custat WHERE deviceID = ?", SWITCH);
		TagHarness.restoreWebapp(output);
	}

	/**
	 * Returns the file name so the caller can check its prefix.
	 */
	private String image(String html) {
		Matcher m = Pattern.compile("<img src=\"/app/output/([^\"]+)\" height=\"100\" width=\"150\"").matcher(html);
		assertTrue(html, m.find());
		assertTrue(new File(output, m.group(1)).length() > 0);
		return m.group(1);
	}

	@Test
	public void drawsTheUnitAndVsanThroughput() throws Exception {
		TagHarness page = new TagHarness();
		FCPerformanceChartTag unit = page.attach(new FCPerformanceChartTag());
		unit.setDeviceId(String.valueOf(SWITCH));
		unit.setCuId("cu12");
		unit.setSumObjects(false);
		unit.setConversionFactor(1024);
		unit.doStartTag();
		assertTrue(image(page.output()).startsWith("fibreChannelPerformanceChart_"));

		page = new TagHarness();
		VSanPerfChartTag vsan = page.attach(new VSanPerfChartTag());
		vsan.setDeviceId(SWITCH);
		vsan.setVsanId("12");
		vsan.doStartTag();
		// The VSAN chart's file name carries the VSAN id, 12.
		assertTrue(image(page.output()).startsWith("fibreChannelPerformanceChart_12_"));
		// The folder is expected to hold exactly the two images, one for each chart.
		assertEquals(2, output.list().length);
	}

	@Test
	public void drawsASingleHourlyRow() throws Exception {
		jdbc.update("DELETE FROM fc_sum_custat WHERE deviceID = ? AND connUnitPortStatIndex = 2", SWITCH);
		// Rerunning the whole first test, folder count included, on the remaining rows shows that
		// both charts still draw from a single hourly row in the last day.
		drawsTheUnitAndVsanThroughput();
	}
}
