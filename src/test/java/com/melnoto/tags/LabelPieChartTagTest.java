/*
 * Runs the labelled pie chart tag against a scratch webapp folder. The test checks both the PNG it
 * writes under output/ and the linked img markup. The scratch folder is created before each test
 * and deleted after it, so image names and file counts can be checked.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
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
 * The pie chart with labelled sections, linked at the size the page asks for.
 */
public class LabelPieChartTagTest {

	/**
	 * The output/ folder of the scratch webapp, into which the tag writes its chart images.
	 */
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
	 * Draws one pie at 320 by 200, linked to a fixed console URL. It also checks that the tag
	 * skips its body and lets the rest of the page run.
	 */
	private String draw(GenericPieChartableObject chartObj, String imgName) throws Exception {
		TagHarness page = new TagHarness();
		LabelPieChartTag tag = page.attach(new LabelPieChartTag());
		tag.setChartObj(chartObj);
		tag.setImgName(imgName);
		tag.setLink("/app/Console.do");
		// The target is null here, yet the markup below expects target="text".
		tag.setTarget(null);
		tag.setWidth(320);
		tag.setHeight(200);
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return page.output();
	}

	@Test
	public void drawsTheNamedPieAndLinksItAtTheGivenSize() throws Exception {
		String html = draw(new GenericPieChartableObject(new String[] { "Windows", "Linux" }, new String[] { "blue", "orange" },
				new double[][] { { 3 }, { 2 } }, "Operating systems"), "osPie_test");

		// A named pie is saved as that name plus ".png" in the output folder.
		assertTrue(new File(output, "osPie_test.png").length() > 0);
		assertTrue(html, html.contains("<a href=\"/app/Console.do\" target=\"text\"><img src=\"/app/output/osPie_test.png\" width=\"320\" height=\"200\""));
	}

	@Test
	public void unnamedPiesTakeTheTimeAndEmptyDataShowsNoData() throws Exception {
		// An image name given as the string "null" gets a file named with digits only. The empty
		// data arrays in the second call fall back to the shared no-data image.
		assertTrue(draw(new GenericPieChartableObject(new String[] { "A" }, new String[] { "red" }, new double[][] { { 1 } }, null), "null")
				.matches("(?s).*src=\"/app/output/\\d+\\.png\".*"));
		assertTrue(draw(new GenericPieChartableObject(new String[0], new String[0], new double[0][], null), null)
				.contains("src=\"/app/images/pie_no_data.png\""));
	}

	@Test
	public void aReusedTagNamesEachUnnamedPieAfresh() throws Exception {
		TagHarness page = new TagHarness();
		LabelPieChartTag tag = page.attach(new LabelPieChartTag());
		// The same tag instance is started twice with different values. The two digit names found
		// in the output must differ, so the second image does not overwrite the first.
		tag.setImgName("null");
		for (int i = 1; i <= 2; i++) {
			tag.setChartObj(new GenericPieChartableObject(new String[] { "A" }, new String[] { "red" }, new double[][] { { i } }, null));
			tag.doStartTag();
		}
		Matcher names = Pattern.compile("src=\"/app/output/(\\d+)\\.png\"").matcher(page.output());
		assertTrue(names.find());
		String first = names.group(1);
		assertTrue(names.find());
		assertTrue(first + " twice", !first.equals(names.group(1)));
	}
}
