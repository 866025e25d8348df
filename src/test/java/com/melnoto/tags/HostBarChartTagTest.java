/*
 * Builds the host status bar tag on a mock page and checks the colour and width of each cell in
 * its HTML with regular expressions.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The host status bar: the width of each color is its share of the hosts.
 */
public class HostBarChartTagTest {

	/**
	 * Sets the red, orange and green counts and the order string, runs the tag's start, and
	 * returns what it wrote to the response.
	 */
	private String draw(int red, int orange, int green, String order) throws Exception {
		TagHarness page = new TagHarness();
		HostBarChartTag tag = page.attach(new HostBarChartTag());
		tag.setRedNum(red);
		tag.setOrangeNum(orange);
		tag.setGreenNum(green);
		tag.setColorOrder(order);
		tag.doStartTag();
		return page.output();
	}

	@Test
	public void eachColorTakesItsShareOfTheBar() throws Exception {
		// Hosts 1, 1 and 2 out of 4 give widths 25, 25 and 50. The cells come in red, orange,
		// green order, as "rog" asks.
		String html = draw(1, 1, 2, "rog");
		assertTrue(html, html.matches("(?s).*#e50000\" align=\"center\" width=\"25\".*#f99d1c\" align=\"center\" width=\"25\".*#2BAA2B\" align=\"center\" width=\"50\".*"));
		// With no hosts at all, the green cell comes first under "gro", gets width 33 and shows
		// the count 0, ahead of the red cell.
		html = draw(0, 0, 0, "gro");
		assertTrue(html, html.matches("(?s).*#2BAA2B\" align=\"center\" width=\"33\"><font size=\"1\" color=\"black\">0</font>.*#e50000.*"));
	}
}
