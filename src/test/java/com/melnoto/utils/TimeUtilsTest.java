/*
 * Checks TimeUtils rounding to the start of an hour, day, week or month, together with backup
 * cycle days, date parsing, military time, elapsed-time texts and time zone lookup. Times are
 * built in the local zone with 17 seconds, and each expected value subtracts those 17,000 ms.
 */
package com.melnoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The rounding of times to the start of their hour, day, week and month that the summaries rest on,
 * backup window times, elapsed time texts and time zone lookups.
 */
public class TimeUtilsTest {

	/**
	 * The month is 1-based here, and seconds are always 17, so results that are truly rounded
	 * differ from local(...) by 17,000 ms.
	 */
	private static long local(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, 17);
		return c.getTimeInMillis();
	}

	@Test
	public void roundsTimesDownToTheirPeriod() {
		long time = local(2026, 3, 18, 15, 42);
		// 15:42:17 rounds down to 15:00:00.
		assertEquals(local(2026, 3, 18, 15, 0) - 17000, TimeUtils.getStartOfHourInMs(time));
		assertEquals(local(2026, 3, 18, 0, 0) - 17000, TimeUtils.getStartOfDayInMs(time));
		assertEquals(local(2026, 3, 1, 0, 0) - 17000, TimeUtils.getStartOfMonthInMs(time));
		// Weeks start on Monday for Germany (the 16th) and on Sunday for the US (the 15th).
		assertEquals(local(2026, 3, 16, 0, 0) - 17000, TimeUtils.getStartOfWeekInMs(time, Locale.GERMANY));
		assertEquals(local(2026, 3, 15, 0, 0) - 17000, TimeUtils.getStartOfWeekInMs(time, Locale.US));
		// A time already on the Sunday, at 00:00:17, rounds to that same day's midnight.
		assertEquals(local(2026, 3, 15, 0, 0) - 17000, TimeUtils.getStartOfWeekInMs(local(2026, 3, 15, 0, 0), Locale.US));
		assertEquals("Wednesday", TimeUtils.convertToBuCycle(time));
		// The text is read as year/month/day/hour/minute/second, so it yields 23:05:00 local time.
		assertEquals(local(2026, 3, 18, 23, 5) - 17000, TimeUtils.convertDate("2026/03/18/23/05/00"));

		TimeZone tokyo = TimeZone.getTimeZone("Asia/Tokyo");
		Calendar c = Calendar.getInstance(tokyo);
		// 2330 becomes 23:30:00. The result is read with a Tokyo calendar so the server's zone
		// plays no part.
		c.setTimeInMillis(TimeUtils.convertFromMilitaryTime(2330, tokyo));
		assertEquals(23, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, c.get(Calendar.MINUTE));
		assertEquals(0, c.get(Calendar.SECOND));
	}

	@Test
	public void writesElapsedTimesAndFindsTimeZones() {
		// Two days, three hours, 15 minutes and 4 seconds come to 184,504,000 ms.
		long ms = ((2 * 24 + 3) * 3600 + 15 * 60 + 4) * 1000L;
		assertEquals("2d 3h 15m 4s", TimeUtils.getTimeString(ms));
		// Zero hours and minutes are still written once days are present.
		assertEquals("1d 0h 0m 4s", TimeUtils.getTimeString(3600000L * 24 + 4000));
		// 59,999 ms drops the partial second, and the leading zero units are left out.
		assertEquals("59s", TimeUtils.getTimeString(59999));
		assertEquals("2 days", TimeUtils.getTimeStringShort(ms));
		// Only the largest unit is kept: 3 h 59 s gives "3 hrs".
		assertEquals("3 hrs", TimeUtils.getTimeStringShort(3 * 3600000L + 59000));
		assertEquals("0 secs", TimeUtils.getTimeStringShort(0));

		assertEquals("Asia/Tokyo", TimeUtils.getTekTimeZone("Asia/Tokyo").getTimeZone().getID());
		assertEquals("(GMT+09:00) Asia/Tokyo", TimeUtils.getTekTimeZone("Asia/Tokyo").getTekDisplayName());
		String server = TimeZone.getDefault().getID();
		// An unknown ID and the text "null" both fall back to the server's default zone.
		assertEquals(server, TimeUtils.getTekTimeZone("Nowhere/Atlantis").getTimeZone().getID());
		assertEquals(server, TimeUtils.getTekTimeZone("null").getTimeZone().getID());
		List<?> zones = TimeUtils.getTimeZoneList();
		// Only the two ends of the list are compared: the first offset must be no greater than the
		// last.
		assertTrue(((TekTimeZone) zones.get(0)).getTimeZone().getRawOffset() <= ((TekTimeZone) zones.get(zones.size() - 1)).getTimeZone().getRawOffset());
	}
}
