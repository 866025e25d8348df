/*
 * Data holder for one policy schedule, which the policy store reads and writes column by column.
 * getWindow turns the seven weekday pairs into one numeric window for the missed-schedule audit.
 * Equality by name matches how Policy keys its schedule map.
 */
package com.melnoto.domain.backup;

/**
 * A schedule of a backup policy. Frequency is in seconds; for each weekday the backup window
 * opens at *_open seconds after midnight and lasts *_close seconds (0 / 0: no window that day).
 * exclude_dates holds the excluded days as epoch seconds separated by blanks.
 * Two schedules of a policy are equal when their names are.
 */
public abstract class Schedule {

	/**
	 * Policy's schedule map is keyed by this name, so renaming a schedule after addSchedule leaves
	 * it stored under the old key.
	 */
	private String name;
	private Integer type;
	private Integer calendar;
	private Long frequency;
	private String include_dates;
	/**
	 * The audit trims this value, splits it on single blanks and compares each entry as a string
	 * with a day's midnight in epoch seconds. For example, "86400" excludes the day whose local
	 * midnight is 86400000 ms; an extra blank yields an empty entry that matches nothing.
	 */
	private String exclude_dates;
	/**
	 * The open and close fields are boxed so they can be null, and getWindow reads a null as 0.
	 */
	private Long sun_open;
	private Long sun_close;
	private Long mon_open;
	private Long mon_close;
	private Long tue_open;
	private Long tue_close;
	private Long wed_open;
	private Long wed_close;
	private Long thu_open;
	private Long thu_close;
	private Long fri_open;
	private Long fri_close;
	private Long sat_open;
	private Long sat_close;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getCalendar() {
		return calendar;
	}

	public void setCalendar(Integer calendar) {
		this.calendar = calendar;
	}

	public Long getFrequency() {
		return frequency;
	}

	public void setFrequency(Long frequency) {
		this.frequency = frequency;
	}

	public String getInclude_dates() {
		return include_dates;
	}

	public void setInclude_dates(String include_dates) {
		this.include_dates = include_dates;
	}

	public String getExclude_dates() {
		return exclude_dates;
	}

	public void setExclude_dates(String exclude_dates) {
		this.exclude_dates = exclude_dates;
	}

	public Long getSun_open() {
		return sun_open;
	}

	public void setSun_open(Long sun_open) {
		this.sun_open = sun_open;
	}

	public Long getSun_close() {
		return sun_close;
	}

	public void setSun_close(Long sun_close) {
		this.sun_close = sun_close;
	}

	public Long getMon_open() {
		return mon_open;
	}

	public void setMon_open(Long mon_open) {
		this.mon_open = mon_open;
	}

	public Long getMon_close() {
		return mon_close;
	}

	public void setMon_close(Long mon_close) {
		this.mon_close = mon_close;
	}

	public Long getTue_open() {
		return tue_open;
	}

	public void setTue_open(Long tue_open) {
		this.tue_open = tue_open;
	}

	public Long getTue_close() {
		return tue_close;
	}

	public void setTue_close(Long tue_close) {
		this.tue_close = tue_close;
	}

	public Long getWed_open() {
		return wed_open;
	}

	public void setWed_open(Long wed_open) {
		this.wed_open = wed_open;
	}

	public Long getWed_close() {
		return wed_close;
	}

	public void setWed_close(Long wed_close) {
		this.wed_close = wed_close;
	}

	public Long getThu_open() {
		return thu_open;
	}

	public void setThu_open(Long thu_open) {
		this.thu_open = thu_open;
	}

	public Long getThu_close() {
		return thu_close;
	}

	public void setThu_close(Long thu_close) {
		this.thu_close = thu_close;
	}

	public Long getFri_open() {
		return fri_open;
	}

	public void setFri_open(Long fri_open) {
		this.fri_open = fri_open;
	}

	public Long getFri_close() {
		return fri_close;
	}

	public void setFri_close(Long fri_close) {
		this.fri_close = fri_close;
	}

	public Long getSat_open() {
		return sat_open;
	}

	public void setSat_open(Long sat_open) {
		this.sat_open = sat_open;
	}

	public Long getSat_close() {
		return sat_close;
	}

	public void setSat_close(Long sat_close) {
		this.sat_close = sat_close;
	}

	/**
	 * The window of the given Calendar.DAY_OF_WEEK as { open, duration } in seconds.
	 */
	public long[] getWindow(int dayOfWeek) {
		// Rows follow Calendar.DAY_OF_WEEK order, where SUNDAY is 1, so the table must start with
		// Sunday.
		Long[][] windows = { { sun_open, sun_close }, { mon_open, mon_close }, { tue_open, tue_close },
				{ wed_open, wed_close }, { thu_open, thu_close }, { fri_open, fri_close }, { sat_open, sat_close } };
		// A dayOfWeek outside 1 to 7 throws ArrayIndexOutOfBoundsException. For example,
		// Calendar.MONDAY (2) picks index 1, the mon pair.
		Long[] w = windows[dayOfWeek - 1];
		// A null open or close becomes 0, so a missing duration reads as no window and the audit
		// skips that day. For example, mon_open 7200 with mon_close null gives {7200, 0}.
		return new long[] { w[0] == null ? 0 : w[0].longValue(), w[1] == null ? 0 : w[1].longValue() };
	}

	public boolean equals(Object o) {
		// Only the name is compared. When this name is null the result is false, so a nameless
		// schedule equals nothing, not even itself.
		return o instanceof Schedule && name != null && name.equals(((Schedule) o).name);
	}

	public int hashCode() {
		// Consistent with equals: equal names give equal hashes, and every nameless schedule
		// hashes to 0.
		return name == null ? 0 : name.hashCode();
	}
}
