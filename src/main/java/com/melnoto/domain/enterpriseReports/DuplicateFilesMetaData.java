/*
 * Builds duplicate-file reports from the ent_rules_files table for a list of devices. Both report
 * types share the same steps: drop devices with the "osRoleGeneralBackup" role, turn the remaining
 * device IDs into an IN list, add the caller's filter and sort text to a SQL query, and run it
 * with a JdbcTemplate. getDuplicateFilesSummary groups rows by file name into
 * DuplicateFilesSummaryTemplate objects. getDuplicateFiles lists every row for one file name as
 * DuplicateFilesTemplate objects. Both read only rows with ruleId = -1, and both return an empty
 * list, not null, when no device is left.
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

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DuplicateFilesMetaData implements DbNames, ServerConstants {
    /**
     * Passes " 1 = 1 " as the filter, a condition that always holds, so the added AND clause keeps
     * every row.
     */
    public static List getDuplicateFilesSummary(final List devices, String sortField, String sortDirection) {
        return getDuplicateFilesSummary(devices, sortField, sortDirection, " 1 = 1 ");
    }
    public static List getDuplicateFilesSummary(final List devices, String sortField, String sortDirection, String Filter) {
        final List summaries = new ArrayList();
        // Null or empty input returns the new empty list without touching the database.
        if(devices == null || devices.size() == 0) {
            return summaries;
        }
        Iterator devIter = devices.iterator();
        while(devIter.hasNext()) {
            Device d = (Device) devIter.next();
            // Removing through the iterator edits the caller's list in place, so after the call
            // the caller's list no longer holds the backup-role devices.
            if(d.isRole("osRoleGeneralBackup")) {
                devIter.remove();
            }
        }
        // Checked again because removing backup devices can leave nothing, and the IN list needs
        // at least one ID.
        if(devices.size() == 0) {
            return summaries;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(" DeviceId IN (");

        devIter = devices.iterator();
        while(devIter.hasNext()) {
            Device d = (Device) devIter.next();
            // A comma follows every ID except the last: IDs 4, 7 and 9 give " DeviceId IN (4,7,9)
            // ".
            if(devIter.hasNext()) {
                sb.append(d.getDeviceID()+",");
            }
            else {
                sb.append(d.getDeviceID());
            }
        }

        sb.append(") ");
        
        // sortField and sortDirection go straight into ORDER BY, so they must name something this
        // query knows, such as dupCount or sumSize, followed by ASC or DESC.
        String query = "SELECT fileName,count(fileName) dupCount, sum(sizebytes) sumSize FROM ent_rules_files WHERE "
        + sb.toString() +
        " AND ruleId = -1" +
        " AND " + Filter +
        " GROUP BY fileName" +
        " ORDER BY " + sortField + " " + sortDirection;

        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        jdbcTemplate.query(query, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                // Only file names found more than once are kept; a name with a count of 1 is
                // dropped here rather than in SQL.
                if(rs.getInt(2) > 1) {
                    summaries.add(new DuplicateFilesSummaryTemplate(
                            rs.getString(1), // filename
                            rs.getInt(2), // dupCount
                            rs.getLong(3) // sumSize
                    ));
                }
                // The mapper adds to summaries itself, so the list that JdbcTemplate builds from
                // these null returns is ignored.
                return null;
            }
        });

        return summaries;
    }

    /**
     * Uses "1 = 1" as the always-true filter.
     */
    public static List getDuplicateFiles(final List devices, String fileName, String sortField, String sortDirection) {
        return getDuplicateFiles(devices, fileName, sortField, sortDirection, "1 = 1"); 
    }

    public static List getDuplicateFiles(final List devices, String fileName, String sortField, String sortDirection, String Filter) {
        final List summaries = new ArrayList();
        if(devices == null || devices.size() == 0) {
            return summaries;
        }
        
        Iterator devIter = devices.iterator();
        while(devIter.hasNext()) {
            
            Device d = (Device) devIter.next();
            if(d.isRole("osRoleGeneralBackup")) {
                devIter.remove();
            }
        }
        if(devices.size() == 0) {
            return summaries;
        }
        StringBuffer sb = new StringBuffer();
        // Prefixed with fil because the query joins devices, which also has a DeviceId column.
        sb.append(" fil.DeviceId IN (");

        devIter = devices.iterator();
        while(devIter.hasNext()) {
            Device d = (Device) devIter.next();
            if(devIter.hasNext()) {
                sb.append(d.getDeviceID()+",");
            }
            else {
                sb.append(d.getDeviceID());
            }
        }

        sb.append(") ");
        
        String query = "SELECT fil.DeviceID,OS,sdvfsid.dkValue,AbsLink,tlDirName,fileName,sizebytes,Time,DeviceHostName,LastAccessDate" +
                    " FROM ent_rules_files fil"+
                    " INNER JOIN sys_dk_values sdvfsid on sdvfsid.dkId = dkFileSystemId "+
                    " AND sdvfsid.dkTypeId = 1"+
                    " INNER JOIN devices dev ON fil.deviceId = dev.deviceId"+
                    " WHERE " + sb.toString() +
        " AND filename=? "+
        " AND " + Filter+
        " AND ruleId = -1"+
        " ORDER BY " + sortField + " " + sortDirection;

        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        // The file name is bound to the ? placeholder, while the device IDs, filter and sort text
        // are already part of the SQL string.
        jdbcTemplate.query(query, new Object[] { fileName }, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                // Columns are read by position in SELECT order: device ID, OS, file system value
                // from sys_dk_values, link, directory, name, size, time, host name and last access
                // date.
                summaries.add(new DuplicateFilesTemplate(rs.getInt(1), rs.getString(2),rs.getString(3),rs.getString(4),
                        rs.getString(5),rs.getString(6),rs.getLong(7),rs.getLong(8), rs.getString(9), rs.getLong(10)));
                return null;
            }
        });

        return summaries;
    }
}
