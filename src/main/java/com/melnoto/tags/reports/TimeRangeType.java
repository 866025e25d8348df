/*
 * Defines the report time ranges: each one has the value submitted by the form, a message key for
 * its label, and a Calendar field and amount for computing its window. getStartEndTime turns a
 * constant into "start/end" epoch milliseconds, measured from the current moment in the default
 * time zone. The two arrays fix which ranges appear and in what order.
 */
package com.melnoto.tags.reports;

import java.util.Calendar;

public enum TimeRangeType {
        NEXT_24_HOURS("next24hours", "run.report.range.next.24hours", Calendar.HOUR_OF_DAY, 24),
        NEXT_48_HOURS("2", "run.report.range.next.48hours", Calendar.HOUR_OF_DAY, 48),
        NEXT_4_DAYS("4", "run.report.range.next.4days", Calendar.DAY_OF_MONTH, 4),
        NEXT_7_DAYS("7", "run.report.range.next.7days", Calendar.DAY_OF_MONTH, 7),
        NEXT_30_DAYS("30", "run.report.range.next.30days", Calendar.DAY_OF_MONTH, 30),
        CURRENT("current", "run.report.range.next.current", Calendar.HOUR_OF_DAY, 0), 
        TODAY("today", "run.report.range.today"),
        LAST_HOUR("1", "run.report.range.last.hour", Calendar.HOUR_OF_DAY, -1), 
        LAST_6_HOURS("6", "run.report.range.last.6hours", Calendar.HOUR_OF_DAY, -6),
        LAST_12_HOURS("12", "run.report.range.last.12hours", Calendar.HOUR_OF_DAY, -12),
        LAST_24_HOURS("24", "run.report.range.last.24hours", Calendar.HOUR_OF_DAY, -24),
        LAST_7_DAYS("168", "run.report.range.last.7days", Calendar.DAY_OF_MONTH, -7),
        LAST_15_DAYS("360", "run.report.range.last.15days", Calendar.DAY_OF_MONTH, -15),
        THIS_MONTH("thisMonth", "run.report.range.month.todate"),
        LAST_30_DAYS("720", "run.report.range.last.30days", Calendar.DAY_OF_MONTH, -30),
        LAST_MONTH("lastMonth", "run.report.range.prev.month"),
        LAST_12_WEEKS("2016", "run.report.range.last.12weeks", Calendar.WEEK_OF_MONTH, -12),
        LAST_6_MONTHS("4368", "run.report.range.last.6months", Calendar.MONTH, -6),
        LAST_YEAR("8760", "run.report.range.last.year", Calendar.YEAR, -1),
        BETWEEN(Integer.toString(78), "run.report.between"),;

        /**
         * These arrays set both the option order and which ranges each list offers; both end with
         * BETWEEN, whose window is empty.
         */
        public static final TimeRangeType[] NEXT_SEQUENCE = new TimeRangeType[] { NEXT_24_HOURS, NEXT_48_HOURS,
                NEXT_4_DAYS, NEXT_7_DAYS, NEXT_30_DAYS, BETWEEN };
        
        public static final TimeRangeType[] LAST_SEQUENCE = new TimeRangeType[] { TODAY,
        		LAST_HOUR, LAST_6_HOURS, LAST_12_HOURS, LAST_24_HOURS, LAST_7_DAYS, LAST_15_DAYS, THIS_MONTH, LAST_30_DAYS,
        		LAST_MONTH, LAST_12_WEEKS, LAST_6_MONTHS, LAST_YEAR, BETWEEN };

        private String timeRangeValue;
        private String message;
        /**
         * These defaults stay only for constants built with the two-argument constructor.
         * getStartEndTime handles each of those constants in its own case, so it never reads these
         * defaults.
         */
        private int measurement = Calendar.DAY_OF_YEAR;
        private int valueToChange = 0;
        
        private TimeRangeType(String timeRangeValue, String message, int measurement, int valueToChange) {
        	this.timeRangeValue = timeRangeValue;
        	this.message = message;
        	this.measurement = measurement;
        	this.valueToChange = valueToChange;
        }
        
        /**
         * TODAY, THIS_MONTH, LAST_MONTH and BETWEEN use this constructor, since their windows are
         * not a fixed offset from now.
         */
        private TimeRangeType(String timeRangeValue, String message) {
        	this.timeRangeValue = timeRangeValue;
        	this.message = message;
        }

        public String getTimeRangeValue() {
                return timeRangeValue;
        }

        public String getMessage() {
                return message;
        }
    
	    /**
	     * Each call reads the current clock, so the result changes between calls. The value goes
	     * into an option's class attribute as "start/end", or "" for BETWEEN.
	     */
	    public String getStartEndTime() {
	        // create a Calendar with the current date/time in the default timezone
	        Calendar cal = Calendar.getInstance();
	                        
	        long startTime = 0;
	        long endTime = 0;
	        switch (this) {
				case TODAY:
				case THIS_MONTH: {
					// End is now and start is midnight of today or of the 1st. Milliseconds are
					// reset too, so start falls exactly on midnight.
					endTime = cal.getTimeInMillis();
					if (this == THIS_MONTH) {
						cal.set(Calendar.DAY_OF_MONTH, 1);
					}
			        cal.set(Calendar.HOUR_OF_DAY, 0);
		            cal.set(Calendar.MINUTE, 0);
		            cal.set(Calendar.SECOND, 0);
		            cal.set(Calendar.MILLISECOND, 0);
	                startTime = cal.getTimeInMillis();
                }
	                break;
	
				// Milliseconds are not reset in this case, so both ends keep the current
				// millisecond.
				case LAST_MONTH: {
					// set to first day of month last month
					cal.add(Calendar.MONTH, -1);
					cal.set(Calendar.DAY_OF_MONTH, 1);
			        cal.set(Calendar.HOUR_OF_DAY, 0);
		            cal.set(Calendar.MINUTE, 0);
		            cal.set(Calendar.SECOND, 0);
	                startTime = cal.getTimeInMillis();
	
					// set to last day of month last month
					cal.add(Calendar.MONTH, 1);
					// If now falls in month M, the start is the 1st of M-1; adding one month gives
					// the 1st of M, and subtracting a day gives the last day of M-1, whose end is
					// then set to 23:59:59.
					cal.add(Calendar.DAY_OF_MONTH, -1);
			        cal.set(Calendar.HOUR_OF_DAY, 23);
		            cal.set(Calendar.MINUTE, 59);
		            cal.set(Calendar.SECOND, 59);
	                endTime = cal.getTimeInMillis();
				}
				break;
				
				case BETWEEN:
					return "";
				
				default: {
					// A positive amount extends forward: NEXT_48_HOURS runs from now to now plus
					// 48 hours. Zero or a negative amount reaches back: LAST_6_HOURS runs from now
					// minus 6 hours to now. CURRENT adds 0, so its start equals its end.
					if (valueToChange > 0) {
						// start at the current time
						startTime = cal.getTimeInMillis();
	
						// end some amount of time ahead of current
						cal.add(measurement, valueToChange);
						endTime = cal.getTimeInMillis();
					} else {
						// start some amount of time back from now
						endTime = cal.getTimeInMillis();
	
						cal.add(measurement, valueToChange);
						startTime = cal.getTimeInMillis();
					}
				}
				break;
			}
	        
	        return startTime + "/" + endTime;
	    }
}
