/*
 * Reads disk usage for an EMC Celerra data mover from the current disk-usage table and marks a
 * data mover for a packet capture. The two query methods run SQL through a Spring JdbcTemplate.
 * Each RowMapper adds its result to a local list or returns a row array, and the method then
 * builds template objects from it. The capture request is a one-line file in the process working
 * directory, and its existence acts as a single-slot lock.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class CelerraMetaData implements DbNames, ServerConstants {

  private static final Log LOG = LogFactory.getLog("profiler");

  /**
   * Returns false without writing while tcpDump.txt exists, so only one device id can be queued
   * until something removes the file. The method is synchronized, so the check and the write
   * cannot interleave between threads of this JVM.
   */
  public synchronized static boolean addDataMoverToTcpDump(Device dataMoverDevice) throws IOException {

    File f = new File("tcpDump.txt");
    if (f.exists())
      return false;

    // The second argument false truncates rather than appends, and the PrintWriter flushes on
    // println, so the file holds exactly the one id line.
    FileWriter fw = new FileWriter("tcpDump.txt", false);
    PrintWriter pw = new PrintWriter(fw, true);
    pw.println(dataMoverDevice.getDeviceId());
    pw.close();
    return true;
  }

  /**
   * Returns the filesystems of one device, most full first, with at most limit entries; a limit of
   * zero or less becomes 5.
   */
  public static List getTopDataMoverFS(int limit, int deviceId) {

    final List fs = new ArrayList();
    if (limit <= 0)
      limit = 5;

    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();

    String type = "FS";
    // Each FS row is grouped per filesystem and sorted by UsedMB/TotalMB in descending order, so
    // the LIMIT keeps the fullest ones.
    String query = "SELECT DeviceId, FileSystemId, FreeMB, UsedMB, TotalMB, UsedMB/TotalMB pct FROM " +
            "ent_host_disk_usage_current" + " WHERE  spType = '" + type + "' AND deviceId = " +
            deviceId + " GROUP BY DeviceId, FileSystemId " + " ORDER BY pct DESC LIMIT " + limit;

    if (LOG.isDebugEnabled()) {
      LOG.debug("Query: " + query);
    }

    jdbcTemplate.query(query, new RowMapper() {

      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {


        String volume = rs.getString(2);
        double usedMb = rs.getDouble(4);
        double totalMb = rs.getDouble(5);


        int tempId = 406;
        int fieldId = 7024;

        // The percentage is used/total times 100; for example 300 used of 1200 total gives 25.0. A
        // total of 0 makes the double division yield NaN or Infinity rather than throw.
        EMCCelerraDisplayTemplate netAppFs = new EMCCelerraDisplayTemplate(deviceId, (float) (usedMb / totalMb * 100.0), volume, tempId, fieldId, totalMb);
        netAppFs.setUsedKB(usedMb);
        fs.add(netAppFs);

        // The row is collected into fs by side effect, so the list JdbcTemplate returns is
        // ignored.
        return null;
      }
    });

    return fs;
  }

  public static DataMoverDiskUsageTemplate getDataMoverDiskUsage(int deviceId) {

    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

    DataMoverDiskUsageTemplate diskUsage = null;
    // Grouping by DeviceId after filtering on one device yields at most one summed row.
    String query = "SELECT SUM(FreeMB), SUM(UsedMB), SUM(TotalMB) FROM " +
            "ent_host_disk_usage_current" + " WHERE  spType = 'FS' AND deviceId = " +
            deviceId + " GROUP BY DeviceId";

    if (LOG.isDebugEnabled()) {
      LOG.debug("Query: " + query);
    }

    List results = jdbcTemplate.query(query, new RowMapper() {

      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {


        // Only SUM(FreeMB) and SUM(UsedMB) are kept; the total below is rebuilt as free plus used,
        // so 400 free and 600 used give 1000.
        double[] row = {rs.getDouble(1), rs.getDouble(2)};
        return row;
      }
    });

    double usedMb = 0.0, availMb = 0.0;
    for (Iterator iter = results.iterator(); iter.hasNext();) {
      double[] row = (double[]) iter.next();
      availMb += row[0];
      usedMb += row[1];
    }
    // With no FS rows the loop never runs and the template holds 0 for total, free and used.
    diskUsage = new DataMoverDiskUsageTemplate(availMb + usedMb, availMb, usedMb);
    return diskUsage;
  }
}
