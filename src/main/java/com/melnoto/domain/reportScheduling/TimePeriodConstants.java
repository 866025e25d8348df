/*
 * Plain int codes for the time periods, plus the names of the summary units. The constants live in
 * an interface so that TimePeriodMetaData, which implements it, can use them unqualified. The
 * codes are not contiguous, and the negative ones mark the current and custom periods.
 */
package com.melnoto.domain.reportScheduling;

/**
 * Indexes of the time periods that TimePeriodMetaData computes, and the summary units.
 */
public interface TimePeriodConstants {

	public static final int TP_CURRENT = -2;
	public static final int TP_CUSTOM = -1;
	public static final int TP_LAST_24_HOURS = 1;
	public static final int TP_LAST_7_DAYS = 2;
	public static final int TP_LAST_30_DAYS = 3;
	public static final int TP_LAST_90_DAYS = 4;
	public static final int TP_LAST_6_MONTHS = 5;
	public static final int TP_LAST_12_MONTHS = 6;
	public static final int TP_THIS_YEAR = 7;
	public static final int TP_TODAY = 20;
	public static final int TP_YESTERDAY = 21;
	public static final int TP_LAST_WEEK = 31;
	public static final int TP_LAST_MONTH = 32;
	public static final int TP_THIS_WEEK = 35;
	public static final int TP_THIS_MONTH = 41;
	public static final int TP_LAST_HOUR = 43;
	/** 51 to 57: the last 1 to 7 backup windows; 59: the last 30 backup windows. */
	public static final int TP_BACKUP_WINDOW_FIRST = 51;
	public static final int TP_BACKUP_WINDOW_LAST_7 = 57;
	public static final int TP_BACKUP_WINDOW_LAST_30 = 59;
	public static final int TP_BETWEEN = 78;

	/**
	 * The position in this array is the unit index, ordered from finest to coarsest.
	 * getSummaryUnit moves to a coarser unit by raising the index, so the order must stay as it
	 * is.
	 */
	public static final String[] SUMMARY_UNITS = {"Raw", "Hourly", "Daily", "Weekly", "Monthly"};
}
