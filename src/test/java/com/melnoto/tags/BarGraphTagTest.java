/*
 * Checks the exact HTML of the usage bar tag. draw sets a fixed link, alt and title, runs the
 * start and end tag through TagHarness and returns the page output. The first test compares a
 * whole bar character for character. The second test covers zero, NaN, a high value and the
 * class-based colour coding. Before each test the colour coding setting is reset, so a change made
 * by one test does not carry over into the next.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Test;

import com.melnoto.domain.reporter.ReporterUtils;

/**
 * The horizontal usage bar of the list pages: 25 px segments on a 103 px track, linked and
 * coloured by level.
 */
public class BarGraphTagTest {

	@Before
	public void resetColourCoding() {
		ReporterUtils.setColorCoding("", "percentUsageColorCoding");
	}

	private String draw(float value, String target) throws Exception {
		TagHarness page = new TagHarness();
		BarGraphTag tag = page.attach(new BarGraphTag());
		tag.setValue(value);
		tag.setLink("/app/FileSystem.do?DeviceId=7");
		tag.setTarget(target);
		tag.setAlt("Used");
		tag.setTitle("60 %");
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return page.output();
	}

	@Test
	public void drawsTheValueAsLinkedSegmentsAndAFiller() throws Exception {
		String a = "<a href=\"/app/FileSystem.do?DeviceId=7&target=main\" target=\"main\"><img src=\"/app/images/pixel.gif\" width=\"";
		String img = "\" height=\"13\" border=\"0\"  alt=\"Used\" title=\"60 %\"></a></td>";
		// 60.9 gives coloured segments of 25 + 25 + 10 px, so the fraction is dropped, followed by
		// a 40 px filler cell. Each segment's link gets &target=main appended and also carries
		// target="main".
		assertEquals("<table width=\"105\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#666666\"><tr><td>"
				+ "<table border=\"0\" cellspacing=\"1\" cellpadding=\"0\"><tr>"
				+ "<td bgcolor=\"#f99d1c\">" + a + "25" + img + "<td bgcolor=\"#f99d1c\">" + a + "25" + img
				+ "<td bgcolor=\"#f99d1c\">" + a + "10" + img + "<td bgcolor=\"#666666\">" + a + "40" + img
				+ "</tr></table></td></tr></table>", draw(60.9f, "main"));
	}

	@Test
	public void zeroGivesAnEmptyTrackAndColourCodingUsesItsClasses() throws Exception {
		String empty = draw(0, null);
		// With a null target the link has no target parameter and opens in "text"; a value of 0
		// leaves just a 103 px filler.
		assertTrue(empty, empty.contains("<td bgcolor=\"#666666\"><a href=\"/app/FileSystem.do?DeviceId=7\" target=\"text\"><img src=\"/app/images/pixel.gif\" width=\"103\""));
		// Splitting on "<td" and subtracting one counts the occurrences: only the outer cell and
		// the filler remain, with no segments.
		assertEquals(2, empty.split("<td").length - 1);
		// NaN is drawn like zero, as a full 103 px filler.
		assertTrue(draw(Float.NaN, null).contains("width=\"103\""));
		// At 90 the segments carry bgcolor #e50000 instead of the #f99d1c seen at 60.9.
		assertTrue(draw(90, null).contains("bgcolor=\"#e50000\""));

		// With the thresholds "50,85", 90 falls in the critical class, 60 in warning and 20 in
		// normal.
		ReporterUtils.setColorCoding("50,85", "percentUsageColorCoding");
		assertTrue(draw(90, null).contains("<td class=\"barcritical\">"));
		assertTrue(draw(60, null).contains("<td class=\"barwarning\">"));
		assertTrue(draw(20, null).contains("<td class=\"barnormal\">"));
	}
}
