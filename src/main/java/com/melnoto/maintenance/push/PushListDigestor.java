package com.melnoto.maintenance.push;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.snmp.utils.TrapUtil;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * 
 * Scans the sp_agent_push table looking for commands.
 * Works through each command in system time.
 *
 */
public class PushListDigestor implements Runnable, DbNames {
	private static final Log LOG = LogFactory.getLog("profiler");
	
	private final PushWorkerFactory m_PushWorkerFactory;
	private final long m_CheckListFrequency;
	private final Thread m_InternalThread;
	
	private volatile boolean m_Halt;
	
	/**
	 * This starts the polling thread at once, so the first scan can begin before the constructor
	 * returns. checkListFrequency is the sleep between scans in milliseconds; a negative value
	 * makes Thread.sleep throw and ends the thread.
	 */
	public PushListDigestor(PushWorkerFactory pushWorkerFactory, long checkListFrequency ) {
		m_PushWorkerFactory=pushWorkerFactory;
		m_CheckListFrequency=checkListFrequency;
		
		m_InternalThread = new Thread(this, "PushListDigestor");
		m_InternalThread.start();
	}
	
	public void run(){
		// push pending records and clean out old ones until halted
		while(!m_Halt){
			// Dispatch runs on this thread. With all ten pool workers busy, assignPushWorker
			// blocks here and delays both the cleanup and the next scan.
			try{
			List pushables = getPushables();
			Iterator i = pushables.iterator();
			while(i.hasNext()){
				m_PushWorkerFactory.assignPushWorker((Pushable)i.next());
			}
		
			if(LOG.isDebugEnabled()){
				LOG.debug("Cleaning out old records");
			}
			// The count covers only rows dropped after 24 hours, not the retry rows removed in the
			// same call.
			int update = cleanPushList();
			if( update > 0){
				LOG.info("Deleted old records from agent push table after retrying for 24 hours");
			}
			}catch(RuntimeException e){
				LOG.error("Push list scan failed; trying again after the next interval", e);
			}
			
			try{
				Thread.sleep(m_CheckListFrequency);
			}catch(InterruptedException e){
				// woken up by halt(); the loop condition decides whether to go on
			}
		}
	}
	
	/**
	 * The pool is closed first, then the flag is set and the sleep interrupted so the loop exits
	 * without waiting out the interval. A pass already under way runs to its end, and assignments
	 * made after the close fail and are logged.
	 */
	public void halt(){
		m_PushWorkerFactory.shutdown();
		m_Halt=true;
		m_InternalThread.interrupt();
	}
	/**
	 * Query the push table including old attempts (timestamp < currentTime).
	 * Get a list of Pushable objects for those records.  A single Pushable object
	 * can hold multiple device requests if there were multiple old 
	 * push attempts prior to the current one.
	 * 
	 * Return Pushable objects representing the calls we need to make.
	 */
	public static List getPushables(){

		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		List pushableList=new ArrayList();
		
		StringBuffer query = new StringBuffer();
		// All times are epoch milliseconds. With currentTime 10,000,000, the first query takes
		// rows last attempted at or before 6,400,000 (one hour earlier) and scheduled at or before
		// 10,000,000.
		long currentTime = System.currentTimeMillis();
		
		//Pickup again only after an HOUR
		// ORDER BY keeps the rows of one agent together so each agent gets a single Pushable
		query.append("SELECT d.").append("DeviceId").append(", d.").append("parentDeviceId").append(", p.").append("type").append(", if(d.").append("parentDeviceId")
			.append(" = 0 OR d.").append("parentDeviceId").append(" is Null, d.").append("DeviceId").append(", d.").append("parentDeviceId").append(" ) agentId").append(" ,p.id ")
			.append(" FROM ").append("devices").append(" d inner join ").append("sp_agent_push").append(" p on d.").append("DeviceId").append(" = p.").append("deviceId")
			.append(" WHERE ").append("asLastAttemptTime").append(" <= ").append((currentTime - 3600000L)).append(" AND ")
			.append("asTimeScheduled").append("<=").append(currentTime)
			.append(" ORDER BY agentId, ").append("asLastAttemptTime"); 
		if(LOG.isDebugEnabled()){
			LOG.debug(query.toString());
		}
		
		// The row layout is [0] DeviceId, [1] type, [2] agentId, [3] p.id; parentDeviceId is
		// selected but not read. agentId is the parent when one is set and nonzero, otherwise the
		// device itself.
		List results= jdbcTemplate.query(
				query.toString(),
					new RowMapper(){
						public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException{
							int[] row = { rs.getInt(1), rs.getInt(3), rs.getInt(4),rs.getInt(5) };
							return row;
						}
					}
				);

		Pushable pushable = null; // hold the active pushable
		int prevAgentDevId = 0;				// what was the host for the last pushable to detect changes

		// we need to create a pushable for each row in the result set
		Iterator iter = results.iterator();
		while(iter.hasNext()){
			int[] row = (int[])iter.next();
			int deviceId = row[0];
			int type = row[1];
			int agentDeviceId = row[2];
			int expiredDeviceId = row[3];
			// Rows are grouped only while they are consecutive, so ORDER BY agentId is what gives
			// one Pushable per agent in each pass. A new Pushable already lists the agent and its
			// children, so the requests below add more entries, which may repeat ids.
			if(prevAgentDevId != agentDeviceId){
				// new pushable set. make sure we flush existing one to response list
				if(null != pushable) {pushableList.add(pushable);}

				// create a new pushable to hold it
				pushable = new Pushable(agentDeviceId);
				prevAgentDevId=agentDeviceId;
			}
			
			// Type 105 queues the row's own device, while type 106 queues the value taken from
			// p.id. Other types add nothing beyond what the constructor listed.
			if(type == 105) {pushable.addDeleteRequestForDevice(deviceId);}
			//Add delete request for old parentDevice to be deleted.
			if(type == 106){pushable.addDeleteRequestForDevice(expiredDeviceId);}
		}
		
		if(null != pushable) { pushableList.add(pushable);}
		// records still retrying are picked up again after six minutes
		query.setLength(0);
		// This second pass takes rows whose status contains ' Retrying in 3 minutes...' and whose
		// last attempt was at least 360,000 ms (six minutes) ago. An agent found by both passes
		// gets two Pushables, and assignPushWorker skips the second while the first is still
		// marked in progress.
		query.append("SELECT d.").append("DeviceId").append(", d.").append("parentDeviceId").append(", p.").append("type").append(", if(d.").append("parentDeviceId")
			.append(" = 0 OR d.").append("parentDeviceId").append(" is Null, d.").append("DeviceId").append(", d.").append("parentDeviceId").append(" ) agentId")
			.append(" FROM ").append("devices").append(" d inner join ").append("sp_agent_push").append(" p on d.").append("DeviceId").append(" = p.").append("deviceId")
			.append(" WHERE ").append("asLastAttemptTime").append(" <= ").append((currentTime - 360000L)).append(" AND ")
			.append("asTimeScheduled").append("<=").append(currentTime).append(" AND ")
			.append("status").append(" like ").append("'%").append(" Retrying in 3 minutes...").append("%'")
			.append(" ORDER BY agentId, ").append("asLastAttemptTime"); 
		if(LOG.isDebugEnabled()){
			LOG.debug(query.toString());
		}
		
		results= jdbcTemplate.query(
				query.toString(),
					new RowMapper(){
						public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException{
							// Only three columns are read here, so type 106 rows add nothing in
							// this pass.
							int[] row = { rs.getInt(1), rs.getInt(3), rs.getInt(4) };
							return row;
						}
					}
				);

		pushable = null; // hold the active pushable
		prevAgentDevId = 0;				// what was the host for the last pushable to detect changes

		// we need to create a pushable for each row in the result set
		iter = results.iterator();
		while(iter.hasNext()){
			int[] row = (int[])iter.next();
			int deviceId = row[0];
			int type = row[1];
			int agentDeviceId = row[2];
			if(prevAgentDevId != agentDeviceId){
				// new pushable set. make sure we flush existing one to response list
				if(null != pushable) {pushableList.add(pushable);}

				// create a new pushable to hold it
				pushable = new Pushable(agentDeviceId);
				prevAgentDevId=agentDeviceId;
			}
			if(type == 105) {pushable.addDeleteRequestForDevice(deviceId);}
		}
		
		if(null != pushable) { pushableList.add(pushable);}
		// First-pass Pushables come before second-pass ones. The list may be empty but is never
		// null.
		return pushableList;
	}
	
	/**
	 * Remove the records which are past the 24 hr push wait mark. 
	 * @return int number of records removed from the sp_agent_push table
	 */
	protected int cleanPushList(){
		// 86,400,000 ms is 24 hours. The SELECT, the history copy and the DELETE must keep the
		// same WHERE clause so the same rows raise traps, reach history and are removed. Each
		// statement reads the clock on its own, so their cutoffs differ by the time between them.
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		
		String query = null;
		String moveQuery = null;
		int updateCount =0;
			
		
		query = new StringBuilder()
		.append(" SELECT DISTINCT id ")
		.append(" FROM ").append("sp_agent_push")
		.append(" WHERE ").append("asTimeScheduled")
		.append(" < (").append(System.currentTimeMillis()).append("-").append(86400000L).append(")")
		.toString();
		
		// This mapper is used for its side effect: one push-failed trap per expired row id. The
		// list it builds is discarded.
		RowMapper rm = new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum)
			throws SQLException {
				// send a push failed trap for each expired record
				TrapUtil.sendFakeMACPushFailedTrap(rs.getInt("id"));
				return new Integer(rs.getInt("id"));	
			}
		};
		jdbcTemplate.query(query.toString(), rm);
		query = new StringBuilder()
			.append(" DELETE FROM ").append("sp_agent_push")
			.append(" WHERE ").append("asTimeScheduled")
			.append(" < (").append(System.currentTimeMillis()).append("-").append(86400000L).append(")")
			.toString();
		
		if(LOG.isDebugEnabled()){
			LOG.debug(query);
		}
		
		moveQuery = new StringBuilder()
		.append(" SELECT *  FROM ").append("sp_agent_push")
		.append(" WHERE ").append("asTimeScheduled")
		.append(" < (").append(System.currentTimeMillis()).append("-").append(86400000L).append(")")
		.toString();
		
		// Rows are handed on through moveQuery before the DELETE runs. Run after it, the query
		// would find none.
		AgentSetupMetaData.updatePushRecordsInHistory(moveQuery, " Aborted after attempting for 24 hours. Check the agent", 2);
		
		updateCount = jdbcTemplate.update(query);
		
		// drop records still retrying that were scheduled more than three minutes ago
		query = new StringBuilder()
			.append(" DELETE FROM ").append("sp_agent_push")
			.append(" WHERE ").append("asTimeScheduled").append(" < (").append(System.currentTimeMillis()).append("-").append(180000).append(")")
			.append(" AND ")
			.append("status").append(" like ").append("'%").append(" Retrying in 3 minutes...").append("%'")
			.toString();


		if(LOG.isDebugEnabled()){
			LOG.debug(query);
		}
		// Retrying rows follow the same order, handed on first and deleted after. 180,000 ms is
		// three minutes, and these deletions are not counted in the return value.
		moveQuery = new StringBuilder()
		.append(" SELECT *  FROM ").append("sp_agent_push")
		.append(" WHERE ").append("asTimeScheduled").append(" < (").append(System.currentTimeMillis()).append("-").append(180000).append(")")
		.append(" AND ")
		.append("status").append(" like ").append("'%").append(" Retrying in 3 minutes...").append("%'")
			.toString();
		
		AgentSetupMetaData.updatePushRecordsInHistory(moveQuery, " Aborted! Push did not succeed after multiple retries. Check the agent", 2);

		jdbcTemplate.update(query);
		return(updateCount);
	}
	
	/*This method checks if there are devices which do not have the policies enabled
	 * Returns true if there are entries and false if there aren't
	 * 
	 */
	protected boolean checkPostUpgrade(){
		// The result is true when either half of the union finds a row. The first half looks for a
		// default-policy parameter with no device-level value for a non-retired device. The second
		// looks for an sp_agent_setup index linked to the device's agent type with no value for
		// that device.
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		
		String query = null;
		// Each storage array type listed here is matched against agent_types under the single name
		// 'Storage Array'.
		String hostOSStorageArrays = "'Storage Array 3PAR','Storage Array EMC Symmetrix','Storage Array HDS','Storage Array HP EVA','Storage Array HP XP','Storage Array IBM DS 6K/8K series','Storage Array IBM DS 3K/4K/5K series','Storage Array IBM ESS','Storage Array IBM XIV','Storage Array LSI','Storage Array Pillar','Storage Array Sun StorageTek 2K/6K series','Storage Array Sun StorageTek FLX series','Storage Array Dell MD3K series','Storage Virtualization IBM SVC'";
			
		
		query = new StringBuilder()		
		.append(" select tab1.policyid,tab1.deviceid,tab1.paramid,tab1.policyValue,tab1.policyValue,'' FROM  (select distinct b.deviceid ,f.paramid,f.policyid,f.policyValue,f.deviceValue from")        
		.append(" (select deviceid,  if(HostOs in (").append(hostOSStorageArrays).append("),'Storage Array',HostOs) as HostOs ")                              
		.append(" from devices where retire = 0) b ")                                 
		.append(" INNER JOIN agent_Types  a ON a.agentName = b.HostOs")               
		.append(" INNER JOIN sys_policy e ON a.policyClassId = e.classid AND e.policyId < 0 ") 
		.append(" left join (select distinct deviceid ,policyid from `sp_agent_values` where policyid >0 and deviceid >0) tab3 on b.deviceid = tab3.deviceid")
		.append(" inner join `sp_agent_values` f on if(tab3.policyid is null,e.policyid,tab3.policyid) = f.policyid and f.deviceid <0")
		.append(" )tab1")
		.append(" left join (select distinct a.deviceid ,b.policyid,paramid from devices a ")
		.append(" inner join `sp_agent_values` b on a.deviceid = b.deviceid ")
		.append(" inner join sys_policy c on c.policyid = b.policyid where b.deviceid > 0 and retire = 0 ")
		.append(" ) tab2 ")
		.append(" on tab1.paramid = tab2.paramid and tab1.deviceid = tab2.deviceid where tab2.paramid is NULL ")

		.append(" union select IF(tab3.policyid IS NULL,tab1.policyId ,tab3.policyId),tab1.deviceid,tab1.asIndex,tab1.asValue,tab1.asValue,''")
		.append(" from")
		.append(" (select a.deviceid,b.agentTypeid,-1000 as Policyid,c.asIndex,d.`asValue`")
		.append(" from devices a")
		.append(" inner join agent_types b on a.HostOs = b.Agentname and b.policyClassid <0 and retire = 0")
		.append(" inner join `sp_agent_setup_to_agent_types` c on c.`agentTypeId` = b.`AgentTypeId`")
		.append(" inner join `sp_agent_setup` d on d.asIndex = c.asIndex) tab1")
		.append(" left join")
		.append(" (select a.deviceid,b.agentTypeid,c.policyid ,c.paramid,c.`policyValue` from")
		.append(" devices a")
		.append(" inner join agent_types b on a.HostOs = b.Agentname and b.policyClassid <0 and retire = 0")
		.append(" inner join `sp_agent_values` c on a.deviceid = c.deviceid )")
		.append(" tab2 on tab1.deviceid = tab2.deviceid and tab1.asIndex = tab2.paramid")
		.append(" left join (select distinct deviceid ,policyid from `sp_agent_values` where deviceid >0) tab3 on tab1.deviceid  = tab3.deviceid ")
		.append(" where tab2.paramid is NULL")
		.toString();	

		if(LOG.isDebugEnabled()){
			LOG.debug(query);
		}
		
		List<Map<String, Object>> results;
		 results = jdbcTemplate.queryForList(query);
		 if(!results.isEmpty()){
			 return true;
		 }else{
			 return false;
		 }

	}

		
}
