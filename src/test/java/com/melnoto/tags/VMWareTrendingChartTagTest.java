/*
 * Checks that the trending chart tag turns per-day rows into an image file and an img tag that
 * points at it. Before each test the harness switches the webapp's output directory to one it
 * returns, and after each test that same directory is handed back to be restored. The test reads
 * the generated file name from the img tag and checks the file under that directory.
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
 * The running and not running virtual machines per day, drawn as stacked bars.
 */
public class VMWareTrendingChartTagTest {

	private File output;

	@Before
	public void setUp() throws Exception {
		output = TagHarness.useScratchWebapp();
	}

	@After
	public void tearDown() throws Exception {
		TagHarness.restoreWebapp(output);
	}

	private void assertImageWritten(String html) {
		// The group captures the file name after /app/output/, up to the closing quote.
		Matcher m = Pattern.compile("<img src=\"/app/output/([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		// File.length() is 0 for a missing file, so this one check catches both a missing image
		// and an empty one.
		assertTrue(html, new File(output, m.group(1)).length() > 0);
	}

	@Test
	public void drawsTheMachinesOfEachDay() throws Exception {
		long now = System.currentTimeMillis();
		TagHarness page = new TagHarness();
		VMWareTrendingChartTag vms = page.attach(new VMWareTrendingChartTag());
		// Each row holds two counts and a time in ms. The second row is now and the first is
		// 86,400,000 ms (one day) earlier.
		vms.setChartObj(new long[][] { { 3, 1, now - 86400000L }, { 4, 0, now } });
		vms.setAlt("test machines");
		vms.doStartTag();
		assertImageWritten(page.output());
	}
}
