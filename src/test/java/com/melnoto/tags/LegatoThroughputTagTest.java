/*
 * Draws a Legato throughput spark line in each of three units into a scratch webapp. It checks the
 * exact linked img markup at 150 by 120 and that the named PNG was written.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melnoto.chart.TrendingChartable;

/**
 * The spark line of a Legato server's save set throughput, in the unit asked for.
 */
public class LegatoThroughputTagTest {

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
	 * Wraps fixed values as a TrendingChartable whose getValues returns the same array.
	 * LegatoUsageChartTagTest uses it as well.
	 */
	static TrendingChartable values(final double... values) {
		return new TrendingChartable() {
			public double[] getValues() {
				return values;
			}
		};
	}

	@Test
	public void drawsTheValuesInTheUnitAskedForAsALinkedImage() throws Exception {
		for (String units : new String[] { "MB/min", "GB/min", "TB/min" }) {
			TagHarness page = new TagHarness();
			LegatoThroughputTag tag = page.attach(new LegatoThroughputTag());
			tag.setChartObj(values(2048, 1024, 4096));
			tag.setUnits(units);
			tag.setLink("LegatoBackupSummaryServlet?DeviceId=7");
			tag.setAlt("Throughput");
			tag.doStartTag();
			// The whole output must be exactly this one anchor with its img, from start to end.
			// The file name, beginning ThroughputChart_, is captured to look up the image.
			Matcher m = Pattern.compile("^<a href=\"LegatoBackupSummaryServlet\\?DeviceId=7\"><img src=\"/app/output/(ThroughputChart_[^\"]+)\" height=\"120\" width=\"150\" border=\"0\"  alt='Throughput'></a>$")
					.matcher(page.output());
			assertTrue(page.output(), m.find());
			// A file of non-zero length under that name shows the image really was written.
			assertTrue(new File(output, m.group(1)).length() > 0);
		}
	}
}
