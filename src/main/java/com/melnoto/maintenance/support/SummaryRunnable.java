/*
 * Builds the time slots that summaries are grouped by and stores them in enum_times.
 * populateSummary starts at the latest stored time and walks forward a day at a time to about 30
 * days past now. On the way it collects hourly, daily, weekly and monthly slot starts as
 * millisecond strings. insertSummaryUnit then writes each list as one batch tagged with its unit
 * name, and run wraps the work so that failures are only logged.
 */
package com.melnoto.maintenance.support;

import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.TimeUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

public class SummaryRunnable implements Runnable {

    private static final Log LOG = LogFactory.getLog("profiler");

    public void run() {
        String msg = "Starting execution of SummaryRunnable.......";
        LOG.debug(msg);
        try {
            populateSummary();
            String completeMsg = "Completed execution of SummaryRunnable.......";
            LOG.debug(completeMsg);
        } catch (Exception se) {
            // Catching every Exception keeps failures away from whatever thread runs this; they
            // are only logged.
            LOG.error(se);
        }
    }

    private void populateSummary() {
        try {
            final ArrayList hourly = new ArrayList();
            final ArrayList daily = new ArrayList();
            final ArrayList weekly = new ArrayList();
            final ArrayList monthly = new ArrayList();
            final JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();

            String query = "SELECT max(time) from enum_times";
            long firstValue = jdbcTemplate.queryForLong(query);
            // fill summary time slots up to 30 days ahead
            long lastValue = System.currentTimeMillis() + 2592000000L;
            // A non-positive or future maximum falls back to the current time, so the walk always
            // begins no later than now.
            if (firstValue <= 0 || firstValue > System.currentTimeMillis()) {
                firstValue = System.currentTimeMillis();
            }
            final Date fmDate = new Date(firstValue);
            final Date tDate = new Date(lastValue);

            // Each pass covers 24 hours. For example, a start of 10:30 adds hourly starts from
            // 10:00 through 09:00 the next day, then moves on to 10:30 the next day. The last pass
            // can run up to a day beyond tDate.
            while (fmDate.before(tDate)) {
                long longDate = fmDate.getTime();
                long month = TimeUtils.getStartOfMonthInMs(longDate);
                // Month, week and day starts repeat across passes, so a linear contains check on
                // the string form keeps each of these lists free of repeats.
                if (!monthly.contains("" + month)) {
                    monthly.add("" + month);
                }
                long week = TimeUtils.getStartOfWeekInMs(longDate, null);
                if (!weekly.contains("" + week)) {
                    weekly.add("" + week);
                }
                long day = TimeUtils.getStartOfDayInMs(longDate);
                if (!daily.contains("" + day)) {
                    daily.add("" + day);
                }
                // Hourly starts are added with no repeat check, one for each hour stepped forward
                // from longDate.
                for (int i = 0; i < 24; i++) {
                    hourly.add("" + TimeUtils.getStartOfHourInMs(longDate));
                    longDate += 3600000L;
                }
                fmDate.setTime(longDate);
            }

            // Each unit is written as its own batch. If one throws, the units before it stay
            // written and the later ones are skipped, because the catch below ends the method.
            insertSummaryUnit(hourly, ServerConstants.SummaryUnits.Hourly.name());
            insertSummaryUnit(daily, ServerConstants.SummaryUnits.Daily.name());
            insertSummaryUnit(weekly, ServerConstants.SummaryUnits.Weekly.name());
            insertSummaryUnit(monthly, ServerConstants.SummaryUnits.Monthly.name());
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    private void insertSummaryUnit(final List times, final String summaryUnit) {
        final JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        // The unit name is part of the SQL text and only the time is bound. REPLACE overwrites a
        // row that clashes on a unique key instead of failing on it.
        jdbcTemplate.batchUpdate("REPLACE INTO enum_times values" + "('" + summaryUnit + "',?)", new BatchPreparedStatementSetter() {public void setValues(PreparedStatement ps, int i) throws SQLException {
            String time = (String) times.get(i);
            ps.setString(1, time);
        }

        // setValues is called once for each index below this size, so each slot in the list
        // becomes one row.
        public int getBatchSize() {
            return times.size();
        }
        });
    }

}
