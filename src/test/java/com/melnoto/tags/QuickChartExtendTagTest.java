/*
 * Inserts a report template, a device and two disk samples from the last two hours. It then runs
 * the quick chart tag for a percentage expression over one day and checks that the chart image was
 * written to a scratch webapp.
 */
package com.melnoto.tags;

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
 * The percent chart of a device's field over the last day, drawn as a chart image.
 */
public class QuickChartExtendTagTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Stays null if setUp fails before the scratch folder exists, which tearDown checks for.
	 */
	private File output;

	@Before
	public void setUp() throws Exception {
		// Calling tearDown first removes rows left by an earlier run that stopped early. At that
		// point output is still null, so no folder is restored.
		tearDown();
		output = TagHarness.useScratchWebapp();
		// Template 925601 joins disk usage to devices. It charts by a.FileSystemId, takes time
		// from a.Time and selects the device by a.DeviceId.
		jdbc.update("INSERT INTO reporter_templates (OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, JoinStatement, chartingSeries,"
				+ " deviceType, timeField, deviceString) VALUES ('Windows', 'test Percent', 925601, 'Test',"
				+ " 'ent_host_disk_usage a JOIN devices b ON b.DeviceId = a.DeviceId', '', 2, 't', '', 'a.FileSystemId', 1, 'a.Time', 'a.DeviceId')");
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (925601, 'test-win', 'Windows')");
		// Samples taken 2 hours and 1 hour ago, 250 and 400 MB used of 500 MB, both fall inside
		// the one-day period used below.
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, Time, UsedMB, TotalMB) VALUES (925601, 'C:', ?, 250, 500),"
				+ " (925601, 'C:', ?, 400, 500)", System.currentTimeMillis() - 7200000L, System.currentTimeMillis() - 3600000L);
	}

	@After
	public void tearDown() throws Exception {
		if (output != null) {
			TagHarness.restoreWebapp(output);
		}
		jdbc.update("DELETE FROM ent_host_disk_usage WHERE DeviceId = 925601");
		jdbc.update("DELETE FROM devices WHERE deviceId = 925601");
		jdbc.update("DELETE FROM reporter_templates WHERE TemplateId = 925601");
	}

	@Test
	public void drawsThePercentOfTheDevice() throws Exception {
		TagHarness page = new TagHarness();
		QuickChartExtendTag chart = page.attach(new QuickChartExtendTag());
		chart.setTemplateId(925601);
		// The field is a SQL expression over the joined aliases. For the two samples it gives 100
		// × 250 / 500 = 50 and 100 × 400 / 500 = 80.
		chart.setFieldToChart("100 * a.UsedMB / a.TotalMB");
		chart.setDeviceId(925601);
		// 86400000 ms is one day, counted back from now.
		chart.setTimePeriod(86400000L);
		chart.setTitle("Used %");
		chart.setIsPercentage(true);
		chart.doStartTag();
		Matcher m = Pattern.compile("<img src=\"/app/output/([^\"]+)\"").matcher(page.output());
		assertTrue(page.output(), m.find());
		assertTrue(new File(output, m.group(1)).length() > 0);
	}
}
