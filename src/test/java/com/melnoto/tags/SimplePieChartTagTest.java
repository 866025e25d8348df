/*
 * Runs the plain pie chart tag into a scratch webapp. It checks the exact img markup for a named
 * file, the generated name when none is given, and how the tag handles unknown colours and data
 * with no positive value.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The plain pie chart image of a data array and its colour names.
 */
public class SimplePieChartTagTest {

	private File output;

	@Before
	public void setUp() throws Exception {
		output = TagHarness.useScratchWebapp();
	}

	@After
	public void tearDown() throws Exception {
		TagHarness.restoreWebapp(output);
	}

	private String draw(double[][] yData, String[] colors, String fileName, String mrep) throws Exception {
		TagHarness page = new TagHarness();
		// The request attribute "mrep" is set before the tag runs, because the tag can only see it
		// through the page's request.
		page.request.setAttribute("mrep", mrep);
		SimplePieChartTag tag = page.attach(new SimplePieChartTag());
		tag.setyData(yData);
		tag.setColors(colors);
		tag.setFileName(fileName);
		tag.setAlt("Disk use");
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return page.output();
	}

	@Test
	public void drawsThePieImage() throws Exception {
		String html = draw(new double[][] { { 40 }, { 60 } }, new String[] { "red", "green" }, "hostDisk_test", "host-7");

		assertTrue(new File(output, "hostDisk_test.png").length() > 0);
		// The tag writes the whole markup at a fixed height of 100 and width of 160, with the alt
		// given and an empty title.
		assertEquals("<img src=\"/app/output/hostDisk_test.png\" height=\"100\" width=\"160\" border=\"0\"  alt=\"Disk use\"  title=\"\" >", html);
	}

	@Test
	public void unknownColoursTurnGreyAndNoPositiveValueShowsNoData() throws Exception {
		String[] colors = { "mauve" };
		// A null file name makes the tag name the image simplePieChart_ followed by digits.
		draw(new double[][] { { 5 } }, colors, null, null);
		// The tag rewrites the caller's colours array in place, turning the unknown name into the
		// grey spacer.
		assertEquals("spacer_grey.gif", colors[0]);
		assertTrue(output.list()[0].matches("simplePieChart_\\d+\\.png"));

		// Values 0 and -2 have nothing positive to draw, and a null data array likewise shows the
		// no-data image.
		assertTrue(draw(new double[][] { { 0 }, { -2 } }, new String[] { "red", "green" }, "testnone", null)
				.startsWith("<img src=\"/app/images/pie_no_data.png\""));
		assertTrue(draw(null, new String[0], "testnull", null).startsWith("<img src=\"/app/images/pie_no_data.png\""));
		// Neither no-data call writes an image, so only the first pie's file is in the folder.
		assertEquals(1, output.list().length);
	}
}
