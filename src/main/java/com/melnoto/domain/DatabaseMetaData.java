/*
 * Reads stored database-server monitoring data and turns it into template objects for reports.
 * Each static method builds SQL with the device id inlined, runs it through a JdbcTemplate over
 * the Spring dataSource bean, and either collects rows in a RowMapper or takes the first row of
 * the mapped list. Methods that read snapshots first find the newest Time for the device, then
 * fetch rows at exactly that time, using 0 when nothing is stored. getDatabasesForServer calls
 * getTablesForDB for every database it maps, and falls back to getNumberOfTables when that list is
 * empty.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DatabaseMetaData implements DbNames, ServerConstants {


  /**
   * Returns hourly CPU, disk, memory and hit-ratio series for one device, in parallel lists
   * ordered by time.
   */
  public static DatabasePerformanceTemplate getDatabasePerformance(final int deviceId, TimePeriodTemplate timePeriod) throws SQLException {
    DatabasePerformanceTemplate template = null;

    final List times = new ArrayList();
    final List diskValues = new ArrayList();
    final List cpuValues = new ArrayList();
    final List memValues = new ArrayList();
    final List hitRatioValues = new ArrayList();

    // Check if SqlServer or Oracle
    Device d = DeviceMetaData.getDevice(deviceId);
    String diskQueryString = "";
    String memoryQueryString = "";
    
    // Oracle and SQL Server keep disk and memory in different columns. Each branch adds exactly
    // one disk column and one memory column, which the mapper below reads by position: 1 CPU, 2
    // disk, 3 hit ratio, 4 memory, 5 time.
    if (d.getOs().equals(AgentTypeConstants.ORACLEAGENT)) {
      diskQueryString = "totalIOsPerSec,";
      // Oracle free memory is divided by 1024 here and again by 1024 in the mapper; for example
      // 2,097,152 bytes become 2048 and then 2.0.
      memoryQueryString = "serverFreeMemory/1024,"; //Free memory is expressed in Bytes
    } else if (d.getOs().equals(AgentTypeConstants.SQLSERVERAGENT)) {
      diskQueryString = "ioBusy,";
      memoryQueryString = "usedMemory,";
    }

    String queryString = "SELECT cpuBusy, " +
            diskQueryString +
            " overallHitRatio, " +            
            memoryQueryString +
            " Time from " +
            "db_sum_performance" +
            " where deviceId = " +
            deviceId +
            " AND Time > " +
            timePeriod.getStartTime() +
            " AND Time <= " +
            timePeriod.getEndTime() +
            " AND SummaryUnit = 'Hourly'" +
            " ORDER BY Time ASC";

    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

    // Each row appends one value to every list, so index i of each list refers to the same hour.
    jdbcTemplate.query(queryString, new RowMapper() {

      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        cpuValues.add(new Double(rs.getDouble(1)));
        diskValues.add(new Double(rs.getDouble(2)));
        hitRatioValues.add(new Double(rs.getDouble(3)));
        memValues.add(new Double(rs.getDouble(4) / 1024.0));
        times.add(new Long(rs.getLong(5)));
        return null;
      }
    });

    template = new DatabasePerformanceTemplate(deviceId, cpuValues, diskValues, memValues, hitRatioValues, times, timePeriod);
    return template;
  }


  /**
   * Returns the used and free MB totals of the newest usage snapshot for one device.
   */
  public static DatabaseUsageTemplate getDatabaseUsage(int deviceId) {

    DatabaseUsageTemplate template = null;

    double totalUsedMb = 0.0;
    double totalFreeMb = 0.0;

    long time = 0;

    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
    String timeQuery = "Select MAX(Time) from " + "db_usage" + " where deviceId = " + deviceId;
    // MAX over no rows still returns one NULL row, which is why both the empty list and a null
    // element leave time at 0.
    List results = jdbcTemplate.queryForList(timeQuery, Long.class);


    if (!results.isEmpty()) {
      Long longObj = (Long) results.get(0);
      if (longObj != null) {
        time = longObj.longValue();
      }
    }

    String queryString = "SELECT SUM(totalMbUsed), SUM(freeMb) from " +
            "db_usage" +
            " where deviceId = " +
            deviceId +
            " AND Time = " +
            time +
            " GROUP BY Time ORDER BY Time DESC";

    // Grouping by the single Time value gives at most one summed row.
    List results1 = jdbcTemplate.query(queryString, new RowMapper() {

      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {


        double[] row = {rs.getDouble(1), rs.getDouble(2)};
        return row;
      }
    });


    // Only the first row is taken; with no rows both totals stay 0.0.
    for (Iterator iter = results1.iterator(); iter.hasNext();) {
      double[] row = (double[]) iter.next();
      totalUsedMb = row[0];
      totalFreeMb = row[1];
      break;
    }


    template = new DatabaseUsageTemplate(deviceId, totalUsedMb, totalFreeMb);
    return template;
  }

  /**
   * This method gets the database server summaries for a given group of devices
   */
  public static List getDatabaseServerSummaries(List devices) {

    final List servers = new ArrayList();

    String deviceFilter = ReporterUtils.getDeviceFilter(devices, "db.DeviceId");

    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

    String queryString = "SELECT db.DeviceId, DeviceHostName, SUM(sizeMb), SUM(usedMb),SUM(notUsedMb), COUNT(*) from " +
            "db_general" + " db inner join " + "devices" + " d on db.DeviceId = d.DeviceId where " +
            deviceFilter +
            " GROUP BY db.DeviceId ORDER BY DeviceHostName ASC";

    // There is one summary per device, sorted by host name. COUNT(*) is the number of db_general
    // rows for that device and is passed as the third constructor argument, ahead of the size,
    // used and unused sums.
    jdbcTemplate.query(queryString, new RowMapper() {

      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

        servers.add(new DatabaseServerSummaryTemplate(rs.getInt(1),
                rs.getString(2), rs.getInt(6),
                rs.getDouble(3),
                rs.getDouble(4),
                rs.getDouble(5)));
        return null;
      }
    });

    return servers;
  }

  /**
   * This method gets all the summary information for each database on a db server
   */
  public static List getDatabasesForServer(final int deviceId) throws SQLException {
    final List databases = new ArrayList();
    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

    Device device = DeviceMetaData.getDevice(deviceId);
    String groupBy = "";
    if (device.getOs().equalsIgnoreCase("Oracle")) {
    }
    // The grouping is applied whatever the device OS, so each dbName yields one row.
    groupBy = " group by dbName";

    String queryString = "SELECT time, dbName, dbid, status, status2, crdate, category, cmptlevel, previousVersion, currentVersion, sizeMb, notUsedMb,usedMb, " +
            "IF(Slope IS NULL, 'N/A', ((Slope * 86400000)/100)*sizeMb) from " + "db_general" +
            " dbg left join " + "lr_coeff" + " lrc on dbg.deviceId = lrc.deviceId AND dbName = fieldValue where dbg.deviceId = " + deviceId + groupBy + " ORDER BY dbName ASC";

    jdbcTemplate.query(queryString, new RowMapper() {

      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

        long time = rs.getLong(1);
        String dbName = rs.getString(2);
        int dbId = rs.getInt(3);
        String status = rs.getString(4);
        String status2 = rs.getString(5);
        long creationDate = rs.getLong(6);
        int category = rs.getInt(7);
        int cmptLevel = rs.getInt(8);
        String previousVersion = rs.getString(9);
        String currentVersion = rs.getString(10);

        List tables = DatabaseMetaData.getTablesForDB(deviceId, dbName);
        int numberOfTables = tables.size();

        boolean showNumberOfTablesLink = true; /* indicates if the link to the table details is shown */
        // With no stored tables the detail link is hidden and the count comes from mssql_objects
        // instead.
        if (tables.isEmpty()) {
          showNumberOfTablesLink = false;
          numberOfTables = DatabaseMetaData.getNumberOfTables(deviceId, dbName);
        }

        double sizeMb = -1.0; /* -1 when the value is not available */
        double notUsedMb = -1.0; /* -1 when the value is not available */
        double usedMb = -1.0; /* -1 when the value is not available */

        // The sizes are read as strings so that a SQL NULL can be told apart from 0 and left at
        // -1.
        String sizeMbStr = rs.getString(11);
        String notUsedMbStr = rs.getString(12);
        String usedMbStr = rs.getString(13);

        if (sizeMbStr != null) {
          sizeMb = Double.parseDouble(sizeMbStr);
        }

        if (notUsedMbStr != null) {
          notUsedMb = Double.parseDouble(notUsedMbStr);
        }

        if (usedMbStr != null) {
          usedMb = Double.parseDouble(usedMbStr);
        }


        String rateStr = rs.getString(14);
        Double usageRate = null;
        // The 'N/A' text from the query becomes a null rate rather than a parse error.
        if (rateStr != null && !rateStr.equals("N/A")) {
          usageRate = new Double(rateStr);
        }

        databases.add(new DatabaseDBTemplate(deviceId, dbId, dbName, time, status, status2, creationDate, category, cmptLevel, previousVersion, currentVersion, sizeMb, notUsedMb, usedMb, numberOfTables, usageRate, showNumberOfTablesLink));

        return null;
      }
    });

    return databases;
  }

  /**
   * This method gets the tables of a specific database
   */
  public static List getTablesForDB(final int deviceId, final String dbName) {

    final List tables = new ArrayList();

    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

    /*
        * Some databases may contain ' in the database name. So, we pass database names as query parameters
        */
    // Get max time
    String timeQuery = "Select MAX(Time) from " + "db_tables" + " where deviceId = " + deviceId +
            " AND dbName = ?";

    // When the database has no table rows, time stays 0 and the second query matches only rows
    // stored at time 0.
    long time = 0;
    List results = jdbcTemplate.queryForList(timeQuery, new Object[]{dbName}, Long.class);
    if (!results.isEmpty()) {
      Long timeObj = (Long) results.get(0);
      if (timeObj != null) {
        time = timeObj.longValue();
      }
    }
    String tableQuery = "SELECT time, tableName, rows, reserved, data, indexSize, unused from " + "db_tables" +
            " where deviceId = " + deviceId + " AND dbName = ?" +
            " AND Time = " + time + " ORDER BY tableName ASC";

    jdbcTemplate.query(tableQuery, new Object[]{dbName}, new RowMapper() {

      public Object mapRow(ResultSet rsTable, int rowNum) throws SQLException {
        long tableTime = rsTable.getLong(1);
        String tableName = rsTable.getString(2);
        double rows = rsTable.getDouble(3);
        double reserved = rsTable.getDouble(4);
        double data = rsTable.getDouble(5);
        double indexSize = rsTable.getDouble(6);
        double unused = rsTable.getDouble(7);

        tables.add(new DatabaseTableTemplate(deviceId, dbName, tableName, tableTime, rows, reserved, data, indexSize, unused));

        return null;
      }
    });

    return tables;
  }


  /**
   * This method take the number of tables rather than their information.
   */
  public static int getNumberOfTables(int deviceId, String dbName) {
    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

    /*
        * Some databases may contain ' in the database name. So, we pass database names as query parameters
        */
    String countTablesQuery = "Select count(*) from " + "mssql_objects" + " where deviceId = " +
            deviceId + " AND dbName = ?" + " AND ( type='User table' OR type ='System table') ";

    // Counts only rows whose type is User table or System table for that database.
    return jdbcTemplate.queryForInt(countTablesQuery, new Object[]{dbName});
  }

  /**
   * This method returns the server free memory and the SQL area in MB for Oracle devices
   */
  public static OracleSGAStatsTemplate getSGAStats(int deviceId) {
    OracleSGAStatsTemplate sgaStatsTemplate = null;
    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

    // Takes the newest sample time for the device, then reads the two memory figures stored at
    // that time.
    String timeQuery = "SELECT MAX(time) FROM " + "db_performance" + " WHERE " + "deviceId" + " = " + deviceId;
    long time = 0;
    List results = jdbcTemplate.queryForList(timeQuery, Long.class);
    if (!results.isEmpty()) {
      Long timeObj = (Long) results.get(0);
      if (timeObj != null) {
        time = timeObj.longValue();
      }
    }

    String sgaQuery = " SELECT " + "serverFreeMemory" + ", " + "sqlArea" + " FROM " + "db_performance" +
            " WHERE " + "deviceId" + " = " + deviceId + " AND " + "time" + " = " + time;

    List results1 = jdbcTemplate.query(sgaQuery, new RowMapper() {

      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

        // Both values are divided by 1024*1024, so 1,048,576 becomes 1.0 MB; sqlArea is read as a
        // long before the division.
        double[] row = {rs.getDouble(1) / (1024.0 * 1024.0), rs.getLong(2) / (1024.0 * 1024.0)};
        return row;
      }
    });

    double serverFreeMemoryMb = 0.0;
    double sqlAreaMb = 0.0;
    // Only the first row is used; with no sample both figures stay 0.0.
    for (Iterator iter = results1.iterator(); iter.hasNext();) {
      double[] row = (double[]) iter.next();
      serverFreeMemoryMb = row[0];
      sqlAreaMb = row[1];
      break;
    }

    sgaStatsTemplate = new OracleSGAStatsTemplate(deviceId, serverFreeMemoryMb, sqlAreaMb);
    return sgaStatsTemplate;

  }

  /**
   * This method returns asset information about a database server
   */
  public static DatabaseAssetTemplate getDatabaseAssetInfo(int deviceId) {

    DatabaseAssetTemplate dbAssetTemplate = null;

    JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

    // There is no time filter, so if several rows exist for the device, whichever the database
    // returns first wins.
    String dbAssetInfoQuery = " SELECT " + "cpuCount" + ", " + "cpuCores" + ", " + "physicalMemory" +
            " FROM " + "db_asset_info" + " WHERE " + "deviceId" + " = " + deviceId;

    List results = jdbcTemplate.query(dbAssetInfoQuery, new RowMapper() {

      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

        // Physical memory is divided by 1024*1024 in the same way as the SGA figures.
        return new Object[]{new Integer(rs.getInt(1)),
                  new Integer(rs.getInt(2)),
                  new Double(rs.getLong(3) / (1024.0 * 1024.0))};
      }
    });

    int cpuCount = 0;
    int cpuCores = 0;
    double physicalMemory = 0.0;
    for (Iterator iter = results.iterator(); iter.hasNext();) {
      Object[] row = (Object[]) iter.next();
      cpuCount = ((Integer) row[0]).intValue();
      cpuCores = ((Integer) row[1]).intValue();
      physicalMemory = ((Double) row[2]).doubleValue();
      break;
    }

    // With no asset row the template holds zero CPUs, zero cores and 0.0 memory.
    dbAssetTemplate = new DatabaseAssetTemplate(cpuCount, cpuCores, physicalMemory);
    return dbAssetTemplate;

  }
}
