/*
 * Runs SummaryRunnable twice and checks enum_times, the summary time slots. There must be hourly
 * slots at least 29 days ahead, one daily slot at today's start, one monthly slot at this month's
 * start and at least four future weekly slots. A second run must not duplicate the slots.
 */
package com.melnoto.maintenance.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;
import com.melnoto.utils.TimeUtils;

/**
 * The summary time slots (enum_times) filled 30 days ahead.
 */
public class SummaryRunnableTest {

	@Test
	public void fillsEachUnitThirtyDaysAheadWithoutDuplicates() {
		JdbcTemplate jdbc = WebAppContext.jdbc();
		new SummaryRunnable().run();
		long now = System.currentTimeMillis();
		// At least 29 days ahead leaves room for how the thirty days are counted.
		assertTrue(jdbc.queryForLong("SELECT MAX(time) FROM enum_times WHERE summaryUnit = 'Hourly'") >= now + 29L * 86400000L);
		long today = TimeUtils.getStartOfDayInMs(now);
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM enum_times WHERE summaryUnit = 'Daily' AND time = ?", today));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM enum_times WHERE summaryUnit = 'Monthly' AND time = ?",
				TimeUtils.getStartOfMonthInMs(now)));
		// Thirty days ahead contain at least four week starts.
		assertTrue(jdbc.queryForInt("SELECT COUNT(*) FROM enum_times WHERE summaryUnit = 'Weekly' AND time > ?", now) >= 4);

		int daily = jdbc.queryForInt("SELECT COUNT(*) FROM enum_times WHERE summaryUnit = 'Daily'");
		new SummaryRunnable().run();
		// At most one new daily slot, which allows for a day boundary passing between the two
		// runs.
		assertTrue(jdbc.queryForInt("SELECT COUNT(*) FROM enum_times WHERE summaryUnit = 'Daily'") - daily <= 1);
	}
}
