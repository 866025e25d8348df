/*
 * Draws the success ratio chart tag for a list of devices over the BackupFixture scenario, with
 * output pointed at a scratch webapp. The pattern requires the linked img of any size and a
 * non-empty image file on disk. It is run with both clients and with an empty list.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melnoto.domain.Device;
import com.melnoto.support.BackupFixture;

/**
 * The success ratio spark line of a set of backup clients over the last 30 days.
 */
public class BackupClientSuccessRatioChartTagTest {

	private final BackupFixture fixture = new BackupFixture();
	private File output;

	@Before
	public void setUp() throws Exception {
		fixture.insert();
		output = TagHarness.useScratchWebapp();
	}

	@After
	public void tearDown() throws Exception {
		TagHarness.restoreWebapp(output);
		fixture.delete();
	}

	private String draw(List devices) throws Exception {
		TagHarness page = new TagHarness();
		BackupClientSuccessRatioChartTag tag = page.attach(new BackupClientSuccessRatioChartTag());
		tag.setDevices(devices);
		tag.setLink("ConsoleBackupClientGroupServlet?GroupId=" + fixture.groupId);
		tag.doStartTag();
		// The query mark is escaped. Height and width may be any numbers, and the group captures
		// the file name.
		Matcher m = Pattern.compile("<a href=\"ConsoleBackupClientGroupServlet\\?GroupId=" + fixture.groupId
				+ "\"><img src=\"/app/output/([^\"]+)\" height=\"\\d+\" width=\"\\d+\" border=\"0\"  alt=''></a>").matcher(page.output());
		assertTrue(page.output(), m.find());
		assertTrue(new File(output, m.group(1)).length() > 0);
		return page.output();
	}

	@Test
	public void drawsTheClientsSuccessRatioAndAnEmptyChartWithoutClients() throws Exception {
		List clients = new ArrayList();
		clients.add(new Device(BackupFixture.CLIENT1));
		clients.add(new Device(BackupFixture.CLIENT2));
		draw(clients);
		// An empty device list still produces a linked, non-empty image.
		draw(new ArrayList());
	}
}
