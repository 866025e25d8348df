/*
 * Tests the bar chart tag against one daily summary row of a fixed server id. setUp switches to a
 * scratch webapp and replaces any row for that id with one dated a day and a half back. Each test
 * renders the tag through TagHarness and checks both the img markup and the PNG file written to
 * the output folder. tearDown removes the row and restores the webapp. The second test also shows
 * that an id list holding something other than an Integer makes doStartTag throw
 * ClassCastException.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * The backed up amount per period as bars with the number of backed up clients of the backup
 * servers as a line, from their summary rows.
 */
public class BarChartTagTest {

	private static final int SERVER = 916016;
	private File output;
	private JdbcTemplate jdbc;

	@Before
	public void setUp() throws Exception {
		output = TagHarness.useScratchWebapp();
		jdbc = WebAppContext.jdbc();
		// Deleting first means a row left behind by an aborted run cannot add a second summary for
		// the same server.
		jdbc.update("DELETE FROM ent_bu_server_summary WHERE DeviceId = ?", SERVER);
		// 36 * 3600000 ms is 129,600,000 ms, a day and a half; the same instant is used as both
		// Time and backupEndTime.
		long dayAndHalfAgo = System.currentTimeMillis() - 36 * 3600000L;
		jdbc.update("INSERT INTO ent_bu_server_summary (DeviceId, Time, SummaryUnit, uniqueClients, backedupAmount, backupEndTime)"
				+ " VALUES (?, ?, 'Daily', 4, 2048, ?)", SERVER, dayAndHalfAgo, dayAndHalfAgo);
	}

	@After
	public void tearDown() throws Exception {
		jdbc.update("DELETE FROM ent_bu_server_summary WHERE DeviceId = ?", SERVER);
		TagHarness.restoreWebapp(output);
	}

	/**
	 * The 600 by 250 size set here is what the img pattern in the first test expects to find in
	 * the output.
	 */
	private String draw(float[] values, String backupType) throws Exception {
		TagHarness page = new TagHarness();
		BarChartTag tag = page.attach(new BarChartTag());
		tag.setChartValues(values);
		tag.setId_List(Arrays.asList(Integer.valueOf(SERVER)));
		tag.setBackup_Type(backupType);
		tag.setWidth(600);
		tag.setHeight(250);
		// The tag writes everything on start and skips its body; on end it lets the page continue.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return page.output();
	}

	@Test
	public void drawsTheDailyAmountsAndClientsIntoTheOutputFolder() throws Exception {
		float[] daily = new float[30];
		// Index 28 of 30 is the second-to-last period; its value 2048 equals the backedupAmount
		// inserted in setUp.
		daily[28] = 2048;
		String html = draw(daily, "Daily");

		// The captured group is the image file name, which must then exist with content in the
		// output folder.
		Matcher m = Pattern.compile("<img src=\"/app/output/(barChart_\\d+\\.png)\" height=\"250\" width=\"600\" border=\"0\" ").matcher(html);
		assertTrue(html, m.find());
		assertTrue(new File(output, m.group(1)).length() > 0);
	}

	@Test
	public void periodsWithoutDataStillGiveAChartAndANonIntegerIdFails() throws Exception {
		assertTrue(draw(new float[12], "Weekly").contains("/app/output/barChart_"));
		// The output folder is expected to hold only the image just drawn.
		assertEquals(1, output.list().length);

		TagHarness page = new TagHarness();
		BarChartTag tag = page.attach(new BarChartTag());
		tag.setChartValues(new float[6]);
		tag.setId_List(Collections.singletonList("not an id"));
		tag.setBackup_Type("Monthly");
		try {
			tag.doStartTag();
			// Reached only if doStartTag returns normally; the catch takes only
			// ClassCastException, so any other exception also fails the test.
			throw new AssertionError("a non-Integer id must fail");
		} catch (ClassCastException expected) {
		}
	}
}
