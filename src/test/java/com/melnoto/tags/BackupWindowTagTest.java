/*
 * Draws BackupWindowTag over the window 0 to 1000 and reduces its HTML to the width percentages of
 * its cells, in order. Two jobs give the window before, each job, the gap between them and the
 * rest. A job of no length gives empty output.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;

/**
 * The backup window bar: the jobs of a client as coloured spans across its backup window.
 */
public class BackupWindowTagTest {

	private static String draw(BackupWindowTag tag) throws Exception {
		TagHarness page = new TagHarness();
		page.attach(tag);
		tag.setWindowStartTime(0);
		tag.setWindowEndTime(1000);
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		return page.output();
	}

	private static String widths(String html) {
		// Each cell is replaced by its width and a space; a cell is only matched if "</td>" is
		// followed by a newline.
		return Arrays.toString(html.replaceAll("(?s)<td[^>]*width=\"(-?\\d+)%\"[^>]*>.*?</td>\n", "$1 ").trim().split(" "));
	}

	@Test
	public void drawsEachJobAsASpanOfTheWindow() throws Exception {
		BackupWindowTag tag = new BackupWindowTag();
		tag.setTimeString("200-400,500-600");
		tag.setStatus("Successful");
		String html = draw(tag);
		// Jobs 200-400 and 500-600 in a window of 1000 give 20% before, 20% for the first job, a
		// 10% gap, 10% for the second job and 40% after.
		assertEquals("[20, 20, 10, 10, 40]", widths(html));
		assertTrue(html, html.contains("<img src=\"/app/images/pixel.gif\""));

		tag = new BackupWindowTag();
		// A job from -100 to 1500 runs past both ends of the window and becomes 0, 100, 0, with a
		// right-aligned arrow image.
		tag.setStartTimes(Arrays.asList("-100"));
		tag.setEndTimes(Arrays.asList("1500"));
		tag.setStatus("Failed");
		html = draw(tag);
		assertEquals("[0, 100, 0]", widths(html));
		assertTrue(html, html.contains("align=\"right\"><img src=\"/app/images/arrow.gif\""));
	}

	@Test
	public void drawsNothingForASingleJobOfNoLength() throws Exception {
		BackupWindowTag tag = new BackupWindowTag();
		// A single job from 0 to 0 writes nothing.
		tag.setTimeString("0-0");
		tag.setStatus("Missed");
		assertEquals("", draw(tag));
	}
}
