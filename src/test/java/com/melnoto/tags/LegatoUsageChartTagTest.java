/*
 * Draws the Legato usage bar chart into a scratch webapp twice, once without a link and once with
 * one. It checks the img markup and that the image file was written.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The bar chart of the sizes of a Legato server's save sets.
 */
public class LegatoUsageChartTagTest {

	private File output;

	@Before
	public void setUp() throws Exception {
		output = TagHarness.useScratchWebapp();
	}

	@After
	public void tearDown() throws Exception {
		TagHarness.restoreWebapp(output);
	}

	@Test
	public void drawsTheValuesAsBarsWithOrWithoutALink() throws Exception {
		TagHarness page = new TagHarness();
		LegatoUsageChartTag tag = page.attach(new LegatoUsageChartTag());
		// Reuses the throughput test's value wrapper. The values include the fraction 0.5.
		tag.setChartObj(LegatoThroughputTagTest.values(10, 0.5, 3));
		tag.doStartTag();
		// With no link set, the output is a bare img with an empty alt and no surrounding anchor.
		Matcher m = Pattern.compile("^<img src=\"/app/output/(legatoUsageChart_[^\"]+)\" height=\"120\" width=\"150\" border=\"0\"  alt=''>$").matcher(page.output());
		assertTrue(page.output(), m.find());
		assertTrue(new File(output, m.group(1)).length() > 0);

		page = new TagHarness();
		tag = page.attach(new LegatoUsageChartTag());
		// A single value is enough to draw. With a link set, the img is wrapped in an anchor to
		// it.
		tag.setChartObj(LegatoThroughputTagTest.values(1));
		tag.setLink("LegatoBackupSummaryServlet?DeviceId=7");
		tag.doStartTag();
		assertTrue(page.output(), page.output().startsWith("<a href=\"LegatoBackupSummaryServlet?DeviceId=7\"><img src=\"/app/output/legatoUsageChart_"));
	}
}
