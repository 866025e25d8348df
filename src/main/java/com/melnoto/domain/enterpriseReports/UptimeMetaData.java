/*
 * Builds uptime summaries for a list of devices from the ent_sum_uptime table joined with devices,
 * for the chart and table views. Both methods first remove backup-role devices from the caller's
 * list, then put the remaining device IDs into an IN clause. They run one query with only
 * summaryUnit bound as a parameter and collect rows into UptimeTemplate objects. An anonymous
 * RowMapper appends each row to a final list that the method returns. The chart query returns all
 * columns grouped by groupBy; the table query limits rows to a recent time window and sorts them.
 */
package com.melnoto.domain.enterpriseReports;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.Device;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class UptimeMetaData implements DbNames, ServerConstants {
    public static List getUptimeSummaryChart(List devices, String sortField, String sortDirection, String summaryUnit, String groupBy, String summaryBy) {
        final List summaries = new ArrayList();
  
       // Null or empty input returns a new empty list, so callers never receive null.
       if (devices == null || devices.size() == 0) {
            return summaries;
        }

		// filter out all devices that are backup only
			Iterator devIter = devices.iterator();
			while(devIter.hasNext()) {
				Device d = (Device)devIter.next();
				if (d.isRole("osRoleGeneralBackup")) {
					// Removing through the iterator avoids ConcurrentModificationException, and it
					// also removes these devices from the caller's own list.
					devIter.remove();
				}
			}

        // nothing left to query once backup-only devices are removed
        if (devices.size() == 0) {
            return summaries;
        }

		// For devices 7, 9 and 12 this builds " up.DeviceId IN (7,9,12) "; the trailing space
		// matters because the query appends "AND" directly after it.
		StringBuffer sb = new StringBuffer();
        sb.append(" up.DeviceId IN (");
        devIter = devices.iterator();
        while (devIter.hasNext()) {
            Device d = (Device)devIter.next();
            if (devIter.hasNext()) {
                sb.append(d.getDeviceID() + ",");
            } else {
                sb.append(d.getDeviceID());
            }
        }
        sb.append(") ");
        
        // upTimePercent is computed in the database as total uptime over total time, so 90 up and
        // 10 down give 90/100. groupBy is inserted as raw text after GROUP BY.
        String queryChart = "SELECT up.DeviceID,Time,DeviceHostName,summaryUnit,hostOs,sum(downtime),sum(uptime),sum(upTime)/sum(downTime+uptime) upTimePercent" + " FROM ent_sum_uptime up INNER JOIN devices dev ON up.deviceId = dev.deviceId" + " WHERE " + sb.toString() + "AND summaryUnit = ? " 
        + "GROUP BY " + groupBy;
            
        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource)SpringApplicationContext.getBean("dataSource"));
        // The mapper adds to summaries and returns null, so the list JdbcTemplate builds is
        // ignored. Columns 1–8 map by position onto the eight-argument UptimeTemplate constructor.
        jdbcTemplate.query(queryChart, new Object[] { summaryUnit }, new RowMapper() {
            public Object mapRow(ResultSet rsChart, int rowNum) throws SQLException {
                summaries.add(new UptimeTemplate(rsChart.getInt(1),
							                     rsChart.getLong(2),
							                     rsChart.getString(3),
							                     rsChart.getString(4),
							                     rsChart.getString(5),
							                     rsChart.getLong(6),
							                     rsChart.getLong(7),
							                     rsChart.getFloat(8)));
                return null;
            }
        });
        
        return summaries;
    }

    public static List getUptimeSummaryTable(List devices, String sortField, String sortDirection, String summaryUnit, String groupBy, String summaryBy, String timeRange) {
        final List summaries = new ArrayList();
        
        if (devices == null || devices.size() == 0) {
            return summaries;
        }

		// filter out all devices that are backup only
			Iterator devIter = devices.iterator();
			while(devIter.hasNext()) {
				Device d = (Device)devIter.next();
				if (d.isRole("osRoleGeneralBackup")) {
					devIter.remove();
				}
			}

        // nothing left to query once backup-only devices are removed
        if (devices.size() == 0) {
            return summaries;
        }

		long now = System.currentTimeMillis();
        // The window is in milliseconds: 7*24*3600*1000 for a week, 30 days for "2" and 365 days
        // for "3". Any other value keeps one week, and a null timeRange throws
        // NullPointerException.
        long timePeriod = 604800000;//one week
        if (timeRange.equals("2"))
            timePeriod = 2592000000L;//one month
        else if (timeRange.equals("3"))
            timePeriod = 31536000000L;//one year
        
        StringBuffer sb = new StringBuffer();
        sb.append(" up.DeviceId IN (");
        devIter = devices.iterator();
        while (devIter.hasNext()) {
            Device d = (Device)devIter.next();
            if (devIter.hasNext()) {
                sb.append(d.getDeviceID() + ",");
            } else {
                sb.append(d.getDeviceID());
            }
        }
        sb.append(") ");
        
        // The Time bounds are epoch milliseconds, e.g. now-604800000 to now for a week. sortField
        // and sortDirection are appended unchanged to ORDER BY.
        String queryTable = "SELECT up.DeviceId,Time,DeviceHostName,HostOs,sum(upTime)/sum(downTime+uptime) upTimePercent" + " FROM ent_sum_uptime up INNER JOIN devices dev ON up.deviceId = dev.deviceId" + " WHERE Time >= " + (now - timePeriod) + " AND Time <= " + now + " AND " + sb.toString() + "AND summaryUnit = ? " 
                            + "GROUP BY " + summaryBy  + " ORDER BY " + sortField + " " + sortDirection;

        // Column 3 is DeviceHostName and column 4 is HostOs. The OS column is used only when
        // summaryBy matches the second grouping value, ignoring case.
        int tempName = 3; // DeviceHostName     
        if (summaryBy.equalsIgnoreCase(UPTIME_GROUPING_VALUES[1]))
            tempName = 4; // HostOs
        // The anonymous RowMapper can only capture a variable that is never reassigned, so the
        // reassigned tempName is copied into this final local.
        final int tempNameToUse = tempName;
        
        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource)SpringApplicationContext.getBean("dataSource"));
        jdbcTemplate.query(queryTable, new Object[] { summaryUnit }, new RowMapper() {
            public Object mapRow(ResultSet rsTable, int rowNum) throws SQLException {
                // Table rows use the three-argument constructor, so the name field holds either
                // the host name or the OS, depending on summaryBy.
                summaries.add(new UptimeTemplate(rsTable.getInt(1),
							                    rsTable.getString(tempNameToUse),
							                    rsTable.getFloat(5)));
                return null;
            }
        });
        
        return summaries;
    }
}
