/*
 * Renders the composed bar tag at height 9 and width 130 and checks its HTML. Each test counts the
 * 31 px segments and reads the filler width. draw returns the page output after the start and end
 * tag.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;

/**
 * The wider percentage bar: 31 px segments on a 128 px track at the height the page asks for.
 */
public class ComposedBarGraphTagTest {

	private String draw(float value, String link) throws Exception {
		TagHarness page = new TagHarness();
		ComposedBarGraphTag tag = page.attach(new ComposedBarGraphTag());
		tag.setValue(value);
		tag.setLink(link);
		tag.setHeight(9);
		tag.setWidth(130);
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return page.output();
	}

	@Test
	public void scalesThePercentageToTheTrack() throws Exception {
		String html = draw(50, "/app/Lun.do");
		assertTrue(html, html.startsWith("<table width=\"130\""));
		// Splitting and subtracting one counts occurrences: 50 gives two 31 px segments, and the
		// filler is 61 px wide.
		assertEquals(2, html.split("width=\"31\" height=\"9\"").length - 1);
		assertTrue(html.contains("<td bgcolor=\"#666666\"><a href=\"/app/Lun.do\" target=\"text\"><img src=\"/app/images/pixel.gif\" width=\"61\""));
	}

	@Test
	public void fullAndZeroValues() throws Exception {
		// 150 still gives only four segments. With a null link, no anchor is written at all.
		String full = draw(150, null);
		assertEquals(4, full.split("width=\"31\" height=\"9\"").length - 1);
		assertTrue(!full.contains("<a "));
		// Zero leaves a single 128 px wide cell at the requested height.
		assertTrue(draw(0, null).contains("width=\"128\" height=\"9\""));
	}
}
