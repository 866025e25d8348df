/*
 * The first test checks the start year, month, day and week that each getParamFor method counts
 * back from now. The second replaces writeSummaryData to record calls, then checks that doRollup
 * writes monthly, weekly and daily summaries in that order. Any summary whose count is zero or
 * negative is skipped.
 */
package com.melnoto.collector.controller;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/**
 * The backup roll-up: monthly, weekly and daily summaries, each from the period counted back from
 * now, skipped when its count is not positive.
 */
public class BackupRollupCalculatorTest {

	@Test
	public void countsThePeriodsBackFromNow() {
		BackupRollupCalculator calculator = new BackupRollupCalculator();
		Calendar expected = Calendar.getInstance();
		// Calendar months are zero-based, so going 14 months back from March 2024 gives year 2023
		// and month 0 (January).
		expected.add(Calendar.MONTH, -14);
		Hashtable monthly = calculator.getParamForMonthly(14);
		assertEquals(14, monthly.get("loopCount"));
		assertEquals(expected.get(Calendar.YEAR), monthly.get("currentYear"));
		assertEquals(expected.get(Calendar.MONTH), monthly.get("currentMonth"));

		expected = Calendar.getInstance();
		// 400 days back always crosses a year, which checks that the year moves along with the day
		// of year.
		expected.add(Calendar.DAY_OF_YEAR, -400);
		Hashtable daily = calculator.getParamForDaily(400);
		assertEquals(expected.get(Calendar.YEAR), daily.get("currentYear"));
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), daily.get("currentDayOfYear"));

		// Weekly gives no day, so the test rebuilds the start from year, week and Saturday and
		// counts whole weeks to now. The tolerance of one covers a Saturday that falls before or
		// after today's weekday.
		Hashtable weekly = calculator.getParamForWeekly(3);
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(Calendar.YEAR, (Integer) weekly.get("currentYear"));
		start.set(Calendar.WEEK_OF_YEAR, (Integer) weekly.get("currentWeekOfYear"));
		start.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		long weeks = (System.currentTimeMillis() - start.getTimeInMillis()) / (7 * 86400000L);
		assertEquals(3, weeks, 1);
	}

	@Test
	public void rollsUpMonthsWeeksThenDaysAndSkipsEmptyCounts() throws Exception {
		final List<String> written = new ArrayList<String>();
		// Records "unit loopCount devId" for each summary instead of writing it.
		BackupRollupCalculator calculator = new BackupRollupCalculator() {
			protected void writeSummaryData(Hashtable param, String unit, int devId) {
				written.add(unit + " " + param.get("loopCount") + " " + devId);
			}
		};
		// The monthly count is 2, weekly 0 and daily 5, and the last argument is the device id.
		// The zero weekly count is skipped, leaving Monthly then Daily.
		calculator.doRollup(2, 0, 5, 24, 111101);
		assertEquals("[Monthly 2 111101, Daily 5 111101]", written.toString());
		written.clear();
		// A negative monthly count and a zero daily count are both skipped, so only the weekly
		// summary is written.
		calculator.doRollup(-1, 1, 0, 0, 7);
		assertEquals("[Weekly 1 7]", written.toString());
	}
}
