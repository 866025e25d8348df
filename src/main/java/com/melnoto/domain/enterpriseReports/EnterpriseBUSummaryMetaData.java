/*
 * Builds backup-report summaries from the ent_bu_client_summary table, per server, per host OS,
 * per group, per client group and per client, plus per-day series for charts. Each method
 * concatenates a SQL string from device or group id filters and a time window, runs it through a
 * JdbcTemplate taken from the Spring context, and turns the rows into EnterpriseBUServerSummary
 * objects, float arrays or a BUSummaryTemplate. Statuses are bucketed the same way throughout:
 * Successful and Warning count as success, Failed, Missed and InActive are counted separately, and
 * most queries leave out In Progress rows. Throughput is amount per minute, with durations stored
 * in milliseconds. Three methods prune the caller's device list in place before filtering, keeping
 * only devices that have the osRoleGeneralBackup role.
 */
package com.melnoto.domain.enterpriseReports;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.Device;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Every method is static and builds its own query and JdbcTemplate on each call, and LOG is the
 * only shared field, so calls do not depend on one another or on their order.
 */
public class EnterpriseBUSummaryMetaData implements DbNames, ServerConstants {

	/**
	 * Generated SQL is logged here at debug level, under the category name "profiler" rather than
	 * this class's name.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");	

	/**
	 * Returns one summary per host OS for backups that ended in [start, end) on the given servers,
	 * sorted by OS name. A null or empty list returns an empty list without running a query. The
	 * id passed to each summary is -1 because a row stands for an OS type, not a device.
	 */
	public static List getServerTypeSummaries(List devices, final long start, final long end) {
		final List summaries = new ArrayList();

		if (devices == null || devices.size() == 0)
			return summaries;	

		// Prunes the caller's list in place: devices without the osRoleGeneralBackup role are
		// removed before the filter is built, so the caller sees the shorter list afterwards.
		for (Iterator devIter=devices.iterator(); devIter.hasNext(); ){
			Device d = (Device)devIter.next();
			if (!d.isRole("osRoleGeneralBackup"))
				devIter.remove();
		}

		final String deviceFilter = ReporterUtils.getDeviceFilter(devices, "ent.DeviceId"); 
		String clientQuery = "";
		
		// Each SUM(if(...,1,0)) counts the rows with that status per OS. In Progress rows are left
		// out, so unfinished jobs add no amount or duration. The time window on clientEndTime is
		// half-open.
		clientQuery = "Select HostOs, SUM(backedupAmount), SUM(successfulDuration), " +
		"SUM(if(finalStatus IN ('Successful','Warning'), 1, 0)), " +
		"SUM(if(finalStatus = 'Failed', 1, 0)), " +
		"SUM(if(finalStatus = 'Missed', 1, 0)), " +
		"SUM(if(finalStatus = 'InActive', 1, 0)) " +			
		"from ent_bu_client_summary ent inner join devices d " +
		" on ent.DeviceId = d.DeviceId where "+deviceFilter + " AND " +
		"clientEndTime >= " + start + " AND clientEndTime < "+ end +
		" AND finalStatus <> 'In Progress'" +		
		" GROUP BY HostOs ORDER BY HostOs ASC";

		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();

		// The mapper adds each summary to the outer list as a side effect and returns null, so the
		// list that query returns is not used.
		jdbcTemplate.query(	clientQuery, 
				new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				String os = rs.getString(1);
				double backedupAmount = rs.getDouble(2);
				long successfulDuration = rs.getLong(3);
                int successfulClients = rs.getInt(4);
                int failedClients = rs.getInt(5);
                int missedClients = rs.getInt(6);
                int inActiveClients = rs.getInt(7);
				float throughput = 0f;
				
				// Duration is in milliseconds, so dividing by 60000 gives minutes: 3000 backed up
				// over 120000 ms gives 3000 / 2.0 = 1500 per minute. A zero duration leaves
				// throughput at 0 and avoids dividing by zero.
				if (successfulDuration > 0)
					throughput = (float)backedupAmount/(successfulDuration/60000.0F);
				
				// The query returns the counts as successful, failed, missed, inactive, but the
				// constructor receives inactive before missed; keep this argument order when
				// editing. The attempts argument is passed as 0 in this view.
				summaries.add(new EnterpriseBUServerSummary(os, -1, backedupAmount, successfulDuration, throughput, 0, successfulClients, failedClients, inActiveClients, missedClients));
				return null;
			}
		});

		return summaries;
	}
	
	/**
	 * Returns one summary per group visible to userId, built from backups that ended in [start,
	 * end) on devices in those groups. A user with no groups gets an empty list and no query runs.
	 * A device that belongs to several groups counts toward each of them through the join.
	 */
	public static List getServerGroupSummaries(long start, long end, int userId) throws SQLException{
		final List summaries = new ArrayList();
		
		List groups = GroupMetaData.getGroupsForUser(userId);

		if (groups == null || groups.size() == 0)
			return summaries;
		
		StringBuffer groupFilter = new StringBuffer("");
		
		// Joins the group ids with commas: ids 3, 7 and 9 give "3,7,9" and the clause IN (3,7,9).
		// The early return above keeps this list from being empty.
		for (Iterator grpIter = groups.iterator(); grpIter.hasNext();){
			Group grp = (Group)grpIter.next();
			groupFilter.append(grp.getGroupId());
			if (grpIter.hasNext())
				groupFilter.append(",");
		}
		
		String clientQuery = "";
		
		clientQuery = "Select groupName, g.groupid, SUM(backedupAmount), " +
		"SUM(successfulDuration), " +
		"SUM(if(finalStatus IN ('Successful','Warning'), 1, 0)), " +
		"SUM(if(finalStatus = 'Failed', 1, 0)), " +
		"SUM(if(finalStatus = 'Missed', 1, 0)), " +
		"SUM(if(finalStatus = 'InActive', 1, 0))  " +
		"from ent_bu_client_summary ent inner join devicetogroups grp " +
		" on ent.DeviceId = grp.DeviceId inner join groups g on grp.groupid = g.groupId where clientEndTime >= " +
		start + " AND clientEndTime < "+ end +
		" AND g.GroupId IN " + " (" + groupFilter.toString() + ")" +
		" AND finalStatus <> 'In Progress'" +
		" GROUP BY GroupId";
		
		if (LOG.isDebugEnabled())
			LOG.debug("ClientQuery: " + clientQuery);
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
		jdbcTemplate.query(	clientQuery, 
						new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						String groupName = rs.getString(1);
						int groupId = rs.getInt(2);
						double backedupAmount = rs.getDouble(3);
						long successfulDuration = rs.getLong(4);
						float throughput = 0f;
						
						// Uses the same amount-per-minute formula as getServerTypeSummaries, and
						// gives 0 when no successful duration was summed.
						if (successfulDuration > 0)
							throughput = (float)backedupAmount/(successfulDuration/60000.0F);
						
                        int successfulClients = rs.getInt(5);
                        int failedClients = rs.getInt(6);
                        int missedClients = rs.getInt(7);
                        int inActiveClients = rs.getInt(8);
                        
						summaries.add(new EnterpriseBUServerSummary(groupName, groupId, backedupAmount, successfulDuration, throughput, 0, successfulClients, failedClients, inActiveClients, missedClients));
						return null;
					}
				});

		return summaries;
	}
	
	
	/**
	 * Returns one summary per server in devices for backups that ended in [start, end), sorted by
	 * host name. Unlike getServerTypeSummaries, it does not prune the list by role. Servers with
	 * no matching rows do not appear.
	 */
	public static List getServerSummaries(List devices, long start, long end) {
		final List summaries = new ArrayList();

		if (devices == null || devices.size() == 0)
			return summaries;	

		String serverQuery = "";
                
		String deviceFilter = ReporterUtils.getDeviceFilter(devices, "ent.DeviceId");
				// Throughput is computed in SQL here, as summed amount over summed duration in
				// minutes (1000 * 60 ms). When the summed duration is 0 the division yields SQL
				// NULL, and getDouble reads NULL as 0.
				serverQuery = "Select ent.DeviceId, DeviceHostName, " +
				"Sum(backedupAmount), (Sum(backedupAmount)) /" +
				"(Sum(successfulDuration) /(1000 * 60)), " +
				"Sum(successfulDuration), " +
                "SUM(if(finalStatus IN ('Successful','Warning'), 1, 0)), " +
                "SUM(if(finalStatus = 'Failed', 1, 0)), " +
                "SUM(if(finalStatus = 'Missed', 1, 0)), " +
                "SUM(if(finalStatus = 'InActive', 1, 0)) " +
                "from ent_bu_client_summary ent inner join devices dev" +
				" on ent.DeviceId = dev.DeviceId WHERE " + deviceFilter +
				" AND clientEndTime >= " + start + " AND clientEndTime < "+ end +
				" AND finalStatus <> 'In Progress' " +
				"Group By DeviceId ORDER BY DeviceHostName ASC";
			
		if (LOG.isDebugEnabled())
			LOG.debug("ServerQuery: " + serverQuery);
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

		jdbcTemplate.query(	serverQuery, 
				new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int deviceId = rs.getInt(1);
				String name = rs.getString(2);
				double backedupAmount = rs.getDouble(3);
				float throughput = (float) rs.getDouble(4);
				long successfulDuration = rs.getLong(5);
                int successful = rs.getInt(6);
                int failed = rs.getInt(7);
                int missed = rs.getInt(8);
                int inActive = rs.getInt(9);
				
				summaries.add(new EnterpriseBUServerSummary(name, deviceId, backedupAmount, successfulDuration, throughput, 0, successful, failed, inActive, missed));
				return null;
			}
		});

		return summaries;
	}
	
	/**
	 * Returns a one-element list that sums all backups of the given clients ending in [start,
	 * end), labelled with the group's name and id. The query aggregates without GROUP BY, so it
	 * returns exactly one row even when nothing matches. In that case the sums are NULL and the
	 * JDBC getters read them as 0.
	 */
	public static List getClientGroupSummary(List clients, final Group group, long start, long end) {
		final List summary = new ArrayList();

		// Rows are matched on clientDevId, the client column, not on the server's DeviceId.
		String clientFilter = ReporterUtils.getDeviceFilter(clients, "clientDevId");
		String clientQuery = "";
		
		clientQuery = "Select SUM(backedupAmount), SUM(successfulDuration), " +
                 "SUM(if(finalStatus IN ('Successful','Warning'), 1, 0)), " +
                 "SUM(if(finalStatus = 'Failed', 1, 0)), " +
                 "SUM(if(finalStatus = 'Missed', 1, 0)), " +
                 "SUM(if(finalStatus = 'InActive', 1, 0)) " +			
                 "from ent_bu_client_summary" +
                 " WHERE " + clientFilter + " AND " +
				"clientEndTime >= " + start + " AND clientEndTime < " + end +
				" AND finalStatus <> 'In Progress' ";
				
		if (LOG.isDebugEnabled())
			LOG.debug("ClientQuery: " + clientQuery);
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

		jdbcTemplate.query(	clientQuery, 
				new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				String name = group.getGroupName();
				int deviceId = group.getGroupId();
				double backedupAmount = rs.getDouble(1);
				float throughput = 0;
				long successfulDuration = rs.getLong(2);
                int successful = rs.getInt(3);
                int failed = rs.getInt(4);
                int missed = rs.getInt(5);
                int inActive = rs.getInt(6);
				
				// The division is done in double and then narrowed to float. A zero duration keeps
				// throughput at 0.
				if (successfulDuration > 0)
					throughput = (float)(backedupAmount/(successfulDuration/60000.0));
				
				
				summary.add(new EnterpriseBUServerSummary(name, deviceId, backedupAmount, successfulDuration, throughput, 0, successful, failed, inActive, missed));
				return null;
			}
		});

		return summary;
	}

	/**
	 * Returns one summary per client backed up by the given server in [start, end), ordered by
	 * client id. Rows come back one per backup and are totalled in Java, and the attempts count is
	 * filled in here as successful plus failed.
	 */
	public static List getClientSummaryByServer(Device device, long start, long end){
		final List summary = new ArrayList();
		String clientQuery = "";
		// In Progress rows are not excluded here. They match none of the status branches below, so
		// they add to amount and duration without being counted under any status.
		clientQuery = "Select ClientDevId, clientName, finalStatus, backedupAmount, successfulDuration " +
		"from ent_bu_client_summary " +
		" WHERE DeviceId=" + device.getDeviceID() + " AND" +
		" clientEndTime >= " + start + " AND clientEndTime < " + end +
		" ORDER BY clientDevId ASC";
		
		if (LOG.isDebugEnabled())
			LOG.debug("ClientQuery: " + clientQuery);
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

		List results = jdbcTemplate.query(	clientQuery, 
				new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Each row becomes a map of boxed values. The loop below reads it back by these
				// exact keys.
				Map columnMap = new HashMap();
				columnMap.put("deviceId", new Integer(rs.getInt(1)));
				columnMap.put("name", rs.getString(2));
				columnMap.put("status", rs.getString(3));
				columnMap.put("backedupAmount", new Double(rs.getDouble(4)));
				columnMap.put("successfulDuration", new Long(rs.getLong(5)));
				return columnMap;
			}
		});

		int successful = 0;
		int failed = 0;
		int inActive = 0;
		int missed = 0;
		double backedupAmount = 0;
		long successfulDuration = 0;
		float throughput = 0;
		int totalAttempts = 0;
		// -1 means no row has been seen yet. The first row therefore never triggers a flush, and
		// an empty result adds nothing after the loop.
		int deviceId = -1;
		String name = "";
		String status = "";
		double tmpBackedupAmount = 0;
		long tmpSuccessfulDuration = 0;
		boolean addToSummary = false; 
		
		// Rows are ordered by client, so a change of client closes the previous client's summary
		for (Iterator resultsIter = results.iterator(); resultsIter.hasNext();){
			Map columnMap = (Map)resultsIter.next();
			
			int tempDevId = ((Integer)columnMap.get("deviceId")).intValue();
			
			// Example: rows for client 5 (Successful), client 5 (Failed) and client 8 (Missed).
			// Client 5 is flushed when the first row for 8 arrives, with successful 1, failed 1
			// and attempts 2. Client 8 is added after the loop with missed 1 and attempts 0.
			if (((tempDevId != deviceId) && (deviceId != -1)))
				addToSummary = true;
			
			
			if (addToSummary){
				summary.add(new EnterpriseBUServerSummary(name, deviceId, (double)backedupAmount, successfulDuration, throughput, totalAttempts, successful, failed, inActive, missed));
				
				successful = 0;
				failed = 0;
				inActive = 0;
				missed = 0;
				backedupAmount = 0;
				throughput = 0;
				successfulDuration = 0;
				totalAttempts = 0;
				addToSummary = false;
			}					
			
			deviceId = tempDevId;
			// Each client's summary carries the name from its last row.
			name = (String)columnMap.get("name");
			status = (String)columnMap.get("status");
			tmpBackedupAmount = ((Double)columnMap.get("backedupAmount")).doubleValue();
			tmpSuccessfulDuration = ((Long)columnMap.get("successfulDuration")).longValue();
			
			// Warning counts as a success, and case is ignored. The status must be non-null here,
			// or equalsIgnoreCase throws.
			if (status.equalsIgnoreCase("Successful") || status.equalsIgnoreCase("Warning"))
				successful++;
			else if (status.equalsIgnoreCase("Failed"))
				failed++;
			else if (status.equalsIgnoreCase("Missed"))
				missed++;
			else if (status.equalsIgnoreCase("InActive"))
				inActive++;
			
			backedupAmount += tmpBackedupAmount;
			successfulDuration += tmpSuccessfulDuration;
			
			// Attempts count only successful and failed rows; missed and inactive are left out.
			// Throughput is recomputed from the running totals on every row, so the value that
			// gets flushed comes from the client's last row.
			totalAttempts = successful + failed;
			if ((backedupAmount != 0) && (successfulDuration != 0))
				throughput = (float)backedupAmount/(successfulDuration/60000.0F);
			else
				throughput = 0;			
		}
		
		//Add the last measure
		if (deviceId != -1)
			summary.add(new EnterpriseBUServerSummary(name, deviceId, (double)backedupAmount, successfulDuration, throughput, totalAttempts, successful, failed, inActive, missed));
		
		return summary;
	}
	
	
	/**
	 * Works like getClientSummaryByServer, but covers a list of clients across all servers and
	 * excludes In Progress rows.
	 */
	public static List getClientSummaryByClientGroup(long start, long end, List clientsInGroup){
		final List summary = new ArrayList();
		
		String clientFilter = ReporterUtils.getDeviceFilter(clientsInGroup, "clientDevId");
		String clientQuery = "";
		
		// Grouping by Time, deviceId, ClientDevId and finalStatus makes each row one status of one
		// client at one time on one server. The loop adds that row's sums and raises its status
		// counter by one. Ordering by clientDevId keeps each client's rows together, which the
		// loop's change-of-client check relies on.
		clientQuery = "Select ClientDevId, clientName, finalStatus, count(clientDevId), SUM(backedupAmount), Sum(successfulDuration)" +
							" from ent_bu_client_summary" +
							" WHERE " + clientFilter + " AND"+
							" clientEndTime >= " + start + " AND clientEndTime < " + end +
							" AND finalStatus <> 'In Progress'" +
							" group by Time, deviceId, ClientDevId, finalStatus" + 
							" ORDER BY clientDevId ASC";
		
		if (LOG.isDebugEnabled())
			LOG.debug("ClientQuery: " + clientQuery);
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

		List results = jdbcTemplate.query(	clientQuery, 
				new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				Map columnMap = new HashMap();
				columnMap.put("deviceId", new Integer(rs.getInt(1)));
				columnMap.put("name", rs.getString(2));
				columnMap.put("status", rs.getString(3));
				// The sums are read from columns 5 and 6 because column 4 holds the count.
				columnMap.put("backedupAmount", new Double(rs.getDouble(5)));
				columnMap.put("successfulDuration", new Long(rs.getLong(6)));
				return columnMap;
			}
		});

		int successful = 0;
		int failed = 0;
		int inActive = 0;
		int missed = 0;
		double backedupAmount = 0;
		long successfulDuration = 0;
		float throughput = 0;
		int totalAttempts = 0;
		int deviceId = -1;
		String name = "";
		String status = "";
		double tmpBackedupAmount = 0;
		long tmpSuccessfulDuration = 0;
		boolean addToSummary = false;
		 
		
		// Rows are ordered by client, so a change of client closes the previous client's summary
		for (Iterator resultsIter = results.iterator(); resultsIter.hasNext();){
			Map columnMap = (Map)resultsIter.next();
			
			int tempDevId = ((Integer)columnMap.get("deviceId")).intValue();
			
			if (((tempDevId != deviceId) && (deviceId != -1)))
				addToSummary = true;
			
			if (addToSummary){
				summary.add(new EnterpriseBUServerSummary(name, deviceId, (double)backedupAmount, successfulDuration, throughput, totalAttempts, successful, failed, inActive, missed));
				
				successful = 0;
				failed = 0;
				inActive = 0;
				missed = 0;
				backedupAmount = 0;
				throughput = 0;
				successfulDuration = 0;
				totalAttempts = 0;
				addToSummary = false;
			}					
			
			deviceId = tempDevId;
			name = (String)columnMap.get("name");
			status = (String)columnMap.get("status");
			tmpBackedupAmount = ((Double)columnMap.get("backedupAmount")).doubleValue();
			tmpSuccessfulDuration = ((Long)columnMap.get("successfulDuration")).longValue();
			
			if (status.equalsIgnoreCase("Successful") || status.equalsIgnoreCase("Warning"))
				successful++;
			else if (status.equalsIgnoreCase("Failed"))
				failed++;
			else if (status.equalsIgnoreCase("Missed"))
				missed++;
			else if (status.equalsIgnoreCase("InActive"))
				inActive++;
		
			backedupAmount += tmpBackedupAmount;
			successfulDuration += tmpSuccessfulDuration;
			
			totalAttempts = successful + failed;
			
			if ((backedupAmount != 0) && (successfulDuration != 0))
				throughput = (float)backedupAmount/(successfulDuration/60000.0F);
			else
				throughput = 0;
		}
		
		//Add the last measure
		if (deviceId != -1)
			summary.add(new EnterpriseBUServerSummary(name, deviceId, (double)backedupAmount, successfulDuration, throughput, totalAttempts, successful, failed, inActive, missed));
		
		return summary;
	}	
	
	/**
	 * Returns one value per day window from startTime towards endTime for a chart. With field
	 * "Success" each value is a success percentage; otherwise it is the first value of the given
	 * column expression. For the three server views the caller's device list is pruned in place to
	 * backup servers and rows are matched on DeviceId; any other view matches on clientDevId.
	 */
	public static float[] getSummaryDataForChartByServer(List devices, final long startTime, final long endTime, String field, String view){
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

		List values = new ArrayList();
		float[] array = null;
		long currentTime = startTime;
		
		String deviceString = "clientDevId";
		
		if (view.equals("Servers") ||  view.equals("Server Types") ||  view.equals("Server Groups")){
			for (Iterator iter=devices.iterator(); iter.hasNext(); ){
				Device dev = (Device)iter.next();
				if (!dev.isRole("osRoleGeneralBackup"))
					iter.remove();
			}
			deviceString = "DeviceId";
		}
		
		// The filter is prefixed with " ent." so its column refers to the ent alias used by both
		// queries below.
		String deviceFilter = " ent." + ReporterUtils.getDeviceFilter(devices, deviceString);
		String clientQuery = "";

		// One value per day
		while (currentTime < endTime){

			// Both branches advance currentTime by one day (86400000 ms) inside the query string
			// itself, and this is the loop's only step; a branch without it would never end. The
			// last window may run past endTime: with start 0 and end 2.5 days, windows start at 0,
			// 1 and 2 days, giving three values.
			if (field.equals("Success")){
				clientQuery = "Select clientDevId, finalStatus from ent_bu_client_summary ent" +
				" WHERE " + deviceFilter +	" AND Time >= " + currentTime + " AND Time < " + (currentTime+=(86400000L)) +
				" AND  finalStatus <> 'InActive' && finalStatus <> 'In Progress'"+				
                " ORDER BY clientDevId ASC, finalStatus ASC";
				
				if (LOG.isDebugEnabled())
					LOG.debug("ClientQuery: " + clientQuery);
				
				final List successful = new ArrayList();
				final List failed = new ArrayList();
			
				jdbcTemplate.query(clientQuery,
						new RowMapper(){	

					// Each client counts at most once per day, decided by its first Failed,
					// Successful or Warning row. Rows are sorted by client and then status, so
					// Failed sorts before Successful and Warning and wins when both occur. A
					// Missed row is skipped without marking the client, so a later Successful row
					// for that client still counts.
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						int devId = rs.getInt(1);	
						String status = rs.getString(2);

						if (!failed.contains(new Integer(devId)) &&
							!successful.contains(new Integer(devId))){
							if (status.equals("Failed"))
								failed.add(new Integer(devId));
							else if (status.equals("Successful") || status.equalsIgnoreCase("Warning"))
								successful.add(new Integer(devId));
						} 

						return null;
					}
				});
				
				// Percentage of counted clients that succeeded: 3 successful and 1 failed give 3 /
				// 4 * 100 = 75. A day with no counted clients gives 0.
				float percent = 0f;
				
				if ((successful.size() + failed.size()) > 0)
					percent = (successful.size()/(float)(successful.size() + failed.size()))*100f;

				values.add(new Float(percent));

			}
			else{
				// field is spliced in as a column expression. Only the first returned row is used,
				// so an aggregate expression yields the day's total while a plain column yields
				// the first matching row's value. A day with no rows gives 0.
				clientQuery = "Select " + field + " from ent_bu_client_summary ent" +
				" WHERE " + deviceFilter +	" AND Time >= " + currentTime + " AND Time < " + (currentTime+=(86400000L));

				if (LOG.isDebugEnabled())
					LOG.debug("ClientQuery: " + clientQuery);
			
				jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

				List results = jdbcTemplate.query(	clientQuery, 
						new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new Float(rs.getFloat(1));
					}
				});

				float backedupAmount = 0;		

				if (results.iterator().hasNext())
					backedupAmount = ((Float)results.iterator().next()).floatValue();			

				values.add(new Float(backedupAmount));
			}
		}

		// Unboxes the collected Floats into the returned array, one entry per day window.
		array = new float[values.size()];

		Iterator valueIter = values.iterator();
		int counter = 0;

		while (valueIter.hasNext()){
			Float val = (Float)valueIter.next();
			array[counter++] = val.floatValue();			
		}

		return array; 
	}
	
	/**
	 * Builds three per-day chart series between startTime and endTime: amount backed up (summed
	 * amount divided by 1024), throughput, and success percentage. Server views prune the caller's
	 * list in place and filter on ent.DeviceId; other views filter on clientDevId. Both queries
	 * leave out In Progress and InActive rows.
	 */
	public static BUSummaryTemplate getBUSummaryForChart(List devices, long startTime, final long endTime, String view) throws SQLException{
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();

		final List amountBackedUpValues = new ArrayList();
		final List throughputValues = new ArrayList();
		float[] successRatioValues = null;
		
		// The padding loops below advance startTime, so the original value is kept twice: start
		// feeds the status query and its bucketing, and requestedStart goes into the returned
		// template.
		long start = startTime;
		final long requestedStart = startTime;
		
		final long end = endTime;
		
		String deviceString = "clientDevId";
		
		if (view.equals("Servers") ||  view.equals("Server Types") ||  view.equals("Server Groups")){
			deviceString = "ent.DeviceId";
			
			for (Iterator iter=devices.iterator(); iter.hasNext(); ){
				Device dev = (Device)iter.next();
				if (!dev.isRole("osRoleGeneralBackup"))
					iter.remove();
			}
		}
		
		final String deviceFilter = ReporterUtils.getDeviceFilter(devices, deviceString);
		
		// Groups by exact Time values. When the summed duration is 0 the throughput division
		// yields NULL, which getFloat reads as 0.
		String clientQuery = "Select Time, Sum(backedupAmount)/1024, (Sum(backedupAmount))/(Sum(successfulDuration)/(1000*60))  from ent_bu_client_summary ent" +
		" WHERE " + deviceFilter +
		" AND Time >= " + startTime +
		" AND " + "Time < " + endTime +
		" AND finalStatus <> 'In Progress'" +
		" AND finalStatus <> 'InActive' "+
		"GROUP BY Time ORDER BY Time ASC";
		
		if (LOG.isDebugEnabled())
			LOG.debug("clientQuery: " + clientQuery);
		
		List results = jdbcTemplate.query(	clientQuery, 
				new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new Object[]{new Long(rs.getLong(1)), new Float(rs.getFloat(2)), new Float(rs.getFloat(3))};
			}
		});	
		
		long time = 0;		
		final int TIME = 0;
		final int AMOUNT_BACKEDUP = 1;
		final int THROUGHPUT = 2;
		
		// Each result row fills one day slot and advances startTime by a day, after zero-filling
		// any days it skipped. Example: startTime 0 with rows at Time 0 and 2 days gives day 0's
		// values, zeros for day 1, then day 2's values; with endTime at 4 days the trailing loop
		// adds zeros for day 3. Two rows with different Time values in the same day take two
		// slots.
		for (Iterator iter=results.iterator(); iter.hasNext();){

			Object[] row = (Object[])iter.next();
			time = ((Long)row[TIME]).longValue();
			
			// Pad days without data with zeros
			while (time >= startTime + 86400000L){				
				amountBackedUpValues.add(new Float(0f));
				throughputValues.add(new Float(0f));
				startTime += (86400000L);
			}			
			
			amountBackedUpValues.add((Float)row[AMOUNT_BACKEDUP]);
			throughputValues.add((Float)row[THROUGHPUT]);
			startTime += (86400000L);
		}

		// Zero-fills the remaining days until startTime reaches endTime.
		while (startTime < endTime){
			amountBackedUpValues.add(new Float(0f));
			throughputValues.add(new Float(0f));
			startTime += 86400000L;
		}
		
		final int STATUS = 1;

		String statusQuery = "";
		// The status arrays get the same length as the amount series, so each day index lines up
		// across all three series.
		successRatioValues = new float[amountBackedUpValues.size()];
		final int[] successful = new int[amountBackedUpValues.size()];
		final int[] failed = new int[amountBackedUpValues.size()];

		for (int i=0; i<failed.length; i++){
			successful[i] = 0;
			failed[i] = 0;
		}
		
		// Grouping by Time, DeviceId, clientDevId and finalStatus gives one row per distinct
		// status a client had at a given time on a server, and each such row is counted once.
		statusQuery = "Select deviceId, Time, clientDevId, finalStatus from ent_bu_client_summary ent" +
		" WHERE " +  deviceFilter +
		" AND Time >= " + start +
		" AND Time < " + end +
		" AND finalStatus <> 'In Progress'" +
		" AND finalStatus <> 'InActive' "+
		" GROUP BY Time, DeviceId, clientDevId, finalStatus "+
		"ORDER BY Time ASC, clientDevId ASC, finalStatus ASC";

		if (LOG.isDebugEnabled())
			LOG.debug("StatusQuery: " + statusQuery);
		
		List results1 = jdbcTemplate.query(statusQuery,
				new RowMapper() {		
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new Object[]{new Long(rs.getLong(2)), rs.getString(4)};
			}
		});							

		int index = 0;
		time = 0;
		String status = "";

		// start moves forward one day each time a row lies beyond the current window, and index
		// moves with it, so index is the row's day slot. Rows arrive in time order, so start never
		// needs to move back.
		for (Iterator iter=results1.iterator(); iter.hasNext();) {

			Object[] row = (Object[])iter.next();
			time = ((Long)row[TIME]).longValue();
			status = (String)row[STATUS];

			// Advance to the day bucket this row belongs to
			while (time >= start + 86400000L){
				index++;
				start += 86400000L;
			}

			if ((time >= start) && (time < start + 86400000L)){

				// Failed and Missed count as failures. Every other status that reaches here, such
				// as Successful or Warning, counts as a success.
				if (status.equals("Failed") || status.equals("Missed"))			
					failed[index]++;
				else
					successful[index]++;
			}
		}

		float percent = 0;
		// Per-day success percentage, 0 for a day with no counted rows: 2 failed and 6 successful
		// give 6 / 8 * 100 = 75.
		for (int i=0; i<failed.length; i++){
			int total = failed[i] + successful[i];
			if (total > 0)
				percent = ((successful[i]/(float)total)*100f);
			else
				percent = 0;
			successRatioValues[i] = percent;			
		}

		float[] amountBackedUpArray = new float[amountBackedUpValues.size()];
		float[] throughputArray = new float[throughputValues.size()];
		Float val;

		for (int i = 0; i < amountBackedUpArray.length; i++){
			val = (Float)amountBackedUpValues.get(i);
			amountBackedUpArray[i] = val.floatValue(); 
			val = (Float)throughputValues.get(i);
			throughputArray[i] = val.floatValue();
		}

		// The template receives the requested start, not the advanced startTime.
		return new BUSummaryTemplate(amountBackedUpArray, throughputArray, successRatioValues, view, requestedStart, endTime);
	}	
	
	/**
	 * Returns one Device per distinct client id that has summary rows for the given server, over
	 * all time.
	 */
	public static List getAllClientsForServer(int deviceId){
		final List clients = new ArrayList();
		String queryString = "select DISTINCT clientDevId" + " from  ent_bu_client_summary" + " where DeviceId = " + deviceId;
		
		if (LOG.isDebugEnabled())
			LOG.debug( "Query: " + queryString);
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
		
		jdbcTemplate.query(	queryString, 
				new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {					
				clients.add(new Device(rs.getInt(1)));
					return null;
				}
			});
		return clients;
	}
	
	
	/**
	 * Returns a Device for each membership row of the group in device_to_backupgroups. With
	 * getSubs it also includes groups whose SuperGroupId is this group, which reaches one level of
	 * subgroups. There is no DISTINCT, so a device in both the group and a subgroup appears once
	 * per membership.
	 */
	public static List getAllClientIdsForSuperGroup(Group group, boolean getSubs){
		int groupId = group.getGroupId();
		final List clients = new ArrayList();
		
		String queryString = "";

		if (getSubs)
			queryString = "select DeviceId" + " from  device_to_backupgroups left join " +
						  "groups ON device_to_backupgroups.GroupId=groups.GroupId " +
						  " where groups.GroupId=" + groupId +" OR SuperGroupId=" + groupId;
		else
			queryString = "select DeviceId" + " from  device_to_backupgroups left join " +
			"groups ON device_to_backupgroups.GroupId=groups.GroupId " +
			" where groups.GroupId=" + groupId;

		if (LOG.isDebugEnabled())
			LOG.debug( "Query: " + queryString);
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
		
		jdbcTemplate.query(	queryString, 
				new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {					
				clients.add(new Device(rs.getInt(1)));
					return null;
				}
			});
		return clients;
	}
	
	/**
	 * Returns a Device for every row of device_to_backupgroups, so a device in several backup
	 * groups appears several times. The join adds no selected columns.
	 */
	public static List getAllClientIds(){
		final List clients = new ArrayList();
		String queryString = "select DeviceId" + " from  device_to_backupgroups left join " +
		"groups ON device_to_backupgroups.GroupId=groups.GroupId ";							

		if (LOG.isDebugEnabled())
			LOG.debug( "Query: " + queryString);
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
		
		jdbcTemplate.query(	queryString, 
				new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {					
				clients.add(new Device(rs.getInt(1)));
					return null;
				}
			});
		return clients;
	}
}
