/*
 * Inserts the backup fixture and builds a summary template for the fixture server over three days
 * with EnterpriseBUSummaryMetaData. It then draws each chart state and checks the legend text and
 * the PNG file behind the img. tearDown restores the webapp before deleting the fixture, the
 * reverse of setUp's order. A template of all-zero values checks that no average is given when
 * there is no data.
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

import com.melnoto.domain.Device;
import com.melnoto.domain.enterpriseReports.BUSummaryTemplate;
import com.melnoto.domain.enterpriseReports.EnterpriseBUSummaryMetaData;
import com.melnoto.support.BackupFixture;

/**
 * The enterprise backup charts of a period, one value a day: amount backed up, throughput and
 * success ratio, with their average and their highest day.
 */
public class EnterpriseBackupChartTagTest {

	private final BackupFixture fixture = new BackupFixture();
	private File output;

	@Before
	public void setUp() throws Exception {
		fixture.insert();
		output = TagHarness.useScratchWebapp();
	}

	@After
	public void tearDown() throws Exception {
		TagHarness.restoreWebapp(output);
		fixture.delete();
	}

	private String draw(BUSummaryTemplate template, long start, long end, String state) throws Exception {
		TagHarness page = new TagHarness();
		EnterpriseBackupChartTag tag = page.attach(new EnterpriseBackupChartTag());
		tag.setTemplate(template);
		tag.setStartTime(start);
		tag.setEndTime(end);
		tag.setState(state);
		tag.doStartTag();
		// The img must be 550 by 150, and its file name must start with enterpriseBackupChart.
		Matcher m = Pattern.compile("<img src=\"/app/output/(enterpriseBackupChart[^\"]+)\" height=\"150\" width=\"550\"").matcher(page.output());
		assertTrue(page.output(), m.find());
		assertTrue(new File(output, m.group(1)).length() > 0);
		return page.output();
	}

	@Test
	public void chartsTheDailyValuesOfTheServersBackups() throws Exception {
		// The window runs from two days before the fixture's cycleStart to one day after it. That
		// is three days, matching the three values per array of the zero template below.
		long start = fixture.cycleStart - 2 * 86400000L;
		long end = fixture.cycleStart + 86400000L;
		List devices = new ArrayList();
		devices.add(new Device(BackupFixture.SERVER));
		BUSummaryTemplate template = EnterpriseBUSummaryMetaData.getBUSummaryForChart(devices, start, end, "Servers");

		String amount = draw(template, start, end, "amount");
		// The 0.67 average is the 2.00 highest day divided over the three days.
		assertTrue(amount, amount.contains("Total GB Backed Up") && amount.contains("Highest Backed Up Amount(2.00)") && amount.contains("Average Backed Up Amount(0.67)"));
		String throughput = draw(template, start, end, "throughput");
		assertTrue(throughput, throughput.contains("Highest Throughput(204.80)"));
		String ratio = draw(template, start, end, "successRatio");
		// Likewise, 16.67 is the 50.00 ratio spread over the three days.
		assertTrue(ratio, ratio.contains("Highest Success Ratio(50.00)") && ratio.contains("Average Success Ratio(16.67)"));

		BUSummaryTemplate none = new BUSummaryTemplate(new float[3], new float[3], new float[3], "Servers", start, end);
		String empty = draw(none, start, end, "amount");
		// With all values zero, the amount chart writes no average in its legend.
		assertTrue(empty, !empty.contains("Average Backed Up Amount"));
	}
}
