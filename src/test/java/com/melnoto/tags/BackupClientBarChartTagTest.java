/*
 * Adds two daily server summaries to BackupFixture, points output at a scratch webapp, and draws
 * the reliability chart tag. It checks the img tag written to the page and that the image file
 * written to the output directory is not empty. tearDown deletes the summaries, restores the
 * webapp and removes the fixture rows.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melnoto.domain.Device;
import com.melnoto.support.BackupFixture;

/**
 * The reliability spark line of a backup server: the share of successful clients of each of the
 * last 30 days, from its daily server summaries.
 */
public class BackupClientBarChartTagTest {

	private final BackupFixture fixture = new BackupFixture();
	private File output;

	@Before
	public void setUp() throws Exception {
		fixture.insert();
		// The returned directory receives the chart image and is handed back to restoreWebapp in
		// tearDown.
		output = TagHarness.useScratchWebapp();
		// The day before the cycle start has 9 of 10 clients successful. Two days before has 1 of
		// 2 successful, with one missed.
		fixture.jdbc.update("INSERT INTO ent_bu_server_summary (DeviceId, Time, SummaryUnit, clientsSuccessful, clientsFailed, clientsMissed) VALUES"
				+ " (?, ?, 'Daily', 9, 1, 0), (?, ?, 'Daily', 1, 0, 1)", BackupFixture.SERVER, fixture.cycleStart - 86400000L, BackupFixture.SERVER,
				fixture.cycleStart - 2 * 86400000L);
	}

	@After
	public void tearDown() throws Exception {
		fixture.jdbc.update("DELETE FROM ent_bu_server_summary WHERE DeviceId = ?", BackupFixture.SERVER);
		TagHarness.restoreWebapp(output);
		fixture.delete();
	}

	private String draw(Device device, String link) throws Exception {
		TagHarness page = new TagHarness();
		BackupClientBarChartTag tag = page.attach(new BackupClientBarChartTag());
		tag.setDevice(device);
		tag.setBuWindowMidnight(fixture.cycleStart);
		tag.setLink(link);
		tag.setAlt("Reliability");
		tag.doStartTag();
		// The group captures the image file name under /app/output, so the file can be checked on
		// disk. The two spaces before alt match the tag's output exactly.
		Matcher m = Pattern.compile("<img src=\"/app/output/(backupClientChart_[^\"]+)\" height=\"120\" width=\"150\" border=\"0\"  alt='Reliability'>").matcher(page.output());
		assertTrue(page.output(), m.find());
		assertTrue(new File(output, m.group(1)).length() > 0);
		return page.output();
	}

	@Test
	public void drawsTheServersDailySuccessShareLinkedOrNot() throws Exception {
		String html = draw(new Device(BackupFixture.SERVER), "ConsoleBackupServerServlet?DeviceId=" + BackupFixture.SERVER);
		// With a link, the img is wrapped in an anchor to that link.
		assertTrue(html, html.startsWith("<a href=\"ConsoleBackupServerServlet?DeviceId=" + BackupFixture.SERVER + "\"><img "));
		// With no device and no link, the output starts with a bare img, and draw still requires a
		// non-empty image file.
		assertTrue(draw(null, null).startsWith("<img "));
	}
}
