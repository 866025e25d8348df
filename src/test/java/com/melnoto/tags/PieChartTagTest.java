/*
 * Runs the pie chart tag with a legend against a scratch webapp. It checks the PNG under output/,
 * the colour spacer images, the legend rows and the total. Other cases cover a null chart object,
 * an all-zero one, an unknown colour and whole-number totals.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melnoto.chart.GenericPieChartableObject;

/**
 * The pie chart with its legend of series, amounts and total, as the console pages show it.
 */
public class PieChartTagTest {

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
	 * The title is fixed here. disableDecimal is passed through to control how amounts are
	 * printed.
	 */
	private String draw(GenericPieChartableObject chartObj, boolean disableDecimal) throws Exception {
		TagHarness page = new TagHarness();
		PieChartTag tag = page.attach(new PieChartTag());
		tag.setChartObj(chartObj);
		tag.setTitle("Total Capacity");
		tag.setDisableDecimal(disableDecimal);
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return page.output();
	}

	@Test
	public void drawsThePieIntoTheOutputFolderWithItsLegend() throws Exception {
		// Each label carries its name and amount, and the legend splits them. "Unallocated 70.5
		// GB" shows as the name in a header cell and "70.5 GB" in a data cell.
		String html = draw(new GenericPieChartableObject(new String[] { "Allocated 30.0 GB", "Unallocated 70.5 GB" },
				new String[] { "RED", "GREEN" }, new double[][] { { 30 }, { 70.5 } }, "Total Capacity"), false);

		Matcher m = Pattern.compile("src=\"/app/output/(pieChart_\\d+\\.png)\"").matcher(html);
		assertTrue(html, m.find());
		assertTrue(new File(output, m.group(1)).length() > 0);
		assertTrue(html.contains("/app/images/spacer_red.gif"));
		assertTrue(html.contains("/app/images/spacer_green.gif"));
		assertTrue(html.contains("&nbsp;Unallocated</th>"));
		assertTrue(html.contains("&nbsp;70.5&nbsp;GB</td>"));
		// The total is 30 + 70.5 = 100.5. It is formatted with the default locale's NumberFormat,
		// so the test builds the expected string the same way, then adds a "0" to reach two
		// decimals.
		assertTrue(html.contains("&nbsp;" + java.text.NumberFormat.getInstance().format(100.5) + "0&nbsp;GB"));
		assertTrue(html.contains("title=\"Total Capacity\""));
	}

	@Test
	public void noDataUnknownColoursAndWholeTotals() throws Exception {
		// A null chart object shows the no-data image.
		assertTrue(draw(null, false).contains("src=\"/app/images/pie_no_data.png\""));

		String zero = draw(new GenericPieChartableObject(new String[] { "Used 0 GB" }, new String[] { "green" },
				new double[][] { { 0 } }, null), false);
		assertTrue(zero.contains("/app/images/pie_no_data.png"));
		// A total of zero also shows no data and writes no file, so the output folder stays empty.
		assertEquals(0, output.list().length);

		// The unknown colour "mauve" falls back to the red spacer. With disableDecimal on, the
		// amount 5 prints without decimals.
		String unknown = draw(new GenericPieChartableObject(new String[] { "Used 5 GB" }, new String[] { "mauve" },
				new double[][] { { 5 } }, null), true);
		assertTrue(unknown.contains("/app/images/spacer_red.gif"));
		assertTrue(unknown.contains("&nbsp;5&nbsp;GB</td>"));
		assertFalse(unknown.contains("pie_no_data"));
	}
}
