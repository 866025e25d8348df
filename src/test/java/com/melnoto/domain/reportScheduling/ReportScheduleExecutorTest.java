/*
 * Checks how ReportSchedule works out the next run time from a frequency string "Kind-days-H:MM",
 * with days as Calendar day numbers (Sunday is 1). It also checks how ReportScheduleExecutor moves
 * a late schedule forward without catching up on missed runs. Finally it checks that running a
 * schedule drops entries whose report does not exist. Schedules are saved with names starting
 * "test ", and the cleanup removes them together with the scheduled report row.
 */
package com.melnoto.domain.reportScheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * The run times a schedule's frequency gives, how a schedule whose runs were missed moves on
 * without running them, and a schedule whose report was deleted.
 */
public class ReportScheduleExecutorTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM scheduled_reports WHERE reportId = 915099");
		jdbc.update("DELETE FROM reporter_schedules WHERE name LIKE 'test %'");
	}

	/**
	 * clear() zeroes the seconds and milliseconds, so the result is a whole minute. The month is
	 * the zero-based Calendar constant.
	 */
	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
	}

	/**
	 * The schedule's name starts with "test ", so tearDown's LIKE pattern removes it.
	 */
	private static ReportSchedule schedule(long currentRunTime, String frequency) {
		return new ReportSchedule(0, 1, "test rules", currentRunTime, frequency, "x@example.com", 3, 1, new ArrayList(), -1, true);
	}

	@Test
	public void theFrequencyGivesTheNextRunTime() {
		// Wednesday 2026-03-04 08:00
		long wednesday = at(2026, Calendar.MARCH, 4, 8, 0);
		// 22:15 is still ahead on that Wednesday, so the run falls on the same day.
		assertEquals(at(2026, Calendar.MARCH, 4, 22, 15), schedule(wednesday, "Daily-1,2,3,4,5,6,7-22:15").getNextRunTime());
		// 6:00 has already passed at 8:00, so the run moves to the next day, March 5.
		assertEquals(at(2026, Calendar.MARCH, 5, 6, 0), schedule(wednesday, "Daily-1,2,3,4,5,6,7-6:00").getNextRunTime());
		// Sunday (1) and Monday (2) only
		assertEquals(at(2026, Calendar.MARCH, 8, 6, 0), schedule(wednesday, "Weekly-1,2,-6:00").getNextRunTime());
		// The 1st of March has passed, so the run moves to the 1st of the next month.
		assertEquals(at(2026, Calendar.APRIL, 1, 6, 0), schedule(wednesday, "Monthly-1-6:00").getNextRunTime());
		// With no days listed there is never a next run, which is shown as Long.MAX_VALUE.
		assertEquals(Long.MAX_VALUE, schedule(wednesday, "Weekly--6:00").getNextRunTime());
	}

	@Test
	public void missedRunsAreSkippedAndDeletedReportsUnscheduled() throws Exception {
		// 25 hours back, so its time of day is one hour before now.
		long dayAgo = System.currentTimeMillis() - 86400000L - 3600000L;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayAgo);
		String frequency = "Daily-1,2,3,4,5,6,7-" + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
		int id = ReportScheduleMetaData.saveSchedule(schedule(0, frequency));
		// Rounds down to the whole minute, which matches the minute-precision frequency.
		ReportScheduleMetaData.updateScheduleRunTime(id, (dayAgo / 60000) * 60000);
		new ReportScheduleExecutor(ReportScheduleMetaData.getSchedule(id)).run();
		long next = jdbc.queryForLong("SELECT nextRunTime FROM reporter_schedules WHERE scheduleId = ?", id);
		// The run was due 25 hours ago, and today's run an hour ago. Both are skipped, and the
		// next run is tomorrow at now minus 1 h plus 24 h, about now + 23 h, which falls within
		// the window checked here.
		assertTrue(next > System.currentTimeMillis() + 1200000L && next < System.currentTimeMillis() + 86400000L);

		// Report 915099 is not created anywhere, so this entry points at a missing report.
		jdbc.update("INSERT INTO scheduled_reports (scheduledReportName, scheduleId, reportId) VALUES ('test gone', ?, 915099)", id);
		ReportSchedule schedule = ReportScheduleMetaData.getSchedule(id);
		// A manual run goes ahead even though the schedule is not due.
		schedule.setManualRun(true);
		new ReportScheduleExecutor(schedule).executeSchedule();
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM scheduled_reports WHERE reportId = 915099"));
	}
}
