package com.melnoto.domain.reportScheduling;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Computes the time periods of TimePeriodConstants relative to a moment, and the summary unit
 * that suits a period's length.
 */
public class TimePeriodMetaData implements TimePeriodConstants {

	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;

	public static TimePeriodTemplate getTimePeriod(int index) {
		return getTimePeriod(index, System.currentTimeMillis(), TimeZone.getDefault());
	}

	public static TimePeriodTemplate getTimePeriod(int index, long now) {
		return getTimePeriod(index, now, TimeZone.getDefault());
	}

	/** For the custom and between indexes the given times are used; other indexes end now. */
	public static TimePeriodTemplate getTimePeriod(int index, long startTime, long endTime) {
		if (index == TP_CUSTOM || index == TP_BETWEEN) {
			return new TimePeriodTemplate(index, "Between", startTime, endTime, TimeZone.getDefault());
		}
		return getTimePeriod(index);
	}

	/** The backup-window periods (51 to 59) of a server whose window starts at the given military time (e.g. 2000). */
	public static TimePeriodTemplate getTimePeriod(int index, TimeZone timeZone, int backupWindowStart) {
		if (index < TP_BACKUP_WINDOW_FIRST || index > TP_BACKUP_WINDOW_LAST_30) {
			return getTimePeriod(index, System.currentTimeMillis(), timeZone);
		}
		return backupWindows(index, System.currentTimeMillis(), timeZone, backupWindowStart);
	}

	private static TimePeriodTemplate backupWindows(int index, long now, TimeZone timeZone, int backupWindowStart) {
		Calendar c = Calendar.getInstance(timeZone);
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, backupWindowStart / 100);
		c.set(Calendar.MINUTE, backupWindowStart % 100);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() > now) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		long end = c.getTimeInMillis();
		int windows = index == TP_BACKUP_WINDOW_LAST_30 ? 30 : index - TP_BACKUP_WINDOW_FIRST + 1;
		c.add(Calendar.DAY_OF_MONTH, -windows);
		return new TimePeriodTemplate(index, windows == 1 ? "Last Backup Window" : "Last " + windows + " Backup Windows",
				c.getTimeInMillis(), end, timeZone);
	}

	/** The period with this index ending at (or containing) now; unknown indexes give the last 24 hours. */
	public static TimePeriodTemplate getTimePeriod(int index, long now, TimeZone timeZone) {
		Calendar c = Calendar.getInstance(timeZone);
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long midnight = c.getTimeInMillis();
		switch (index) {
		case TP_CURRENT:
			return new TimePeriodTemplate(index, "Current", 0L, 0L, timeZone);
		case TP_LAST_HOUR:
			return new TimePeriodTemplate(index, "Last Hour", now - HOUR, now, timeZone);
		case TP_LAST_7_DAYS:
			return new TimePeriodTemplate(index, "Last 7 Days", now - 7 * DAY, now, timeZone);
		case TP_LAST_30_DAYS:
			return new TimePeriodTemplate(index, "Last 30 Days", now - 30 * DAY, now, timeZone);
		case TP_LAST_90_DAYS:
			return new TimePeriodTemplate(index, "Last 90 Days", now - 90 * DAY, now, timeZone);
		case TP_LAST_6_MONTHS:
			return monthsBack(index, "Last 6 Months", now, 6, timeZone);
		case TP_LAST_12_MONTHS:
			return monthsBack(index, "Last 12 Months", now, 12, timeZone);
		case TP_TODAY:
			return new TimePeriodTemplate(index, "Today", midnight, now, timeZone);
		case TP_YESTERDAY:
			c.add(Calendar.DAY_OF_MONTH, -1);
			return new TimePeriodTemplate(index, "Yesterday", c.getTimeInMillis(), midnight, timeZone);
		case TP_THIS_WEEK:
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
			return new TimePeriodTemplate(index, "This Week", c.getTimeInMillis(), now, timeZone);
		case TP_LAST_WEEK:
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
			long weekStart = c.getTimeInMillis();
			c.add(Calendar.WEEK_OF_YEAR, -1);
			return new TimePeriodTemplate(index, "Last Week", c.getTimeInMillis(), weekStart, timeZone);
		case TP_THIS_MONTH:
			c.set(Calendar.DAY_OF_MONTH, 1);
			return new TimePeriodTemplate(index, "This Month", c.getTimeInMillis(), now, timeZone);
		case TP_LAST_MONTH:
			c.set(Calendar.DAY_OF_MONTH, 1);
			long monthStart = c.getTimeInMillis();
			c.add(Calendar.MONTH, -1);
			return new TimePeriodTemplate(index, "Last Month", c.getTimeInMillis(), monthStart, timeZone);
		case TP_THIS_YEAR:
			c.set(Calendar.DAY_OF_YEAR, 1);
			return new TimePeriodTemplate(index, "This Year", c.getTimeInMillis(), now, timeZone);
		default:
			if (index >= TP_BACKUP_WINDOW_FIRST && index <= TP_BACKUP_WINDOW_LAST_30) {
				return backupWindows(index, now, timeZone, 0);
			}
			return new TimePeriodTemplate(TP_LAST_24_HOURS, "Last 24 Hours", now - DAY, now, timeZone);
		}
	}

	private static TimePeriodTemplate monthsBack(int index, String name, long now, int months, TimeZone timeZone) {
		Calendar c = Calendar.getInstance(timeZone);
		c.setTimeInMillis(now);
		c.add(Calendar.MONTH, -months);
		return new TimePeriodTemplate(index, name, c.getTimeInMillis(), now, timeZone);
	}

	/**
	 * The finest summary unit fit for the period's length (up to 2 days raw or hourly, up to 92 days
	 * daily, up to a year weekly, else monthly), moved to the next coarser unit the template allows
	 * (summaryUnits holds indexes into SUMMARY_UNITS; null allows all). Raw only when includeRaw.
	 */
	public static String getSummaryUnit(TimePeriodTemplate timePeriod, int[] summaryUnits, boolean includeRaw) {
		long length = timePeriod.getEndTime() - timePeriod.getStartTime();
		int unit = length <= 2 * DAY ? (includeRaw ? 0 : 1) : length <= 92 * DAY ? 2 : length <= 366 * DAY ? 3 : 4;
		if (timePeriod.getIndex() == TP_CURRENT) {
			unit = includeRaw ? 0 : 1;
		}
		for (int u = unit; summaryUnits != null && summaryUnits.length > 0 && u < SUMMARY_UNITS.length; u++) {
			for (int i = 0; i < summaryUnits.length; i++) {
				if (summaryUnits[i] == u && (u > 0 || includeRaw)) {
					return SUMMARY_UNITS[u];
				}
			}
		}
		return SUMMARY_UNITS[unit];
	}
}
