/*
 * Schedules a daily rollup of per-share NAS usage that runs for as long as the timer lives. The
 * constructor starts a Timer whose task first empties ent_nas_shares_usage_current. The task then
 * refills that table by aggregating ent_user_file_analysis_current for non-retired devices whose
 * host OS is in the general NAS role, and copies the rows into ent_nas_shares_usage with REPLACE.
 * cancel stops the timer.
 */
package com.melnoto.nas;

import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Read <b>ent_user_file_analysis_current</b> data for NAS shares and populate ent_nas_shares_usage 
 */
public class NASSharesUsageRunnable {
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * new Timer() starts a non-daemon thread, which keeps running until cancel is called.
     */
    private Timer m_timer = new Timer();
    /**
     * This is 86,400,000 ms, the interval between rollups.
     */
    public static final long ADAYINMILLISEC = 24 * 60 * 60 * 1000; // 24 hours
    public static final long MINUTES_1 = 1 * 60 * 1000; // 1 minute

    public NASSharesUsageRunnable() {
        // A delay of 0 runs the first rollup at once on the timer thread. At a fixed rate, each
        // later run is timed from the first start, not from when the previous run ended.
        m_timer.scheduleAtFixedRate(new NASShareUsageCalculationTask(), 0, ADAYINMILLISEC);
    }

    /** Stops the rollup; the application context calls it when it closes. */
    public void cancel() {
        m_timer.cancel();
    }

    class NASShareUsageCalculationTask extends TimerTask {
        public void run() {
            LOG.info("NAS Shares Usage Rollup Started");
            // The current table is emptied first so it holds only this run's rows. If the insert
            // then fails, it stays empty until the next run. Errors are logged so that later
            // runs stay scheduled.
            try {
                deleteCurrentData();
                insertNASSharesUsageInfo();
                LOG.info("NAS Shares Usage Rollup Completed");
            } catch (RuntimeException e) {
                LOG.error("NAS Shares Usage Rollup Failed", e);
            }
        }

        private void insertNASSharesUsageInfo() {
            StringBuilder sb = new StringBuilder();
            // The insert gives no column list, so the nine selected expressions must match the
            // column order of ent_nas_shares_usage_current. It yields one row per device and file
            // system, with dkValue taken from sys_dk_values rows of type 1. The OS list for the
            // role is read again on every run.
            String sql=sb.append(" insert into ent_nas_shares_usage_current")
                    .append("(SELECT  eufac.DeviceId,")
                    .append("MAX( Time) , dkValue,sharePath, SUM(sizeBytes), COUNT(DISTINCT dkFileTypeName), SUM(fileTypeCount), COUNT(DISTINCT dkCommonName), addToFS")
                    .append(" FROM ent_user_file_analysis_current eufac inner join sys_dk_values sdv on sdv.dkId = dkFileSystemId and sdv.dkTypeId = 1")
                    .append(" inner join devices d on d.DeviceId = eufac.DeviceId")
                    .append(" WHERE d.HostOS IN(")
                    .append(StringUtils.commaSeparatedListWithQuotes(OsRoleMetaData.getOsListForRole("osRoleGeneralNas")))
                    .append(")")
                    .append(" AND d.")
                    .append("Retire")
                    .append(" =0 ")
                    .append(" GROUP BY eufac.")
                    .append("DeviceId")
                    .append(", dkFileSystemId)")
                    .toString();
            if (LOG.isDebugEnabled()) {
                LOG.debug("query = " + sql);
            }
            // A new JdbcTemplate is built from the dataSource bean on each call.
            JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
            jdbcTemplate.update(sql);
            // SELECT * ties the two tables together: ent_nas_shares_usage must have the same
            // column layout as the current table. Rows that clash on a unique key are overwritten.
            sql=" replace into ent_nas_shares_usage(SELECT  * from ent_nas_shares_usage_current)";
            jdbcTemplate.update(sql);
            // This debug line comes after the update, so the query it logs has already run.
            if (LOG.isDebugEnabled()) {
                LOG.debug("query = " + sql);
            }
        }

        private void deleteCurrentData() {
            String sql=" DELETE FROM ent_nas_shares_usage_current";
            if (LOG.isDebugEnabled()) {
                LOG.debug("query = " + sql);
            }
            JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
            jdbcTemplate.update(sql);

        }
    }
}
