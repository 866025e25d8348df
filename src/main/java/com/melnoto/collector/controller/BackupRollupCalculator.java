/*
 * Computes the start of the date range for monthly, weekly and daily roll-ups, counting back a
 * given number of periods from now. doRollup packs the counts into a map, and performRollup runs
 * monthly, weekly and daily in that order. Each write method builds its start-point table and
 * passes it to writeSummaryData, whose body is empty in this class. The getParamFor methods each
 * replace the shared param field as well as returning the table.
 */
package com.melnoto.collector.controller;

import com.melnoto.collector.domain.CollectorConstants;
import com.melnoto.dataaccess.DbNames;
import com.melnoto.utils.SQlExceptionLogger;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BackupRollupCalculator implements CollectorConstants, DbNames{

	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * Overwritten by every getParamFor call, so it holds only the most recent table.
	 */
	protected Hashtable param;
	protected List timeStamps;
	/***
	 * Collects the given counts and performs the roll-up for the given device.
	 *
	 * @throws SQlExceptionLogger.MySQLException
	 */
	protected void doRollup(int monthCount, int weekCount, int dayCount, int hourCount, int devId ) throws SQlExceptionLogger.MySQLException {

		// Boxes the counts under fixed keys. performRollup reads only the month, week and day
		// entries, and unboxes them as ints.
		HashMap counts = new HashMap();
		counts.put("monthCount", new Integer(monthCount));
		counts.put("weekCount", new Integer(weekCount));
		counts.put("dayCount", new Integer(dayCount));
		counts.put("hourCount", new Integer(hourCount));
		performRollup(counts , devId);
		LOG.info("Rollup completed !!");
	}

	/***
	 * Writes the monthly, weekly and daily summaries for the counts in the map.
	 *
	 * @param counts
	 * @param devId
	 */
	protected void performRollup(HashMap counts, int devId) {
			// A missing key would unbox null and throw. doRollup always sets all three keys first.
			writeMonthlyRecords((Integer) counts.get("monthCount") , devId);
			writeWeeklyRecords((Integer) counts.get("weekCount") , devId);
			writeDailyRecords((Integer) counts.get("dayCount") , devId);
	}


	/***
	 * Writes the monthly summary data when there are months to roll up.
	 *
	 * @param monthCount
	 */
	protected void writeMonthlyRecords(int monthCount , int devId) {
		// A count of zero or less skips the period entirely, so no parameters are built and
		// nothing is written.
		if (monthCount > 0) {
			LOG.info("Starting monthly roll-up");
			Hashtable param = getParamForMonthly(monthCount);
			writeSummaryData(param, SummaryUnits.Monthly.name(), devId);
			LOG.info("Completed monthly roll-up");
		}
	}

	protected void writeWeeklyRecords(int weekCount, int devId) {
		if (weekCount > 0) {
			LOG.info("Starting weekly roll-up");
			Hashtable param = getParamForWeekly(weekCount);
			writeSummaryData(param, SummaryUnits.Weekly.name(), devId);
			LOG.info("Completed weekly roll-up");
		}
	}

	protected void writeDailyRecords(int dayCount, int devId) {
		if (dayCount > 0) {
			LOG.info("Starting daily roll-up");
			Hashtable param = getParamForDaily(dayCount);
			writeSummaryData(param, SummaryUnits.Daily.name(), devId);
			LOG.info("Completed daily roll-up");
		}
	}

    /**
     * The body is empty in this class, so a roll-up only computes parameters and logs unless this
     * method is overridden.
     */
    protected void writeSummaryData(Hashtable param, String unit, int devId)  { }

	/***
	 * Builds the loop count and the start year and month, counted back monthCount months from now.
	 *
	 * @param monthCount
	 */
	public Hashtable getParamForMonthly(int monthCount) {
        param = new Hashtable();
        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);

        // Clearing removes the current day and time, so the result lands at midnight on the first
        // of the month.
        cal.clear();
        // The lenient Calendar normalises a negative month. If now is February (month 1) and
        // monthCount is 3, month -2 becomes November (month 10) of the previous year. The keys
        // named current hold this start year and month.
        cal.set(currentYear, currentMonth - monthCount, 1, 0, 0);

        int startYear = cal.get(Calendar.YEAR);
        int startMonth = cal.get(Calendar.MONTH);

        // The guard avoids building the message string when debug logging is off.
        if (LOG.isDebugEnabled()) {
            String msg = "startYear = " + startYear + "endYear = " + currentYear + "startMonth = " + startMonth + "endMonth = " + currentMonth;
            LOG.debug(msg);
        }

        param.put("loopCount", new Integer(monthCount));
        param.put("currentYear", new Integer(startYear));
        param.put("currentMonth", new Integer(startMonth));
        return param;
    }

    public Hashtable getParamForWeekly(int weekCount){
        param = new Hashtable();
        Calendar cal = Calendar.getInstance();
        int endMonth = cal.get(Calendar.MONTH);
        int endYear = cal.get(Calendar.YEAR);
        int endWeekOfYear = cal.get(Calendar.WEEK_OF_YEAR);

        cal.clear();
        cal.set(Calendar.YEAR, endYear);
        // Week numbers below 1 roll back into the previous year. The start is the Saturday of that
        // week at midnight, with week boundaries following the default locale.
        cal.set(Calendar.WEEK_OF_YEAR, endWeekOfYear-weekCount);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        int startMonth = cal.get(Calendar.MONTH);
        int startYear = cal.get(Calendar.YEAR);
        int startWeekOfYear = cal.get(Calendar.WEEK_OF_YEAR);

        if (LOG.isDebugEnabled()) {
            String msg = "startYear = " + startYear + " endYear = " + endYear + " startMonth = " + startMonth +
              " endMonth = " + endMonth + " startWeekOfYear = " + startWeekOfYear + " endWeekOfYear = " + endWeekOfYear;
            LOG.debug(msg);
        }

        param.put("loopCount", new Integer(weekCount));
        param.put("currentYear", new Integer(startYear));
        param.put("currentMonth", new Integer(startMonth));
        param.put("currentWeekOfYear", new Integer(startWeekOfYear));
        return param;
    }

    public Hashtable getParamForDaily(int dayCount){
        param = new Hashtable();
        Calendar cal = Calendar.getInstance();
        int endMonth = cal.get(Calendar.MONTH);
        int endYear = cal.get(Calendar.YEAR);
        int endDayOfYear = cal.get(Calendar.DAY_OF_YEAR);

        cal.clear();
        cal.set(Calendar.YEAR, endYear);
        // Day numbers below 1 roll back into the previous year. Day 10 with dayCount 15 gives day
        // -5, which resolves to 26 December, because day 0 is 31 December.
        cal.set(Calendar.DAY_OF_YEAR, endDayOfYear-dayCount);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        int startMonth = cal.get(Calendar.MONTH);
        int startYear = cal.get(Calendar.YEAR);
        int startDayOfYear = cal.get(Calendar.DAY_OF_YEAR);

        if (LOG.isDebugEnabled()) {
            String msg = "startYear = " + startYear + " endYear = " + endYear + " startMonth = " + startMonth +
              " endMonth = " + endMonth + " startDayOfYear = " + startDayOfYear + " endDayOfYear = " + endDayOfYear;
            LOG.debug(msg);
        }

        param.put("loopCount", new Integer(dayCount));
        param.put("currentYear", new Integer(startYear));
        param.put("currentMonth", new Integer(startMonth));
        param.put("currentDayOfYear", new Integer(startDayOfYear));
        return param;
    }

	public void calculateTrending() throws SQLException {


	}
}
