/*
 * Builds dashboard report data from SQL queries on host storage, file-age, backup and VMware
 * tables, and from device and group lists fetched through DeviceMetaData and GroupMetaData. Every
 * method is static and creates its own JdbcTemplate through SpringApplicationContext, so calls can
 * come in any order and share no state except the logger. For non-admin users, queries are limited
 * to the user's devices by appending an IN list of device ids, or IN (-1), which matches nothing,
 * when the user has none. The backup methods split a recent span ending now into num buckets for
 * the summary unit and query each bucket in turn.
 */
package com.melnoto.domain;

import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.ReplaceString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class ManagementReportsMetaData {

    /**
     * Output goes to the logger category named "profiler", not to a category named after this
     * class.
     */
    private static final Log logger = LogFactory.getLog("profiler");

    /**
     * Each device's OS is added once, using an exact-match contains check, so "Linux" and "linux"
     * both stay in the list. The case-insensitive sort then places them next to each other. The
     * order of this list sets the column order in getGroupTotalsForUser.
     */
    public static List getOsNamesForUser(int userId) throws java.sql.SQLException {
        logger.debug("In getOsNamesForUser()...");
        List osNames = new ArrayList();

        List devices = DeviceMetaData.getDevicesForUser(userId);
        Iterator it = devices.iterator();
        String newOS = "";
        while(it.hasNext()) {
            Device d = (Device) it.next();
            newOS = d.getOs();
            if(!osNames.contains(newOS)){
                osNames.add(newOS);
            }
        }
      Collections.sort(osNames, new Comparator() {

          public int compare(Object a, Object b) {
              String valueA = (String) a;
              String valueB = (String) b;
              return valueA.compareToIgnoreCase(valueB);
          }

        });
      return osNames;
    }

    /**
     * Returns one HostStorageTemplate per OS, holding the distinct device count, the non-SAN MB
     * and the SAN MB from the past week. The list is sorted by getTotalMb with the largest first.
     */
    public static List getOsTotalsForUser(int userId) throws java.sql.SQLException {
      JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
      String queryString;
      List devicesForUser;
      StringBuffer deviceFilter = new StringBuffer("");
      // Admins get no device filter and see all hosts. Other users see only their own devices.
      if(!User.isAdmin(userId)) {
        devicesForUser = DeviceMetaData.getDevicesForUser(userId);
        if(devicesForUser != null && devicesForUser.size() > 0){
          deviceFilter.append(" AND ent.deviceId IN (");
          Iterator iter = devicesForUser.iterator();
          while(iter.hasNext()) {
            deviceFilter.append(((Device) iter.next()).getDeviceId());
            if(iter.hasNext()) {
              deviceFilter.append(",");
            }
          }
          deviceFilter.append(") ");
        } else {
          // A user with no devices still needs a filter, because without one the query would
          // return every host. No device has id -1, so this returns no rows.
          deviceFilter.append(" AND ent.deviceId IN (-1) ");
        }
      }
      // 604800000 ms is 7 days, so only rows from the last week count. When the left join to
      // filesystems_allocation finds no match, SanDeviceId is NULL and the row counts as local.
      // For example, TotalMb 500 with SanDeviceId 3 adds 500 to the fourth column (SAN) and 0 to
      // the third. The same row with SanDeviceId NULL or 0 adds 500 to the third column instead.
      queryString = "SELECT os, COUNT(Distinct ent.DeviceId), "
          +"SUM(if(SanDeviceId IS NULL, TotalMb, if(SanDeviceId < 1, TotalMb, 0))), "
          +"SUM(if(SanDeviceId IS NULL, 0, if(SanDeviceId < 1, 0, TotalMb))) "
          +"from ent_host_disk_usage_current ent inner join devices d on ent.deviceId = d.deviceId "
          +"left join filesystems_allocation fa on ent.deviceId = fa.deviceId and ent.fileSystemId = fa.fileSystemId "
          +"where time > " + (System.currentTimeMillis()-Long.parseLong("604800000")) + " " +
            "AND spType = 'FS' " +
            "AND retire <> 1 "+
            "AND d.HostOs NOT IN ('" + AgentTypeConstants.EMC_DATA_MOVER + "') "+
            deviceFilter.toString() +
            " group by OS";
      // The columns map in order to HostStorageTemplate(os, device count, local MB, SAN MB).
      List osTotals = jdbcTemplate.query(  queryString, new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
          return new HostStorageTemplate( rs.getString(1), rs.getInt(2), rs.getDouble(3), rs.getDouble(4));
        }
      });
      // Comparing B against A reverses the natural Double order, so the largest total comes first.
      Collections.sort(osTotals, new Comparator() {

          public int compare(Object a, Object b) {
              HostStorageTemplate devA = (HostStorageTemplate) a;
              HostStorageTemplate devB = (HostStorageTemplate) b;
              Double osA = new Double(devA.getTotalMb());
              Double osB = new Double(devB.getTotalMb());
              return osB.compareTo(osA);
          }

        });
      return osTotals;
    }

    /**
     * Builds a String grid with one row per group, in ascending name order. There is one column
     * per OS name from getOsNamesForUser, then a final column with the group's total device count.
     * For example, with OS names [AIX, Linux] and a group of three Linux devices and one Windows
     * device, the row is ["0","3","4"]. The total column counts every device in the group,
     * including those whose OS is not among the user's OS names. getOs must be non-null for each
     * group device, because equals is called on it.
     */
    public static String[][] getGroupTotalsForUser(int userId) throws java.sql.SQLException {
      logger.debug("In getGroupTotalsForUser()...");
      List groups = getGroupsForUser(userId,"sortAsc");
      List osTitles = getOsNamesForUser(userId);
      int osTotal = osTitles.size();
      int groupTotal = groups.size();
      int osCounter = 0;
      int gId;
      String currentOS = "";
      List tempDevices;
      String[][] groupVsOsTotals = new String[groupTotal][osTotal+1];
      for (int i = 0; i < groupTotal; i++) {
        gId = ((Group)groups.get(i)).getGroupId();
        tempDevices = DeviceMetaData.getDevicesForGroup(gId);
        // osTotal+1 slots: indexes 0 to osTotal-1 hold the per-OS counts, and index osTotal holds
        // the group total.
        String[] tempOSCount = new String[osTotal+1];
        for (int j = 0; j < osTotal; j++) {
            // The counter is reset for each OS column, so that each cell counts only its own OS.
            osCounter = 0;
            currentOS = (String)osTitles.get(j);
          Iterator tDevIter = tempDevices.iterator();
          while(tDevIter.hasNext()) {
            Device tempDevice = (Device) tDevIter.next();
            if (tempDevice.getOs().equals(currentOS)) {
              osCounter++;
            }
          }
          tempOSCount[j] = "" + osCounter;

        }
        tempOSCount[osTotal] = "" + tempDevices.size();
        groupVsOsTotals[i] = tempOSCount;
      }
        return groupVsOsTotals;
    }

    /**
     * "sortNone" returns GroupMetaData's order unchanged, "sortDsc" sorts names Z to A ignoring
     * case, and any other value sorts A to Z. sorting must not be null. The list from
     * GroupMetaData is sorted and returned as it is.
     */
    public static List getGroupsForUser(int userId, final String sorting) throws java.sql.SQLException {
      logger.debug("In getGroupTotalsForUser()...");
      List groups = GroupMetaData.getGroupsForUser(userId);
      // sorting is declared final so that the anonymous comparator can read it.
      if(!sorting.equals("sortNone")){
        Collections.sort(groups, new Comparator() {

          public int compare(Object a, Object b) {
              Group groupA = (Group) a;
              Group groupB = (Group) b;
              String valueA = groupA.getGroupName();
              String valueB = groupB.getGroupName();

              if(sorting.equals("sortDsc")){
                  return valueB.compareToIgnoreCase(valueA);
              } else { // default is sortAsc
                  return valueA.compareToIgnoreCase(valueB);
            }
          }

        });
      }
      return groups;
    }

    /**
     * Returns the user's groups in ascending name order, the same list as getGroupsForUser(userId,
     * "sortAsc").
     */
    public static List getFileSystemGroupTotals(int userId)
      throws java.sql.SQLException {
      logger.debug("In getGroupTotalsForUser()...");
      List groups = getGroupsForUser(userId,"sortAsc");
      List allFileSystems = new ArrayList();
      int totalSpace = 0;
      Iterator it = allFileSystems.iterator();
       while (it.hasNext()) {
           FileSystemGroups tmp = (FileSystemGroups) it.next();
           totalSpace += tmp.getFree() + tmp.getUsed();
       }
      return groups;
    }

    /**
     * Returns the user's groups in ascending name order, the same list as getGroupsForUser(userId,
     * "sortAsc").
     */
    public static List getEventTotalByGroup(int userId)
            throws java.sql.SQLException {
        logger.debug("In getGroupTotalsForUser()...");
        List groups = getGroupsForUser(userId,"sortAsc");

        return groups;
    }

    /**
     * Turns the devices into a DeviceId IN clause. For each of num time buckets it runs a query
     * for the distinct device ids whose backup ended within that bucket. idList is reassigned on
     * every pass, so the method returns the ids from bucket num-1, or null when num is 0 or less.
     */
    public static   List getDeviceIDs(List devices, String summaryUnit, int num) {
        List idList = null;
        Device d;
        
          StringBuffer sb2 = new StringBuffer();

          sb2.append(" DeviceId in (");
          Iterator it2 = devices.iterator();

         int i2 = 0;

         while(it2.hasNext()) {
            d = (Device) it2.next();
            // Only the first id is written without a leading comma. i2 counts the ids so that an
            // empty device list can be detected.
            if (i2 != 0)
             sb2.append("," + d.getDeviceID());
            else
              sb2.append("" + d.getDeviceID());

            i2++;
         }
         // "IN ()" is invalid SQL, so -1 keeps the statement valid while matching no device.
         if (i2 == 0)
           sb2.append("-1");
         sb2.append(") ");
         JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
     String queryString2="";
     Date now2 = new Date();  /*current_time*/
     long setDate = 0;  /*first date*/
     long startDate = 0;
     long endDate = 0;

     // Daily starts 30 days ago (2592000000 ms) and uses 1-day buckets, so with num 30, bucket
     // k=29 ends at now. Weekly starts 84 days ago (7257600000 ms) and uses 7-day buckets, so 12
     // buckets reach now. Monthly starts 180 days ago (15552000000 ms) and uses 30-day buckets, so
     // 6 buckets reach now. "Weekly" is checked as a literal string. The other two units are
     // checked against enum names. If no unit matches, startDate and endDate stay 0.
     for (int k = 0; k < num; k++) {
          if (summaryUnit.equals(ServerConstants.SummaryUnits.Daily.name())) {
              setDate = now2.getTime() - 2592000000L;  /*first date*/
              startDate = setDate + (k * 86400000L);
              endDate =  setDate + ((k + 1) * 86400000L); //and second date
          }

          if (summaryUnit.equals("Weekly")) {
              setDate = now2.getTime() - 7257600000L;  /*first date*/

              startDate = setDate + (k * 604800000L);
              endDate =  setDate + ((k + 1) * 604800000L); //and second date
          }

          if (summaryUnit.equals(ServerConstants.SummaryUnits.Monthly.name())) {
              setDate = now2.getTime() - 15552000000L;  /*first date*/
              startDate = setDate + (k * 2592000000L);
              endDate = setDate + ((k + 1) * 2592000000L); //and second date
          }

     // BETWEEN includes both ends, so a backup ending exactly on a bucket boundary matches two
     // adjacent buckets. Only SummaryUnit is bound as a parameter.
     queryString2 = "select DISTINCT DeviceId from ent_bu_server_summary where" + sb2.toString() + "AND SummaryUnit = ?"
                  + " AND backupEndTime BETWEEN '" + startDate
                  + "' AND '" + endDate
                  + "'ORDER BY DeviceId ASC";
    
       idList = jdbcTemplate.queryForList(queryString2, new Object[] {summaryUnit}, Integer.class);

     }
       return idList;

    }

       /**
        * Gathers backed-up device ids from all num buckets, using the same bucket ranges as
        * getDeviceIDs. It then looks up the host names of those devices. DISTINCT removes repeats
        * when a device appears in several buckets.
        */
       public static List getBackupDeviceIDList(List devices, String summaryUnit, int num) {
          List deviceList = new ArrayList();
          StringBuffer sbuffa = new StringBuffer();
          Device d;

          StringBuffer sb = new StringBuffer();

          sb.append(" DeviceId in (");
          Iterator it = devices.iterator();

         int i = 0;

         while(it.hasNext()) {
            d = (Device) it.next();
            if (i != 0)
              sb.append("," + d.getDeviceID());
            else
              sb.append("" + d.getDeviceID());

            i++;
         }
        if (i == 0)
          sb.append("-1");
        sb.append(") ");
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();

        String queryString="";
        Date now = new Date();  /*current_time*/
        long setDate = 0;  /*first date*/
        long startDate = 0;
        long endDate = 0;
        // counting2 runs across all buckets, not per bucket, so only the very first id collected
        // is written without a comma.
        int counting2 = 0;

        for (int k = 0; k < num; k++) {
          if (summaryUnit.equals(ServerConstants.SummaryUnits.Daily.name())) {
            setDate = now.getTime() - 2592000000L;  /*first date*/
            startDate = setDate + (k * 86400000L);
            endDate = setDate + ((k + 1) * 86400000L); //and second date
          }

          if (summaryUnit.equals("Weekly")) {
            setDate = now.getTime() - 7257600000L;  /*first date*/
            startDate = setDate + (k * 604800000L);
            endDate = setDate + ((k + 1) * 604800000L); //and second date
          }

          if (summaryUnit.equals(ServerConstants.SummaryUnits.Monthly.name())) {
            setDate = now.getTime() - 15552000000L;  /*first date*/
            startDate = setDate + (k * 2592000000L);
            endDate = setDate + ((k + 1) * 2592000000L); //and second date
          }

          String queryString2 = "select DeviceId from ent_bu_server_summary where "+
              sb.toString() +" AND SummaryUnit = ?"
              + " AND backupEndTime BETWEEN '" + startDate
              + "' AND '" + endDate
              + "'";

          List results = jdbcTemplate.queryForList(queryString2, new Object[] {summaryUnit}, Integer.class);
          Iterator iter = results.iterator();

          while (iter.hasNext()) {

            Integer deviceId = (Integer) iter.next();
            if (counting2 == 0)
              sbuffa.append(deviceId);
            else  
              sbuffa.append(",").append(deviceId);

            counting2++;
          }

        }
        // When no bucket returned an id, IN (-1) keeps the SQL valid, and the result is an empty
        // list.
        if(sbuffa.length() > 0)
         queryString = "select DISTINCT DeviceHostName from devices where DeviceId in (" +
          sbuffa.toString() + ") ORDER BY DeviceId ASC";
        else
         queryString = "select DISTINCT DeviceHostName from devices where DeviceId in (-1" + 
          ") ORDER BY DeviceId ASC";
    
        deviceList=jdbcTemplate.queryForList(queryString, String.class);

     return deviceList;   
 }

   /**
    * Fills a float array of length num, one slot per bucket. The buckets use the same ranges as
    * getDeviceIDs. Each slot holds a uniqueClients value read for this one device, or 0 when the
    * bucket has no row.
    */
   public static float[] getDevicesBackedUp(int deviceId, String summaryUnit, int num) {
     float[] devicesBkUp = null;

     devicesBkUp = new float[num];

    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    String query_String = "";
    Date right_now = new Date();  /*current_time*/
    long set_this_Date = 0;  /*first date*/
    long start_this_Date = 0;
    long end_this_Date = 0;

    for (int k = 0; k < num; k++) {
       if (summaryUnit.equals(ServerConstants.SummaryUnits.Daily.name())) {
         set_this_Date = right_now.getTime() - 2592000000L;  /*first date*/
         start_this_Date = set_this_Date + (k * 86400000L);
         end_this_Date = set_this_Date + ((k + 1) * 86400000L); //and second date
       }

       if (summaryUnit.equals("Weekly")) {
         set_this_Date = right_now.getTime() - 7257600000L;  /*first date*/
         start_this_Date = set_this_Date + (k * 604800000L);
         end_this_Date = set_this_Date + ((k + 1) * 604800000L); //and second date
       }

       if (summaryUnit.equals(ServerConstants.SummaryUnits.Monthly.name())) {
        set_this_Date = right_now.getTime() - 15552000000L;  /*first date*/
        start_this_Date = set_this_Date + (k * 2592000000L);
        end_this_Date = set_this_Date + ((k + 1) * 2592000000L); //and second date
       }

      query_String = "select uniqueClients from ent_bu_server_summary where DeviceId = "
           + deviceId + " AND SummaryUnit = ? AND backupEndTime BETWEEN '" + start_this_Date + "' AND '" + end_this_Date + "'";
      
      List results = jdbcTemplate.queryForList(query_String, new Object[] {summaryUnit}, Integer.class);
      // sum is reset for each bucket, so a bucket with no rows stores 0 rather than the previous
      // bucket's value.
      int sum = 0;
      Iterator iter = results.iterator();
        while (iter.hasNext()) {
          sum = (Integer) iter.next();
        }

      devicesBkUp[k] = sum;
     }
     return devicesBkUp;
   }

  /**
   * Sums backedupAmount for one device in each of num buckets, using the same bucket ranges as
   * getDeviceIDs. The result is one float per bucket.
   */
  public static float[] getBackupDeviceTotals(int deviceId, String summaryUnit, int num) {
    float[] deviceTotals = null;

    deviceTotals = new float[num];

    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    String queryString2="";
     Date now = new Date();  /*current_time*/
     long setDate = 0;  /*first date*/
     long startDate = 0;
     long endDate = 0;
     float sum=0;
    for (int k = 0; k < num; k++) {
      if (summaryUnit.equals(ServerConstants.SummaryUnits.Daily.name())) {
        setDate = now.getTime() - 2592000000L;  /*first date*/
        startDate = setDate + (k * 86400000L);
        endDate = setDate + ((k + 1) * 86400000L); //and second date
      }

      if (summaryUnit.equals("Weekly")) {
        setDate = now.getTime() - 7257600000L;  /*first date*/
        startDate = setDate + (k * 604800000L);
        endDate = setDate + ((k + 1) * 604800000L); //and second date
      }

      if (summaryUnit.equals(ServerConstants.SummaryUnits.Monthly.name())) {
        setDate = now.getTime() - 15552000000L;  /*first date*/
        startDate = setDate + (k * 2592000000L);
        endDate = setDate + ((k + 1) * 2592000000L); //and second date
      }

      queryString2 = "select backedupAmount from ent_bu_server_summary where DeviceId = " + deviceId + " AND SummaryUnit = ?"
          + " AND backupEndTime BETWEEN '" + startDate
          + "' AND '" + endDate
          + "'";
          
      List results = jdbcTemplate.queryForList(queryString2, new Object[] {summaryUnit}, Float.class);
      // sum is declared outside the loop, so it must be reset here, or totals would carry over
      // from one bucket to the next.
      sum = 0;

      Iterator iter = results.iterator();
      while (iter.hasNext()) {
         
          float convertToFloat = ((Float) iter.next()).floatValue();
          sum += convertToFloat;
      }
      // weekly and monthly totals are scaled down by 1024
      if (summaryUnit.equals("Weekly")) {
         sum = sum/1024;
      }

      if (summaryUnit.equals(ServerConstants.SummaryUnits.Monthly.name())){
         sum = sum/1024;
      }
      deviceTotals[k] = sum;
    }
    return deviceTotals;
  }


  /**
   * Returns null for a null or empty device list. Otherwise it returns num floats, one per day
   * starting 30 days ago, filled from per-Time sums in ent_bu_client_summary. Rows whose final
   * status is 'In Progress' or 'InActive' are excluded. A day with no row stays 0, and so does the
   * whole array when the query returns nothing.
   */
  public static float[] getBackupSummaryInfo(List devices, String summaryUnit,
                                           int num) {

    float[] values = null;
    if (devices == null || devices.size() == 0)
      return values;

    StringBuffer sb = new StringBuffer();

    sb.append(" DeviceId in (");

    Iterator it = devices.iterator();
    Device d;
    int i = 0;
    while (it.hasNext()) {
      d = (Device) it.next();
      if (i != 0)
        sb.append("," + d.getDeviceID());
      else
       sb.append("" + d.getDeviceID());

      i++;
    }

    sb.append(") ");
    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();

    values = new float[num];
    for(int p=0; p < values.length;p++){
     values[p] = 0; 
    }
     
    //get a Calendar instance
    Calendar endCal = Calendar.getInstance();
    Calendar startCal = Calendar.getInstance();
    //change start date to 30 days ago
     startCal.add(Calendar.DATE, -30);
    // The window is from exactly 30 calendar days ago, inclusive, to now, exclusive.
    long startTime = startCal.getTimeInMillis();
    long endTime = endCal.getTimeInMillis();

    String serverQuery =
        "Select Time,Sum(backedupAmount) as Amount  from "+
	    "ent_bu_client_summary "+
	    "WHERE " + sb.toString() + " AND " +
        "Time >= "+ startTime +" AND Time < " + endTime + " " +
        "AND finalStatus <> 'In Progress' " +
        "AND finalStatus <> 'InActive' "+
        "GROUP BY Time ORDER BY Time ASC";

        logger.debug("queryString:"+serverQuery);
        List results = jdbcTemplate.query( serverQuery, new RowMapper() {
		      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		        return new Object[] {new Long(rs.getLong(1)), new Float(rs.getFloat(2))};
		      }
        });
        // startTime moves forward one day per slot. For example, with start S and rows at S+2h and
        // S+50h, the first row fills values[0] and startTime becomes S+1d. For the second row,
        // S+50h >= S+2d, so values[1] becomes 0, startTime becomes S+2d, and values[2] gets the
        // row's amount. The count < length checks stop writes past num.
        if(results.size() > 0) {
	        int count = 0;
	        Iterator iter = results.iterator();
	        while (iter.hasNext()) {
	          Object[] row = (Object[])iter.next();
              long time = ((Long)row[0]).longValue();
	          while(time >= startTime+(24*60*60*1000)) {
	              if (count < values.length) values[count] = 0;
	              count++;
	            startTime = startTime + (24*60*60*1000);
	          }
	          if (count < values.length) values[count] = ((Float)row[1]).floatValue();
	          count++;
	          startTime = startTime + (24*60*60*1000);
	        }
	    // Fills the days after the last row up to now with 0, under the same bound check.
	    while(startTime < endTime) {
	       if (count < values.length) values[count] = 0;
	       count++;
	       startTime = startTime + (24*60*60*1000);
		    }
        }
return values;

  }

  /**
   * Returns true only when the first matching allocation row has SanDeviceId > 0. No row, or a
   * value of 0 or below, gives false. fs passes through ReplaceString.replaceSpclSQLChars before
   * it is quoted into the query.
   */
  public static boolean isSanFileSystem(int deviceId, String fs) {
    boolean isSan = false;
    String query = "Select SanDeviceId from filesystems_allocation where"
        + " DeviceId = " + deviceId + " AND FileSystemId = '"
        + ReplaceString.replaceSpclSQLChars(fs) + "'";
    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    List results = jdbcTemplate.queryForList( query, Integer.class);
    if(!results.isEmpty()) {
      int sanDeviceId = ((Integer) results.get(0)).intValue();
      if(sanDeviceId > 0) {
	      isSan = true;
	    }
	  }
    
    return isSan;
  }

  /**
   * Fills one FASummaryTemplate for the user's non-retired devices, with file systems limited to
   * addToFs = 1. It records the host count, the number of distinct device/file-system pairs, the
   * overall count and size totals, and six per-level count/size sums. Non-admins get the same
   * device filter as getOsTotalsForUser.
   */
  public static FASummaryTemplate getFASummaryData(int userId)
      throws java.sql.SQLException {
    final FASummaryTemplate fas = new FASummaryTemplate();
    StringBuffer deviceFilter = new StringBuffer("");
    if(!User.isAdmin(userId)) {
      List devicesForUser = DeviceMetaData.getDevicesForUser(userId);
      if(devicesForUser != null && devicesForUser.size() > 0) {
	      deviceFilter.append(" AND b.deviceId IN (");
	      Iterator iter = devicesForUser.iterator();
	      while(iter.hasNext()) {
	        deviceFilter.append( ((Device) iter.next()).getDeviceId());
	        if(iter.hasNext()) {
		        deviceFilter.append(",");
		      }
	      }
	      deviceFilter.append(") ");
	    } else {
	        deviceFilter.append(" AND b.deviceId IN (-1) ");
	    }
    }
    
    // There is no GROUP BY, so the aggregates return exactly one row. In that row, SQL NULL sums
    // are read by getLong as 0.
    String query = " SELECT "
    + "COUNT(DISTINCT b.deviceId), "
    + "COUNT(DISTINCT b.deviceId, FileSystemId), "
    + "SUM(if(accessCount1 IS NULL,0,accessCount1)+if(accessCount2 IS NULL,0,accessCount2)+if(accessCount3 IS NULL,0,accessCount3)"
    + "+if(accessCount4 IS NULL,0,accessCount4)+if(accessCount5 IS NULL,0,accessCount5)+if(accessCount6 IS NULL,0,accessCount6)), "
    + "SUM(if(accessCat1 IS NULL,0,accessCat1) + if(accessCat2 IS NULL,0,accessCat2) + if(accessCat3 IS NULL,0,accessCat3) "
    + "+ if(accessCat4 IS NULL,0,accessCat4) + if(accessCat5 IS NULL,0,accessCat5) + if(accessCat6 IS NULL,0,accessCat6)), "
    + "SUM(accessCount1), SUM(accessCat1), "
    + "SUM(accessCount2), SUM(accessCat2), "
    + "SUM(accessCount3),SUM(accessCat3), "
    + "SUM(accessCount4),SUM(accessCat4), "
    + "SUM(accessCount5), SUM(accessCat5), "
    + "SUM(accessCount6), SUM(accessCat6) "
    + " FROM ent_file_age_cat_current b inner join devices a"
    + " on b.deviceId = a.deviceId and a.retire = 0 "
    + "WHERE addToFs = 1 "+deviceFilter.toString();

    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    // The list returned by query is not used. mapRow writes straight into the final fas captured
    // by this inner class, and that object is returned.
    jdbcTemplate.query(query, new RowMapper() {
		  public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        fas.hosts = rs.getInt(1);//COUNT(DISTINCT b.deviceId)
        fas.rootDirs = rs.getInt(2);//COUNT(DISTINCT b.deviceId, FileSystemId)
        fas.setTotalCount(rs.getLong(3));//SUM(if(accessCount1 IS NULL,0,accessCount1)+if(accessCount2 IS NULL,0,accessCount2)+if(accessCount3 IS NULL,0,accessCount3)+if(accessCount4 IS NULL,0,accessCount4)+if(accessCount5 IS NULL,0,accessCount5)+if(accessCount6 IS NULL,0,accessCount6))
        fas.setTotalMB(rs.getLong(4));//SUM(if(accessCat1 IS NULL,0,accessCat1) + if(accessCat2 IS NULL,0,accessCat2) + if(accessCat3 IS NULL,0,accessCat3) + if(accessCat4 IS NULL,0,accessCat4) + if(accessCat5 IS NULL,0,accessCat5) + if(accessCat6 IS NULL,0,accessCat6))

        //The loop depends on SUM(accessCountN) and SUM(accessCatN) being retrieved in alternate columns
        int j=5;//1st col is hosts, 2nd col is rootDirs, 3rd col is totalCount, 4th col is totals MB
        // Level i reads columns 5+2i and 6+2i, so i=0 reads columns 5 and 6 and i=5 reads 15 and
        // 16. getNoOfRecords must not be more than 6, because the query returns only 16 columns.
        for(int i=0; i<fas.getNoOfRecords() ; i++) {
          fas.countLevel[i] = rs.getLong(j++);
          fas.sizeLevel[i] = rs.getLong(j++);
        }
        return fas;
      }
    });
    return fas;
  }

  /**
   * By default it fills a VMSummaryTemplate from vmware_age_category_relationship. For
   * "vmAgeCategoriesByLastAccessTime" (case-insensitive), it instead uses a FASummaryTemplate
   * loaded with categories from the server setup value, and reads from
   * vmware_age_category_access_time. For each category it stores the distinct VM count and the
   * file size in GiB (bytes/1024/1024/1024).
   */
  public static FASummaryTemplate getVMSummaryData(String type) {
    FASummaryTemplate vms = new VMSummaryTemplate();
    String table = "vmware_age_category_relationship";
    
    if(type.equalsIgnoreCase("vmAgeCategoriesByLastAccessTime")) {
      //Load the access time categories from the server setup
      String categoriesStr =
          ServerSetupMetaData.getSSPValue(
          "vmAgeCategoriesByLastAccessTime");
      vms = new FASummaryTemplate();
      vms.load(categoriesStr);
      table = "vmware_age_category_access_time";
    }

    String query =
        "SELECT COUNT(distinct vm.virtualMachineId),sum(file_size_in_bytes/1024/1024/1024),categoryid FROM "+
        table +" vm "+
        "left join vmware_datastore_file_info ent "+
        "on ent.virtualMachineid= vm.virtualMachineid "+
        "inner join devices dev on dev.deviceid = vm.deviceid and dev.retire = 0 "+
        "group by categoryid "+
        "ORDER BY categoryId";

    int i = 0;
    long TotalSize = 0, TotalCount = 0;
    // All levels are zeroed first, so a category with no row reports 0.
    for (i = 0; i < vms.getNoOfRecords(); i++) {
      vms.countLevel[i] = 0;
      vms.sizeLevel[i] = 0;
    }
    i = 0;

    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    List results = jdbcTemplate.query( query, new RowMapper() {
      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new Object[] {new Long(rs.getLong(1)), new Long(rs.getLong(2)), new Integer(rs.getInt(3))};
      }
    });
    Iterator iter = results.iterator();
    while (iter.hasNext()) {
      Object[] row = (Object[])iter.next();
      long virtualMachineIdCount = ((Long)row[0]).longValue();
      long fileSizeSum = ((Long)row[1]).longValue();
      int categoryId = ((Integer)row[2]).intValue();

      // i only moves forward and is never reset, so this relies on ORDER BY categoryId sending ids
      // in ascending order. A row for category c lands in slot c. For example, rows for categories
      // 0 and 2 fill slots 0 and 2 and leave slot 1 at 0.
      while(i != categoryId) {
        i++;
      }

      vms.countLevel[i] = virtualMachineIdCount;
      vms.sizeLevel[i] = fileSizeSum;

      TotalSize += fileSizeSum; TotalCount += virtualMachineIdCount;
    }

    // The totals are the sums over all returned categories. The size total passed here is the GiB
    // sum computed above.
    vms.setTotalMB(TotalSize);
    vms.setTotalCount(TotalCount);

    return vms;
  }

}
