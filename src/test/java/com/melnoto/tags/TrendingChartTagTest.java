/*
 * Draws a trend of four values, one of them zero, with the trending chart tag into a scratch
 * webapp. It checks that the img's file was written.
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
 * A trend of values over time, drawn as a chart image; only values above zero are plotted.
 */
public class TrendingChartTagTest {

	private File output;

	@Before
	public void setUp() throws Exception {
		output = TagHarness.useScratchWebapp();
	}

	@After
	public void tearDown() throws Exception {
		TagHarness.restoreWebapp(output);
	}

	/**
	 * Reads the file name from the img src and checks that the file exists with content, showing
	 * the output on failure.
	 */
	private void assertImageWritten(String html) {
		Matcher m = Pattern.compile("<img src=\"/app/output/([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		assertTrue(html, new File(output, m.group(1)).length() > 0);
	}

	@Test
	public void drawsTheValues() throws Exception {
		TagHarness page = new TagHarness();
		TrendingChartTag trend = page.attach(new TrendingChartTag());
		// The zero among the values stays out of the plot, but the chart is still drawn.
		trend.setChartObj(new com.melnoto.chart.TrendingChartable() {
			public double[] getValues() {
				return new double[] { 10, 0, 30, 45 };
			}
		});
		trend.setAlt("test trend");
		trend.doStartTag();
		assertImageWritten(page.output());
	}
}
