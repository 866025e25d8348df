/*
 * Holds a named time range with its period index and a time zone, and formats its two ends as
 * text. There are no setters. A null time zone is replaced by the JVM default at construction, so
 * formatting always has a zone to use.
 */
package com.melnoto.domain.reportScheduling;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A named time range (start and end in epoch millis) with the index it has in TimePeriodConstants.
 */
public class TimePeriodTemplate {

	private int index;
	private String name;
	private long startTime;
	private long endTime;
	private TimeZone timeZone;

	public TimePeriodTemplate(int index, String name, long startTime, long endTime, TimeZone timeZone) {
		this.index = index;
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public String getStartTimeAsShortString() {
		return format(startTime);
	}

	public String getEndTimeAsShortString() {
		return format(endTime);
	}

	private String format(long time) {
		// A new SimpleDateFormat is made on each call because that class is not thread safe and
		// must not be shared. The pattern uses month/day/year and a 24-hour clock in this range's
		// time zone.
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		f.setTimeZone(timeZone);
		return f.format(new Date(time));
	}
}
