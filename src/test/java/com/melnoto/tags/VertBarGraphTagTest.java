/*
 * Drives the vertical bar tag through doStartTag and doEndTag on a fresh harness for each value,
 * then reads the written HTML. A grey filler row is written first, followed by coloured cells of
 * at most 25 px, with the cells summing to the value.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;

/**
 * The vertical percentage bar: stacked 25 px cells under a grey filler, coloured by level.
 */
public class VertBarGraphTagTest {

	/**
	 * Each call attaches a new tag to a new harness, so the output of one draw never carries over
	 * into the next.
	 */
	private String draw(float value) throws Exception {
		TagHarness page = new TagHarness();
		VertBarGraphTag tag = page.attach(new VertBarGraphTag());
		tag.setValue(value);
		tag.setLink("/app/Console.do?DeviceId=7");
		tag.setAlt("CPU");
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return page.output();
	}

	@Test
	public void drawsTheValueAsStackedCellsUnderAFiller() throws Exception {
		// The value 60.9 is cut to 60. That gives a 40 px filler (100 - 60) and cells of 10, 25
		// and 25 px, with the partial cell on top.
		String html = draw(60.9f);
		String cell = "<tr><td bgcolor=\"#f99d1c\"><a href=\"/app/Console.do?DeviceId=7\"><img src=\"/app/images/pixel.gif\" width=\"13\" height=\"";
		assertTrue(html, html.contains("<tr><td bgcolor=\"#666666\"><a href=\"/app/Console.do?DeviceId=7\"><img src=\"/app/images/pixel.gif\" width=\"13\" height=\"40\""
				+ " border=\"0\"  alt=\"CPU\"></a></td></tr>" + cell + "10\""));
		assertTrue(html.endsWith(cell + "25\" border=\"0\"  alt=\"CPU\"></a></td></tr>" + cell + "25\" border=\"0\"  alt=\"CPU\"></a></td></tr></table></td></tr></table>"));
	}

	@Test
	public void levelsPickTheColourAndTheHeightIsKeptBetweenOneAndAHundred() throws Exception {
		// The test checks only two colours: 90 gives red and 40 gives green.
		assertTrue(draw(90).contains("#e50000"));
		assertTrue(draw(40).contains("#2BAA2B"));
		// A value of 0 still draws a 1 px cell, and 250 is cut down to 100.
		assertTrue(draw(0).contains("height=\"1\""));
		String full = draw(250);
		// The split count minus one gives the number of 25 px cells. This works because the output
		// does not end with that text. At 100 there are four cells and no filler row.
		assertEquals(4, full.split("height=\"25\"").length - 1);
		assertTrue(!full.contains("#666666\"><a"));
	}
}
