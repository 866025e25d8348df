/*
 * Checks the start and end times TimePeriodMetaData computes for each named period from a fixed
 * moment, in UTC. It also checks the backup windows in a zone with daylight saving, and which
 * summary unit getSummaryUnit picks for a period. Periods that cover a whole day, week or month
 * end at the start of the current one. Rolling periods end at the moment itself.
 */
package com.melnoto.domain.reportScheduling;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The report time periods computed from a moment, and the summary unit each period is shown in.
 */
public class TimePeriodMetaDataTest implements TimePeriodConstants {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * Parses the time as UTC, so the expected times do not depend on the machine's zone.
	 */
	private static long utc(String time) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(UTC);
		return f.parse(time).getTime();
	}

	/**
	 * Puts the period's name in the failure message, so a failure shows which period broke.
	 */
	private static void assertPeriod(int index, long start, long end, long now) {
		TimePeriodTemplate period = TimePeriodMetaData.getTimePeriod(index, now, UTC);
		assertEquals(period.getName() + " start", start, period.getStartTime());
		assertEquals(period.getName() + " end", end, period.getEndTime());
	}

	@Test
	public void periodsEndAtTheMomentOrAtTheStartOfTheCurrentDayWeekOrMonth() throws Exception {
		long now = utc("2026-03-18 15:30");
		assertPeriod(TP_TODAY, utc("2026-03-18 00:00"), now, now);
		assertPeriod(TP_YESTERDAY, utc("2026-03-17 00:00"), utc("2026-03-18 00:00"), now);
		assertPeriod(TP_LAST_HOUR, utc("2026-03-18 14:30"), now, now);
		// Seven days back from the same time: the 11th at 15:30.
		assertPeriod(TP_LAST_7_DAYS, utc("2026-03-11 15:30"), now, now);
		assertPeriod(TP_THIS_MONTH, utc("2026-03-01 00:00"), now, now);
		assertPeriod(TP_LAST_MONTH, utc("2026-02-01 00:00"), utc("2026-03-01 00:00"), now);
		// Six calendar months back, keeping the day and the time.
		assertPeriod(TP_LAST_6_MONTHS, utc("2025-09-18 15:30"), now, now);
		assertPeriod(TP_THIS_YEAR, utc("2026-01-01 00:00"), now, now);
		// The current period carries no times.
		assertPeriod(TP_CURRENT, 0, 0, now);
		// An unknown index falls back to the last 24 hours, and its index reports
		// TP_LAST_24_HOURS.
		assertPeriod(999, utc("2026-03-17 15:30"), now, now);
		assertEquals(TP_LAST_24_HOURS, TimePeriodMetaData.getTimePeriod(999, now, UTC).getIndex());

		// Walks back day by day to the first day of the week for the default locale, so the check
		// holds wherever the week starts.
		Calendar c = Calendar.getInstance(UTC);
		c.setTimeInMillis(utc("2026-03-18 00:00"));
		while (c.get(Calendar.DAY_OF_WEEK) != c.getFirstDayOfWeek())
			c.add(Calendar.DAY_OF_MONTH, -1);
		long weekStart = c.getTimeInMillis();
		assertPeriod(TP_THIS_WEEK, weekStart, now, now);
		assertPeriod(TP_LAST_WEEK, weekStart - 7 * 86400000L, weekStart, now);

		// For TP_BETWEEN, the two longs are taken as the start and the end.
		TimePeriodTemplate between = TimePeriodMetaData.getTimePeriod(TP_BETWEEN, 1000L, 5000L);
		assertEquals(1000L, between.getStartTime());
		assertEquals(5000L, between.getEndTime());
		// For other periods the longs do not fix the range: last hour still spans exactly 3600000
		// ms.
		TimePeriodTemplate lastHour = TimePeriodMetaData.getTimePeriod(TP_LAST_HOUR, 1000L, 5000L);
		assertEquals(3600000L, lastHour.getEndTime() - lastHour.getStartTime());
	}

	@Test
	public void backupWindowsEndAtTheLastStartOfTheWindow() {
		TimeZone zone = TimeZone.getTimeZone("America/New_York");
		Calendar c = Calendar.getInstance(zone);
		long now = c.getTimeInMillis();
		// The expected end is the latest 20:30 in New York at or before now, moving to the day
		// before when today's 20:30 is still ahead.
		c.set(Calendar.HOUR_OF_DAY, 20);
		c.set(Calendar.MINUTE, 30);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() > now)
			c.add(Calendar.DAY_OF_MONTH, -1);
		long end = c.getTimeInMillis();

		// TP_BACKUP_WINDOW_FIRST + 1 asks for two windows, and 2030 is the window start matching
		// the 20:30 set above.
		TimePeriodTemplate two = TimePeriodMetaData.getTimePeriod(TP_BACKUP_WINDOW_FIRST + 1, zone, 2030);
		assertEquals(end, two.getEndTime());
		// Two windows reach back two days from the end.
		c.add(Calendar.DAY_OF_MONTH, -2);
		assertEquals(c.getTimeInMillis(), two.getStartTime());
		assertEquals("Last 2 Backup Windows", two.getName());
		TimePeriodTemplate thirty = TimePeriodMetaData.getTimePeriod(TP_BACKUP_WINDOW_LAST_30, zone, 2030);
		assertEquals(end, thirty.getEndTime());
		// A further 28 days gives 30 days in all for the last 30 windows.
		c.add(Calendar.DAY_OF_MONTH, -28);
		assertEquals(c.getTimeInMillis(), thirty.getStartTime());
	}

	@Test
	public void theSummaryUnitCoarsensWithThePeriodAndTheUnitsTheTemplateAllows() throws Exception {
		long now = utc("2026-03-18 15:30");
		TimePeriodTemplate day = TimePeriodMetaData.getTimePeriod(TP_LAST_24_HOURS, now, UTC);
		// 24 hours is summarised hourly, or raw when the last flag is true.
		assertEquals("Hourly", TimePeriodMetaData.getSummaryUnit(day, null, false));
		assertEquals("Raw", TimePeriodMetaData.getSummaryUnit(day, null, true));
		assertEquals("Daily", TimePeriodMetaData.getSummaryUnit(TimePeriodMetaData.getTimePeriod(TP_LAST_30_DAYS, now, UTC), null, false));
		assertEquals("Weekly", TimePeriodMetaData.getSummaryUnit(TimePeriodMetaData.getTimePeriod(TP_LAST_6_MONTHS, now, UTC), null, false));
		// A custom period from time 0 to now spans decades, so it is summarised monthly.
		assertEquals("Monthly", TimePeriodMetaData.getSummaryUnit(new TimePeriodTemplate(TP_CUSTOM, "", 0L, now, UTC), null, false));
		assertEquals("Hourly", TimePeriodMetaData.getSummaryUnit(TimePeriodMetaData.getTimePeriod(TP_CURRENT, now, UTC), null, false));

		// With this allowed set, a unit that is not allowed moves to a coarser one that is: Hourly
		// or Raw becomes Daily, and Weekly becomes Monthly.
		int[] dailyOrMonthly = { 2, 4 };
		assertEquals("Daily", TimePeriodMetaData.getSummaryUnit(day, dailyOrMonthly, true));
		assertEquals("Monthly", TimePeriodMetaData.getSummaryUnit(TimePeriodMetaData.getTimePeriod(TP_LAST_6_MONTHS, now, UTC), dailyOrMonthly, false));
	}
}
