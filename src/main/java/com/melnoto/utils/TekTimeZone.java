/*
 * Wraps a TimeZone to give its pick-list label, which toString also returns, and an order by raw
 * GMT offset, then by zone id.
 */
package com.melnoto.utils;

import java.util.TimeZone;

/**
 * A time zone with the label shown in the time zone pick lists, e.g. "(GMT-05:00) America/New_York".
 */
public class TekTimeZone implements Comparable {
	private final TimeZone timeZone;

	public TekTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public String getTekDisplayName() {
		// Raw offset ignores daylight saving; -18000000 ms becomes -300 minutes, printed as sign
		// '-' with 05:00.
		int offset = timeZone.getRawOffset() / 60000;
		char sign = offset < 0 ? '-' : '+';
		offset = Math.abs(offset);
		return String.format("(GMT%c%02d:%02d) %s", sign, offset / 60, offset % 60, timeZone.getID());
	}

	public int compareTo(Object o) {
		TekTimeZone other = (TekTimeZone) o;
		int c = timeZone.getRawOffset() - other.timeZone.getRawOffset();
		return c != 0 ? c : timeZone.getID().compareTo(other.timeZone.getID());
	}

	public String toString() {
		return getTekDisplayName();
	}
}
