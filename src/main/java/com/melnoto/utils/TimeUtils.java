package com.melnoto.utils;

import com.melnoto.domain.Device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Time conversions and formatting shared by the reports, consoles and background jobs.
 */
public class TimeUtils {
	private static final Log LOG = LogFactory.getLog("profiler");

	/** Date orders selectable by the server setting stDateFormat: 0 = month first, 1 = day first, 2 = year first. */
	private static final String[] DATE_PATTERNS = { "MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd" };
	private static final String[] SHORT_DATE_PATTERNS = { "MM/dd/yy", "dd/MM/yy", "yy/MM/dd" };

	private static int dateFormat = 0;

	private static final String[] DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	public static void setDateFormat(int format) {
		dateFormat = (format < 0 || format >= DATE_PATTERNS.length) ? 0 : format;
	}

	public static String convertToDateTime(long time) {
		return convertToDateTime(time, false);
	}

	/**
	 * Formats a time as date and time in the configured date order, with seconds when asked.
	 */
	public static String convertToDateTime(long time, boolean withSeconds) {
		return new SimpleDateFormat(DATE_PATTERNS[dateFormat] + (withSeconds ? " HH:mm:ss" : " HH:mm")).format(new Date(time));
	}

	public static String convertToShortDateTime(long time) {
		return new SimpleDateFormat(SHORT_DATE_PATTERNS[dateFormat] + " HH:mm").format(new Date(time));
	}

	/**
	 * Parses a date of the form year/month/day/hour/minute/second into milliseconds.
	 */
	public static long convertDate(String date) {
		try {
			return new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss").parse(date).getTime();
		} catch (ParseException e) {
			LOG.error("Cannot parse date " + date, e);
			return System.currentTimeMillis();
		}
	}

	public static long convertFromMilitaryTime(int militaryTime) {
		return convertFromMilitaryTime(militaryTime, TimeZone.getDefault());
	}

	/**
	 * Today's time at the hour and minute of a military time (e.g. 2330) in the given zone.
	 */
	public static long convertFromMilitaryTime(int militaryTime, TimeZone timeZone) {
		Calendar cal = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : timeZone);
		cal.set(Calendar.HOUR_OF_DAY, militaryTime / 100);
		cal.set(Calendar.MINUTE, militaryTime % 100);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Milliseconds to add to a server-zone time to reach the same clock time in the device's
	 * backup server time zone.
	 */
	public static long getDeviceOffsetFromServerInMillis(Device device) {
		String id = device.getBackupServerTimeZoneId();
		if (id == null || id.length() == 0 || "null".equalsIgnoreCase(id)) {
			return 0;
		}
		long now = System.currentTimeMillis();
		return TimeZone.getDefault().getOffset(now) - TimeZone.getTimeZone(id).getOffset(now);
	}

	/**
	 * Elapsed time as days, hours, minutes and seconds, e.g. "2d 3h 15m 4s".
	 */
	public static String getTimeString(long millis) {
		long s = Math.abs(millis) / 1000;
		StringBuilder sb = new StringBuilder();
		if (s >= 86400) {
			sb.append(s / 86400).append("d ");
		}
		if (s >= 3600) {
			sb.append((s % 86400) / 3600).append("h ");
		}
		if (s >= 60) {
			sb.append((s % 3600) / 60).append("m ");
		}
		sb.append(s % 60).append("s");
		return sb.toString();
	}

	/**
	 * Elapsed time as its largest unit only, e.g. "3 hrs".
	 */
	public static String getTimeStringShort(long millis) {
		long s = Math.abs(millis) / 1000;
		if (s >= 86400) {
			return (s / 86400) + " days";
		}
		if (s >= 3600) {
			return (s / 3600) + " hrs";
		}
		if (s >= 60) {
			return (s / 60) + " mins";
		}
		return s + " secs";
	}

	/**
	 * The day of the week of a backup time, as the day's name.
	 */
	public static String convertToBuCycle(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Start of the named day within the current week, so day-of-week values chart in order.
	 */
	public static long convertFromDayOfWeek(String day) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getStartOfWeekInMs(System.currentTimeMillis(), null));
		for (int i = 0; i < DAYS.length; i++) {
			if (DAYS[i].equalsIgnoreCase(day) || DAYS[i].substring(0, 3).equalsIgnoreCase(day)) {
				cal.set(Calendar.DAY_OF_WEEK, i + 1);
				break;
			}
		}
		return cal.getTimeInMillis();
	}

	private static Calendar truncate(long time, int field) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		switch (field) {
		case Calendar.MONTH:
			cal.set(Calendar.DAY_OF_MONTH, 1);
		case Calendar.DAY_OF_MONTH:
			cal.set(Calendar.HOUR_OF_DAY, 0);
		case Calendar.HOUR_OF_DAY:
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		return cal;
	}

	public static long getStartOfHourInMs(long time) {
		return truncate(time, Calendar.HOUR_OF_DAY).getTimeInMillis();
	}

	public static long getStartOfDayInMs(long time) {
		return truncate(time, Calendar.DAY_OF_MONTH).getTimeInMillis();
	}

	public static long getStartOfMonthInMs(long time) {
		return truncate(time, Calendar.MONTH).getTimeInMillis();
	}

	/**
	 * Start of the week holding the time; the week starts on the locale's first day (default
	 * locale when null).
	 */
	public static long getStartOfWeekInMs(long time, Locale locale) {
		Calendar cal = locale == null ? Calendar.getInstance() : Calendar.getInstance(locale);
		cal.setTimeInMillis(getStartOfDayInMs(time));
		while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		return cal.getTimeInMillis();
	}

	public static TekTimeZone getDefaultTekTimeZone() {
		return new TekTimeZone(TimeZone.getDefault());
	}

	/**
	 * The zone of the given id; the server's zone when the id is empty or unknown.
	 */
	public static TekTimeZone getTekTimeZone(String id) {
		if (id == null || id.length() == 0 || "null".equalsIgnoreCase(id)) {
			return getDefaultTekTimeZone();
		}
		TimeZone tz = TimeZone.getTimeZone(id);
		if (!tz.getID().equals(id)) {
			return getDefaultTekTimeZone();
		}
		return new TekTimeZone(tz);
	}

	/**
	 * All known time zones, ordered by offset from GMT.
	 */
	public static List getTimeZoneList() {
		List list = new ArrayList();
		String[] ids = TimeZone.getAvailableIDs();
		for (int i = 0; i < ids.length; i++) {
			list.add(new TekTimeZone(TimeZone.getTimeZone(ids[i])));
		}
		Collections.sort(list);
		return list;
	}
}
