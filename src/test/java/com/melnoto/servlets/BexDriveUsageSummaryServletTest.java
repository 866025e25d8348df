/*
 * Checks the drive usage summary servlet over the first backup window that TimePeriodMetaData
 * gives for a window start time of 2000. The window spans 24 hours and has already ended. setUp
 * adds four drive status rows at fixed offsets from the window start, and tearDown deletes them
 * before the fixture rows. The summary adds up busy and down time per drive inside the window
 * only, and it can sort and limit the list.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.domain.reportScheduling.TimePeriodConstants;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.support.BackupFixture;

/**
 * The tape drive usage of a backup server over its last backup windows.
 */
public class BexDriveUsageSummaryServletTest {

	private final BackupFixture fixture = new BackupFixture();
	/**
	 * Computed in setUp, and used both to place the status rows and to build the forward URL the
	 * test expects.
	 */
	private TimePeriodTemplate window;

	@Before
	public void setUp() {
		fixture.insert();
		window = TimePeriodMetaData.getTimePeriod(TimePeriodConstants.TP_BACKUP_WINDOW_FIRST, TimeZone.getDefault(), 2000);
		long s = window.getStartTime();
		// For drive1, two Busy spans of one hour each fall in the window (s to s+1h and s+2h to
		// s+3h). For drive2, one Down span of 30 minutes (s to s+30m) falls in the window, and one
		// Busy span (s−24h to s−1h) ends before the window opens.
		fixture.jdbc.update("INSERT INTO bu_drive_status (DeviceId, mediaServer, driveName, status, startTime, endTime, jobs) VALUES"
				+ " (?, 'test-media', 'test-drive1', 'Busy', ?, ?, 'test-1'), (?, 'test-media', 'test-drive1', 'Busy', ?, ?, 'test-2'),"
				+ " (?, 'test-media', 'test-drive2', 'Down', ?, ?, NULL), (?, 'test-media', 'test-drive2', 'Busy', ?, ?, NULL)",
				BackupFixture.SERVER, s, s + 3600000L, BackupFixture.SERVER, s + 7200000L, s + 10800000L,
				BackupFixture.SERVER, s, s + 1800000L, BackupFixture.SERVER, s - 86400000L, s - 3600000L);
	}

	@After
	public void tearDown() {
		fixture.jdbc.update("DELETE FROM bu_drive_status WHERE DeviceId = ?", BackupFixture.SERVER);
		fixture.delete();
	}

	@Test
	public void summarisesEachDrivesBusyAndDownTimeInTheWindow() throws Exception {
		assertEquals(86400000L, window.getEndTime() - window.getStartTime());
		// The window must lie wholly in the past, since otherwise the expected start and end times
		// in the URL would not be fixed.
		assertTrue(window.getEndTime() <= System.currentTimeMillis());
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new BexDriveUsageSummaryServlet(), response, "DeviceId", String.valueOf(BackupFixture.SERVER));
		assertEquals("/jsp/BexDriveSummary.jsp?startTime=" + window.getStartTime() + "&endTime=" + window.getEndTime()
				+ "&cycle=51&limit=10&sortField=drive&sortDirection=ASC", response.getForwardedUrl());
		List drives = (List) request.getAttribute("bexDriveSummaries");
		assertEquals(2, drives.size());
		Map drive1 = (Map) drives.get(0);
		assertEquals("test-drive1", drive1.get("drive"));
		// The two in-window spans of one hour each sum to 7200000 ms, counted as two busy periods.
		assertEquals(7200000L, ((Number) drive1.get("busyTime")).longValue());
		assertEquals(2, ((Number) drive1.get("busyCount")).intValue());
		Map drive2 = (Map) drives.get(1);
		assertEquals(1800000L, ((Number) drive2.get("downTime")).longValue());
		// drive2's only Busy span ended before the window, so it adds no busy time; its down time
		// is the 30-minute span, 1800000 ms.
		assertEquals(0L, ((Number) drive2.get("busyTime")).longValue());
		assertEquals(8, ((List) request.getAttribute("timeRanges")).size());

		// Sorting by busyTime ascending puts drive2 (0 ms) before drive1 (7200000 ms), and limit 1
		// keeps only drive2.
		request = BackupFixture.get(new BexDriveUsageSummaryServlet(), new MockHttpServletResponse(), "DeviceId", String.valueOf(BackupFixture.SERVER),
				"sortField", "busyTime", "sortDirection", "ASC", "limit", "1");
		drives = (List) request.getAttribute("bexDriveSummaries");
		assertEquals(1, drives.size());
		assertEquals("test-drive2", ((Map) drives.get(0)).get("drive"));
	}
}
