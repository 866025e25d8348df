/*
 * Reads and refreshes per-module agent status stored in sys_agent_modstatus. getModulesStatus maps
 * a device's rows to ModuleStatus objects. refreshAgentStatusNow calls the agent over XML-RPC at
 * the device's /RPC2 URI and parses the reply in one of two text formats. It then deletes the
 * device's old rows and writes one REPLACE statement per module. When no reply arrives,
 * setErrorStatusForAgent leaves a single placeholder error row instead. Numeric module type codes
 * can be turned into labels with modTypeIdTomodTypeString.
 */
package com.melnoto.domain.module;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.SQLUtils;
import com.melnoto.utils.net.XmlRpcUtils;

import java.net.URI;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class AgentStatusMetaData {
	
	private static final Log LOG = LogFactory.getLog("profiler");
	
	public static List getModulesStatus(int nDeviceId) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		
		final List lstRetVal = new ArrayList();
		// The int ID is concatenated directly into the SQL, and every column is selected.
		String queryString = "SELECT * FROM sys_agent_modstatus WHERE deviceId = " + Integer.toString(nDeviceId);
		if (LOG.isDebugEnabled()){
			LOG.debug("About to execute query --> " + queryString);
		}
		
		jdbcTemplate.query(queryString, 
				new RowMapper() {	
					// Columns are read by name, so their order in the table does not matter. Each
					// row is appended to lstRetVal and the mapper returns null.
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {						
						String  name = rs.getString("name");
						String status = rs.getString("status");
						long time = rs.getLong("time");
						int type = rs.getInt("type");
						String versionId = rs.getString("versionId");	
						
						ModuleStatus m = new ModuleStatus(name, type, versionId, status, time);
						lstRetVal.add(m);
						
						return null;
					}
				});

		return lstRetVal;		
	}	
	
	/**
	 * Returns true only when a reply was received and every module row was written. It returns
	 * false when the device is unknown, the RPC fails or returns null, or any exception occurs,
	 * which is logged. Old rows are deleted before inserting, so a failure partway through leaves
	 * only the modules written so far.
	 */
	public static boolean refreshAgentStatusNow(int deviceId) {
		
      	String result = null;
      	String remoteMethod= "mod.adm.control.Control.retriveAgentStatus";
      	
		String modName = null;
		String modVersion = null;
		String nType = null;
		String status = null;
		String error = null;
		String sToken = null;	
		String buildTime = null;
		String builtBy = null;

		// Check the agent status and update in the backend, lets call administrative modules on agent
			try{
				LOG.info("Refreshing agent status for device "+ deviceId);
				Device device = DeviceMetaData.getDevice(deviceId);
				if(device== null){
					LOG.info("Cannot verify agent staus. Unable to get device for deviceId = " + deviceId);
					return false;
				}
				URI uri = DeviceMetaData.getDeviceURI(device, "/RPC2");

	    		// The remote method is called with an empty parameter list.
	    		Vector <String>params = new Vector<String>();
				
				try {
					LOG.info("Sending request to receive current agent status  to "+uri);					
					result = (String)XmlRpcUtils.execute(uri, remoteMethod, params);
					LOG.info("Result of current agent status -> " + result);
				}catch (Exception e) {
					LOG.error("Exception caught executing rpc call (" + uri + "/" + remoteMethod + "), result of current agent status -> " + result, e);
					// Any RPC exception is treated like a null reply, so both fall into the
					// error-row path below.
					result = null;
				}
							
				if(result == null){
					LOG.info("Unable to get the current agent status from " + uri);
					// Only in this case are the device's rows replaced with a placeholder error
					// row; other failures leave the table as the parse left it.
					setErrorStatusForAgent(deviceId);
					return false;
				}				
	      	
				// One map is reused for every module; each put overwrites the same keys, so each
				// statement carries only the current module's values.
				HashMap fields = new HashMap();
				// parse
				if(result.indexOf("#tt#modName#tt#") == -1)	{
					StringTokenizer st = new StringTokenizer(result,"|");
 					// Old rows are deleted only once a non-null reply is in hand, so the table
 					// then holds just the modules from this reply.
 					deleteOldStatusInfo(deviceId);
					
	      	/* every module's status comes in one of the following formats:
	      			modName,modVersion,status,error,modType
	      			modName,modVersion,status,error,buildTime,builtBy,modType
	      	*/			
					while(st.hasMoreTokens()) {								
						sToken = st.nextToken();
	                    if(sToken == null) {
						    continue;
						}
	                    StringTokenizer st1 = new StringTokenizer(sToken,",");
	                    // The field count is taken before reading any field and decides the
	                    // layout. For example, "modA,1.0,running,na,1" has 5 fields, so the fifth
	                    // is the type; any other count reads buildTime, builtBy and then the type.
	                    int nTokens = st1.countTokens();
						if(st1.hasMoreTokens()) {
							modName = st1.nextToken();	
						}	
						if(st1.hasMoreTokens()) {
							modVersion = st1.nextToken();
						}
						if(st1.hasMoreTokens()) {
							status = st1.nextToken();
						}
						if(st1.hasMoreTokens()) {
							error = st1.nextToken();
						}
						
						// five fields: no build information
						if(nTokens == 5){
							buildTime = null;
							builtBy = null;
							if(st1.hasMoreTokens()) {
								nType = st1.nextToken();
							}							
						}
						else{
							if(st1.hasMoreTokens()) {
								buildTime = st1.nextToken();
							}														
							if(st1.hasMoreTokens()) {
								builtBy = st1.nextToken();
							}														

							if(st1.hasMoreTokens()) {
								nType = st1.nextToken();
							}						
						}
						
						// "null" and "na" mean no error. A real error is appended, e.g. "stopped"
						// and "disk full" become "stopped - disk full".
						if(error != null && error.length() > 0 && !error.equalsIgnoreCase("null") && !error.equalsIgnoreCase("na")) {
							status = status + " - " + error;
						}
						// buildTime is parsed with new Long below, so missing values become "0".
						// Any other non-numeric text throws NumberFormatException, which the outer
						// catch turns into false.
						if(buildTime == null || "null".equalsIgnoreCase(buildTime) || "na".equalsIgnoreCase(buildTime)) {
							buildTime = "0";
						}

						long time = System.currentTimeMillis();
						fields.put("deviceId", new java.lang.Integer(deviceId));//this is not coming from agent.
						fields.put("name", modName);						
						fields.put("versionId", modVersion);
						fields.put("type", nType);
						fields.put("status", ReplaceString.replaceSpclSQLChars(status));						
						fields.put("time", new java.lang.Long(time)); 
						fields.put("buildTime", new java.lang.Long(buildTime));
						fields.put("builtBy", builtBy);																		

						// The REPLACE statement is built from the map and run at once, one
						// statement per module.
						String szInsert = SQLUtils.buildSQLReplaceStatement("sys_agent_modstatus", fields);
						insertAgentStatus(szInsert);		
					}
				} else { // structure delimited by #tt# markers
					// Each piece of the split holds one module, whose fields are separated by
					// "#tt#modParam#tt#". Neither marker contains regex metacharacters, so split
					// matches them literally.
					java.lang.String[] modArray = result.split("#tt#modName#tt#");
					deleteOldStatusInfo(deviceId);
					for (int i = 0; i < modArray.length; i++) {
						// j is the index of the next unread field; it advances only when that
						// field exists.
						int j = 0;
						sToken = modArray[i];
	                    if(sToken == null) {
						    continue;
						}
						java.lang.String [] paramArray = sToken.split("#tt#modParam#tt#");
		                    int nTokens = paramArray.length;
							if(j < nTokens) { 
								modName = paramArray[j];
								j++;
							}	
							if(j < nTokens) { 
								modVersion = paramArray[j];
								j++;
							}
							if(j < nTokens) { 
								status = paramArray[j];
								j++;
							}
							if(j < nTokens) { 
								error = paramArray[j];
								j++;
							}
							
							// five fields: no build information
							if(nTokens == 5){
								buildTime = null;
								builtBy = null;
								if(j < nTokens) { 
									nType = paramArray[j];
									j++;
								}
							}
							else{
								if(j < nTokens) { 
									buildTime = paramArray[j];
									j++;
								}														
								if(j < nTokens) { 
									builtBy = paramArray[j];
									j++;
								}														
	
								if(j < nTokens) { 
									nType = paramArray[j];
									j++;
								}							
							}
							
							if(error != null && error.length() > 0 && !error.equalsIgnoreCase("null") && !error.equalsIgnoreCase("na")) {
								status = status + " - " + error;
							}
							// Unlike the comma format, an empty buildTime is also mapped to "0",
							// since split can produce empty fields.
							if(buildTime == null || "null".equalsIgnoreCase(buildTime) || "na".equalsIgnoreCase(buildTime) || buildTime.length() == 0) {
								buildTime = "0";
							}

							long time = System.currentTimeMillis();
							fields.put("deviceId", new java.lang.Integer(deviceId));//this is not coming from agent.
							fields.put("name", modName);						
							fields.put("versionId", modVersion);
							fields.put("type", nType);
							fields.put("status", ReplaceString.replaceSpclSQLChars(status));						
							fields.put("time", new java.lang.Long(time)); 
							fields.put("buildTime", new java.lang.Long(buildTime));
							fields.put("builtBy", builtBy);																		

							String szInsert = SQLUtils.buildSQLReplaceStatement("sys_agent_modstatus", fields);
							insertAgentStatus(szInsert);		
					}
				}
				return true;
	      	} catch (Exception e) {
	       		LOG.error(e.getMessage(), e);
	      	}
			return false;
	  }	
	
	private static void deleteOldStatusInfo(int deviceId) {
		// Removes every status row for the device so the inserts that follow start from an empty
		// set.
		JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource)SpringApplicationContext.getBean("dataSource"));
		String queryString = "DELETE FROM sys_agent_modstatus WHERE deviceId = " + deviceId;
		if (LOG.isDebugEnabled()){
			LOG.debug("About to execute query --> " + queryString);
		}
		jdbcTemplate.update(queryString);
		return;
	}
	
	private static void insertAgentStatus(String queryString) {
		// A null statement is skipped without touching the database.
		if(queryString == null) return;
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		
		if (LOG.isDebugEnabled()){
			LOG.debug("About to execute query --> " + queryString);
		}
		jdbcTemplate.update(queryString);	
		return;
	}
	
	/**
	 * Deletes the device's rows, then INSERTs one row named "NA" whose status says the agent could
	 * not be reached. Type "0" maps to "Unknown" in modTypeIdTomodTypeString, and buildTime and
	 * builtBy are left unset.
	 */
	private static void setErrorStatusForAgent(int deviceId) {
		HashMap fields = new HashMap();
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		
		String queryString = "DELETE FROM sys_agent_modstatus WHERE deviceId = " + deviceId;
		if (LOG.isDebugEnabled()){
			LOG.debug("About to execute query to delete--> " + queryString);
		}
		jdbcTemplate.update(queryString);	
		fields.put("deviceId", new java.lang.Integer(deviceId));//this is not coming from agent.
		fields.put("name", "NA");						
		fields.put("status", "Could not connect to the agent! Please make sure that the agent is running");
		fields.put("time", new java.lang.Long(System.currentTimeMillis())); 
		fields.put("type", Integer.toString(0));
		fields.put("versionId", "NA");
		queryString = SQLUtils.buildSQLInsertStatement("sys_agent_modstatus", fields);
		if (LOG.isDebugEnabled()){
			LOG.debug("About to execute query to update--> " + queryString);
		}
		jdbcTemplate.update(queryString);	
	}					

	/**
	 * Code 1 is "Core", 2 is "Administrative" and 3 is "Systemic"; every other value, including 0
	 * and -100, gives "Unknown".
	 */
	public static String modTypeIdTomodTypeString(int nType){
		String sTemp = "Unknown"; //default to unknown
		
		if(nType == 2){
			sTemp = "Administrative";
		}else if(nType == 3){
			sTemp = "Systemic";
		}
		else if(nType == 1){
			sTemp = "Core";
		}
		
		return sTemp;
	}
	
	/**
	 * Text that cannot be parsed, including null, becomes -100 and so "Unknown". For example, "2"
	 * gives "Administrative" and "x" gives "Unknown".
	 */
	public static String modTypeIdTomodTypeString(String typeCode){
		int nType = -100;
		try{
			nType = Integer.parseInt(typeCode);
		} catch(NumberFormatException nfe){
			nType = -100;
		}
		return modTypeIdTomodTypeString(nType);
	}

}
