/*
 * Checks that LegatoBackupSummaryServlet lists legato_savesets rows by when they completed. With
 * only a DeviceId it returns the save sets of the recent past; with start and end fields it
 * returns those of that period; with state=frame it forwards to a frame page instead.
 * BackupFixture supplies the server device, the JDBC template and the request helper. setUp
 * inserts two save sets for that server, and tearDown removes them before the fixture's own rows.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.support.BackupFixture;

/**
 * The save sets a Legato server completed in the last day or in a chosen period.
 */
public class LegatoBackupSummaryServletTest {

	private final BackupFixture fixture = new BackupFixture();

	@Before
	public void setUp() {
		// The fixture rows are inserted before the save sets, and tearDown reverses the order:
		// save sets are deleted first, then fixture.delete runs.
		fixture.insert();
		long now = System.currentTimeMillis();
		// test-ss1 started an hour ago and completed a minute ago, so it is the only row in the
		// default window. test-ss2 carries fixed millisecond timestamps that the test expects
		// inside the requested period and not in the last day.
		fixture.jdbc.update("INSERT INTO legato_savesets (DeviceId, ssid, clientName, saveSetName, level, status, sizeKB, files, saveTime, completedTime, volume, pool)"
				+ " VALUES (?, 'test-ss1', 'test-client1', '/home', 'full', 'complete', 10240, 12, ?, ?, 'test-vol', 'Default'),"
				+ " (?, 'test-ss2', 'test-client2', '/var', 'incr', 'complete', 512, 3, 1262350800000, 1262354400000, 'test-vol', 'Default')",
				BackupFixture.SERVER, now - 3600000L, now - 60000L, BackupFixture.SERVER);
	}

	@After
	public void tearDown() {
		fixture.jdbc.update("DELETE FROM legato_savesets WHERE DeviceId = ?", BackupFixture.SERVER);
		fixture.delete();
	}

	@Test
	public void listsTheSaveSetsOfTheLastDayOrOfAPeriod() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// With no period fields the servlet falls back to the recent window, so only test-ss1 is
		// expected.
		MockHttpServletRequest request = BackupFixture.get(new LegatoBackupSummaryServlet(), response, "DeviceId", String.valueOf(BackupFixture.SERVER));
		assertEquals("/jsp/LegatoBackupSummary.jsp", response.getForwardedUrl());
		List saveSets = (List) request.getAttribute("saveSets");
		assertEquals(1, saveSets.size());
		assertEquals("test-ss1", ((Map) saveSets.get(0)).get("ssid"));

		// Each period is given as separate year, month, date, hour and minute fields for its start
		// and its end.
		request = BackupFixture.get(new LegatoBackupSummaryServlet(), new MockHttpServletResponse(), "DeviceId", String.valueOf(BackupFixture.SERVER),
				"startyear", "2010", "startmonth", "01", "startdate", "01", "starthour", "00", "startminute", "00",
				"endyear", "2010", "endmonth", "01", "enddate", "31", "endhour", "23", "endminute", "59");
		saveSets = (List) request.getAttribute("saveSets");
		assertEquals(1, saveSets.size());
		assertEquals("test-ss2", ((Map) saveSets.get(0)).get("ssid"));

		response = new MockHttpServletResponse();
		// The state parameter changes only the forward target; no attributes are checked on this
		// call.
		BackupFixture.get(new LegatoBackupSummaryServlet(), response, "state", "frame", "DeviceId", String.valueOf(BackupFixture.SERVER));
		assertEquals("/jsp/LegatoBackupSummaryFrame.jsp", response.getForwardedUrl());
	}
}
