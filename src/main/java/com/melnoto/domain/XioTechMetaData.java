/*
 * Reads the newest stored monitoring data for a storage device through Spring's JdbcTemplate and
 * turns it into template objects: asset identity, total physical-disk capacity, environmental
 * status, physical-disk summaries per disk class, and I/O performance over a time period. The
 * methods are static and keep no state apart from the shared logger. Each one gets a JdbcTemplate
 * from SpringApplicationContext and runs SQL strings that embed the device id. Several methods
 * choose between a default table, an xiomag_ table and an xiomag2_ table using the device's OS
 * string and agent parameter 3012. For snapshot tables, they first find the newest time and then
 * read only the rows stamped with that time.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Implements DbNames and ServerConstants only to inherit their constants; it has no instance
 * state, and every method is static.
 */
public class XioTechMetaData implements DbNames, ServerConstants {
	/**
	 * A single logger shared by all methods, under the category name "profiler"; each debug call
	 * is guarded so message strings are only built when debug logging is on.
	 */
	private static Log LOG = LogFactory.getLog("profiler");

	/**
	 * get asset info for the XioTech device
	 */
	public static XioTechAssetTemplate getXioTechAssetInfo(Device device) 
		throws SQLException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("In getXioTechAssetInfo()...");
		}
		// A null device falls back to the XIOTECH_MAG3D OS and device id -1, and the flag lookup
		// is skipped, so the queries simply match no rows.
		final String os = device != null ? device.getOs() : AgentTypeConstants.XIOTECH_MAG3D;
		//get the device id
		int deviceId = device != null ? device.getDeviceId() : -1;
		//Get the xwsFlag for xiotech devices. 
		String xwsFlagStr = device != null ? AgentSetupMetaData.getAgentParameterForDevice(device.getDeviceId(),3012) : null;
		// -1 means the parameter is absent or empty; then the literal OS string compared below
		// matches neither table branch and keeps the default xiomag_id query.
		int xwsFlag=-1;
		if(xwsFlagStr != null && xwsFlagStr.length()>0 ){
			// The parameter is fetched a second time and parsed as an int, so a non-numeric value
			// throws NumberFormatException out of this method.
			xwsFlag=Integer.parseInt(AgentSetupMetaData.getAgentParameterForDevice(device.getDeviceId(),3012));
		}	
		String queryString = "SELECT xioName, xioSerialNumber, xioCompatLevel, xioTcpIpAddr, xioHeartBeat"  
			+ " FROM xiomag_id WHERE DeviceId=" + deviceId + " ORDER BY time DESC LIMIT 1";
		// Flag 0 or the XIOTECH_MAG3D_3100 OS selects the xiomag_dsc_asset table, which only has
		// model and serial columns.
		if((os.equals("Magnitude 3D 3000")  && xwsFlag==0 )
			|| os.equals(AgentTypeConstants.XIOTECH_MAG3D_3100)) {
			queryString = "SELECT dsc_model, serial_number FROM xiomag_dsc_asset"
				+ " WHERE DeviceId=" + deviceId + " ORDER BY time DESC LIMIT 1";
		}
		// This check runs after the one above, so if both ever matched, the xiomag2_dsc_asset
		// query would be the one used.
		if(os.equals(AgentTypeConstants.XIOTECH_MAG750)
		   || os.equals(AgentTypeConstants.XIOTECH_MAG3D_4000)
		   || os.equals(AgentTypeConstants.XIOTECH_EMPRISE_7000)
		   || (os.equals("Magnitude 3D 3000") && xwsFlag==1)) {
			queryString = "SELECT dsc_model, serial_number FROM xiomag2_dsc_asset" 
				+ " WHERE DeviceId=" + deviceId + " ORDER BY time DESC LIMIT 1";
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Execute query: "+queryString);
		}
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();

		// Each query ends in LIMIT 1 on the newest time, so the list holds at most one template.
		List results = jdbcTemplate.query(
                queryString,
                new RowMapper() {
                    public Object mapRow(ResultSet rs,int rowNum)
                    throws SQLException {
                    	String xioName = "";
        				String xioSerialNumber = "";
        				String xioCompatLevel = "";
        				String xioTcpIpAddr = "";
        				int xioHeartBeat = 0; 
        				xioName  = rs.getString(1);
                    	xioSerialNumber  = rs.getString(2);
                    	// For the listed OS values, only the two dsc columns exist, so
                    	// compatibility level and address stay "" and heartbeat stays 0. Any other
                    	// OS reads all five xiomag_id columns.
                    	if (!(os.equals("Magnitude 3D 3000")
                    		|| os.equals(AgentTypeConstants.XIOTECH_MAG3D_3100)
                    		|| os.equals(AgentTypeConstants.XIOTECH_MAG750)
                    		|| os.equals(AgentTypeConstants.XIOTECH_MAG3D_4000)
                    		|| os.equals(AgentTypeConstants.XIOTECH_EMPRISE_7000)
                    	)) {
	                    	xioCompatLevel = rs.getString(3);
	                    	xioTcpIpAddr = rs.getString(4);
	                    	xioHeartBeat = rs.getInt(5);
                    	}
                    	
						XioTechAssetTemplate tmp = new XioTechAssetTemplate(xioName, xioSerialNumber, xioCompatLevel, xioTcpIpAddr, xioHeartBeat);
						return tmp;
                    }
                }
        );
        
        // Returns null when the device has no asset row, so callers must handle a missing result.
        if (!results.isEmpty()) {
        	return (XioTechAssetTemplate) results.get(0);
        } else {
        return null;
        }

	} 

	/**
	 * Returns the summed xioPdCapacityMB of the newest xiomag_pd_storage snapshot, whatever the
	 * device's OS. For example, with snapshots at times 100 and 200 and disks of 500 and 300 MB at
	 * time 200, the result is 800.
	 */
	public static long getXioTechStorageTotal(int deviceId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("In getXioTechStorageInfo()...");
		}
		String queryString1 = "SELECT max(time) FROM xiomag_pd_storage " 
			+ " WHERE deviceId="+ deviceId;
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		List results = jdbcTemplate.query(
               queryString1,
               new RowMapper() {
                   public Object mapRow(ResultSet rs,int rowNum)
                   throws SQLException {
           				// max(time) over no rows yields SQL NULL, which getLong reads as 0, so
           				// maxTime becomes 0 rather than the list staying empty.
           				return new Long(rs.getLong(1)); 
                   }
               }
       	);
		
		long maxTime = 0;
	    if (!results.isEmpty() && results.get(0) != null) {
	    	maxTime = (Long) results.get(0);
	    }
	    
		// Must run after the max(time) query, because it restricts the sum to that single
		// snapshot; without the time filter it would add up every stored snapshot.
		String queryString2 = "SELECT sum(xioPdCapacityMB) FROM xiomag_pd_storage " 
			+ " WHERE deviceId="+ deviceId + " AND time="+maxTime;
		
		results = jdbcTemplate.query(
               queryString2,
               new RowMapper() {
                   public Object mapRow(ResultSet rs,int rowNum)
                   throws SQLException {
           				return new Long(rs.getLong(1)); 
           				}
               		}
       	);
		
		// Stays 0 when no rows exist, because a NULL sum is also read as 0 by getLong.
		long space = 0;
	    if (!results.isEmpty() && results.get(0) != null) {
	    	space = (Long) results.get(0);
	    	
	    }
		return space;
	}

	/**
	 * Returns the newest xiomag_env_status row as a status template, or null if the device has
	 * none.
	 */
	public static XioTechStatusTemplate getXioMagStatus(int deviceId){
		if (LOG.isDebugEnabled()) {
			LOG.debug("In getXioMagStatus()...");
		}
		XioTechStatusTemplate status = null;
		String queryString =  "SELECT * FROM xiomag_env_status WHERE deviceId=" + deviceId + " ORDER BY time DESC LIMIT 1";
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		List results = jdbcTemplate.query(
                queryString,
                new RowMapper() {
                    public Object mapRow(ResultSet rs,int rowNum)
                    throws SQLException {
    	        		// SELECT * is read by position, so the mapping depends on the table's
    	        		// column order being device id, time, three status strings and five
    	        		// temperatures.
    	        		int magDeviceId = rs.getInt(1);
    	    			long time = rs.getLong(2);
    		        	String xioMagUpsAcInput = rs.getString(3);
    		        	String xioMagBattery = rs.getString(4);
    		        	String xioMagMainDcPowerSupply = rs.getString(5);
    		        	int xioMagProcessorTempDegC = rs.getInt(6);
    		        	int xioMagCacheTempDegC = rs.getInt(7);
    		        	int xioMagIsaTempDegC = rs.getInt(8);
    		        	int xioMagRearTempDegC = rs.getInt(9);
    		        	int xioMagExtCabinetTempDegC = rs.getInt(10);
    		        	
                    	return new XioTechStatusTemplate(magDeviceId, time, xioMagUpsAcInput, xioMagBattery, xioMagMainDcPowerSupply,  xioMagProcessorTempDegC,  xioMagCacheTempDegC, xioMagIsaTempDegC,  xioMagRearTempDegC,  xioMagExtCabinetTempDegC);
                    }
                }
        );
		 if (!results.isEmpty()) {
	        	status = (XioTechStatusTemplate) results.get(0);
	        } 
		 return status;
	} 
	
	
	
	/**
	 * get physical disk summary information
	 */
	public static List getXioMagPdSummary(Device device) 
		throws SQLException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("In getXioMagStatus()...");
		}
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// The same null-device fallback and flag rules as in the asset lookup choose one of three
		// table families. All three queries below must use the same family so that the times and
		// columns match.
		final String os = device != null ? device.getOs() : AgentTypeConstants.XIOTECH_MAG3D;   
		int deviceId = -1;
		if (device != null) {
			deviceId = device.getDeviceId();
		}
		//Get the xwsFlag for xiotech devices. 
		String xwsFlagStr = device != null ? AgentSetupMetaData.getAgentParameterForDevice(device.getDeviceId(),3012) : null;
		int xwsFlag=-1;
		if(xwsFlagStr != null && xwsFlagStr.length()>0 ){
			xwsFlag=Integer.parseInt(AgentSetupMetaData.getAgentParameterForDevice(device.getDeviceId(),3012));
		}
		
		String queryString1 = "SELECT max(time) FROM xiomag_pd_storage " 
			+ " WHERE deviceId="+ deviceId;
		if((os.equals("Magnitude 3D 3000") && xwsFlag==0)
			|| os.equals(AgentTypeConstants.XIOTECH_MAG3D_3100)) {
			queryString1 = "SELECT max(time) FROM xiomag_phy_disk_asset " 
				+ " WHERE deviceId="+ deviceId;
		}
			
		if(os.equals(AgentTypeConstants.XIOTECH_MAG750)
		   || os.equals(AgentTypeConstants.XIOTECH_MAG3D_4000)
		   || os.equals(AgentTypeConstants.XIOTECH_EMPRISE_7000)
		   || (os.equals("Magnitude 3D 3000") && xwsFlag==1)) {
			queryString1 = "SELECT max(time) FROM xiomag2_phy_disk_asset " 
				+ " WHERE deviceId="+ deviceId;
		} 
		
		// Unlike the RowMapper version, queryForList keeps SQL NULL as a null element, which is
		// why the null check below is needed to leave maxTime at 0.
		List results =  jdbcTemplate.queryForList(queryString1, Long.class);
		
		long maxTime = 0;
	    if (!results.isEmpty() && results.get(0) != null) {
	    	maxTime = (Long) results.get(0);
	    	
	    }
	    
	  //get the xiotech total capacity.
	    long xioCapTotalTmp = 0;
		String queryString2 = "SELECT sum(xioPdCapacityMB) FROM xiomag_pd_storage "
			+ " WHERE deviceId="+ deviceId + " AND time="+maxTime;
		if((os.equals("Magnitude 3D 3000") && xwsFlag==0)
			|| os.equals(AgentTypeConstants.XIOTECH_MAG3D_3100)) {
			// The phy_disk_asset tables store bytes, so dividing by 1024 twice gives MB; for
			// example, 2147483648 bytes becomes 2048.
			queryString2 = "SELECT sum(dev_capacity_bytes)/1024/1024 FROM xiomag_phy_disk_asset "
				+ " WHERE deviceId="+ deviceId + " AND time="+maxTime;
		} 
		if(os.equals(AgentTypeConstants.XIOTECH_MAG750)
		   || os.equals(AgentTypeConstants.XIOTECH_MAG3D_4000)
		   || os.equals(AgentTypeConstants.XIOTECH_EMPRISE_7000)
		   || (os.equals("Magnitude 3D 3000") && xwsFlag==1) ) {
			queryString2 = "SELECT sum(dev_capacity_bytes)/1024/1024 FROM xiomag2_phy_disk_asset "
				+ " WHERE deviceId="+ deviceId + " AND time="+maxTime;
		}
		results =  jdbcTemplate.queryForList(queryString2, Long.class);
		
		// The sum query yields one row; a null sum leaves the total at 0.
		Iterator iter = results.iterator();
	    while (iter.hasNext()) {
	    	Long sum = (Long) iter.next();
	    	if (sum != null) {
	    		xioCapTotalTmp = sum;
	    	}
	    }
	    
	    // Copied into a final local so the anonymous RowMapper below can pass it into every
	    // summary template.
	    final long xioCapTotal = xioCapTotalTmp;
	  //get the xiotech summary.
		String queryString3 = "SELECT xioPdClass,sum(xioPdCapacityMB),sum(xioPdTotAvailMB) " 
			+ " FROM xiomag_pd_storage " 
			+ " WHERE deviceId="+ deviceId + " AND time="+maxTime 
			+ " GROUP BY xioPdClass ORDER BY xioPdClass";
		if((os.equals("Magnitude 3D 3000") && xwsFlag==0) 
			|| os.equals(AgentTypeConstants.XIOTECH_MAG3D_3100)) {
			// The byte columns are converted to MB like the total, so all three queries report in
			// the same unit.
			queryString3 = "SELECT disk_class,sum(dev_capacity_bytes)/1024/1024,sum(total_available_space_bytes)/1024/1024 " 
				+ " FROM xiomag_phy_disk_asset " 
				+ " WHERE deviceId="+ deviceId + " AND time="+maxTime 
				+ " GROUP BY disk_class ORDER BY disk_class";
		}
		
		if(os.equals(AgentTypeConstants.XIOTECH_MAG750)
		   || os.equals(AgentTypeConstants.XIOTECH_MAG3D_4000)
		   || os.equals(AgentTypeConstants.XIOTECH_EMPRISE_7000)
		   || (os.equals("Magnitude 3D 3000") && xwsFlag==1)) {
			queryString3 = "SELECT disk_class,sum(dev_capacity_bytes)/1024/1024,sum(total_available_space_bytes)/1024/1024 " 
				+ " FROM xiomag2_phy_disk_asset " 
				+ " WHERE deviceId="+ deviceId + " AND time="+maxTime 
				+ " GROUP BY disk_class ORDER BY disk_class";
		}
			
		// One template is built per disk class of the newest snapshot, holding that class's
		// capacity and available MB plus the overall total.
		results = jdbcTemplate.query(
                queryString3,
                new RowMapper() {
                    public Object mapRow(ResultSet rs,int rowNum)
                    throws SQLException {
                    	String xioPdClass = rs.getString(1);
                    	if (LOG.isDebugEnabled()) {
                    		LOG.debug("The initial xioPdClass coming from database is :" + xioPdClass);
                    	}
                    	
                    	
                    	//change the name of disk class - EMPRISE
                    	if ( os.equals(AgentTypeConstants.XIOTECH_EMPRISE_7000) ) 
                    	{
	                    	// For the XIOTECH_EMPRISE_7000 OS, text class names are mapped
	                    	// case-insensitively to display labels, and anything unmatched becomes
	                    	// "Un known".
	                    	if(xioPdClass.equalsIgnoreCase("DATA")) {
	                    			xioPdClass="Data"; 
	                    	} else if (xioPdClass.equalsIgnoreCase("HOTSPARE")) {
	                    			xioPdClass="Hot spare";
                    		} else if (xioPdClass.equalsIgnoreCase("UNSAFE")) {
                    				xioPdClass="Not allocated";
                		    } else if (xioPdClass.equalsIgnoreCase("MAG_LINKED")) {
                    				xioPdClass="Magnitude linked";
            		        } else if (xioPdClass.equalsIgnoreCase("FOREIGN_LINKED")) {
            					xioPdClass="Foreign linked";
        			        } else if (xioPdClass.equalsIgnoreCase("NONE")) {
        						xioPdClass="No label";
    					    } else {
    		        			xioPdClass="Un known";
                    		}
	                    	
	                    	if (LOG.isDebugEnabled()) {
	                    		LOG.debug("The initial xioPdClass after the modification is :" + xioPdClass);
	                    	}
                    	} else {
	                    
                    	// Other OS values may report a class as a name or a numeric code: 0 or
                    	// UNASSIGNED, 1 or DATA, 2 or HOT_SPARE, 3 or NOT_SAFE, and 4. All of
                    	// these map to the labels the comparator below ranks.
                    	if (xioPdClass.equalsIgnoreCase("DATA") ){
                    		xioPdClass="Raid 5/10 (Data)";      
		                }
                    	else if (xioPdClass.equalsIgnoreCase("1")) {
                    		xioPdClass="Raid 5/10 (Data)";
		                }
                    	else if (xioPdClass.equalsIgnoreCase("NOT_SAFE") || xioPdClass.equalsIgnoreCase("3")) {
                    		xioPdClass="Raid 0 (Not Safe)";      
		                }
                    	else if (xioPdClass.equalsIgnoreCase("HOT_SPARE") || xioPdClass.equalsIgnoreCase("2")) { 
                    		xioPdClass="Hot Spare";
		                } 
                    	else if (xioPdClass.equalsIgnoreCase("UNASSIGNED") || xioPdClass.equalsIgnoreCase("0")) {
                    		xioPdClass="Unassigned";
		                } 
                    	else if (xioPdClass.equalsIgnoreCase("4")) {
                    		xioPdClass="Mixed";
		                } 
                    	else {
                    		xioPdClass="Unknown";
                        }
                    }
                	long xioPdCapSumMB = rs.getLong(2);
                	long xioPdTaSumMB = rs.getLong(3);
					XioTechPdSummaryTemplate tmp = new XioTechPdSummaryTemplate(xioPdClass, xioPdCapSumMB, xioPdTaSumMB, xioCapTotal);
					return tmp;
                }
        });

        // Orders rows as "Raid 5/10 (Data)", then "Raid 0 (Not Safe)", then "Hot Spare".
        // "Unassigned" and "Mixed" follow, and "Unknown" comes after them. Collections.sort is
        // stable, so labels the comparator treats as equal, such as the EMPRISE labels, keep the
        // GROUP BY order from the query.
        Collections.sort(results,
                new Comparator() {
        			public int compare(Object o1, Object o2) {
        				XioTechPdSummaryTemplate templateA = (XioTechPdSummaryTemplate) o1;
        				XioTechPdSummaryTemplate templateB = (XioTechPdSummaryTemplate) o2;
        				
        				String valueA = templateA.getXioPdClass();
        				String valueB = templateB.getXioPdClass();
        				
        				if (valueA.equals("Raid 5/10 (Data)")) return -1;
        				if (valueB.equals("Raid 5/10 (Data)")) return 1;
        				
        				if (valueA.equals("Raid 0 (Not Safe)")) return -1;
        				if (valueB.equals("Raid 0 (Not Safe)")) return 1;
        				
        				if (valueA.equals("Hot Spare")) return -1;
        				if (valueB.equals("Hot Spare")) return 1;
        				
        				if (valueA.equals("Unassigned")) return -1;
        				
        				if (valueA.equals("Mixed")) return -1;
        				if (valueB.equals("Mixed")) return 1;
        				
        				if (valueB.equals("Unassigned")) return 1;
        				
        				if (valueA.equals("Unknown")) return -1;
        				if (valueB.equals("Unknown")) return 1;
        				
        				// Any two labels not named above compare as equal.
        				return 0;
        			}
        });    
	    
	    return results;

	} 
	
	
	/**
	 * Builds two series over the period, I/O per second and MB per second, returned under the keys
	 * "ioPs" and "mbPs". Both series share one times list, so their values line up index by index.
	 */
	public static Map getXiotechPerformance(Device device, TimePeriodTemplate timePeriod)
		throws SQLException {
		
		final List times = new ArrayList();
		final List ioPsValues = new ArrayList();
		final List mbPsValues = new ArrayList();
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();

		String os = AgentTypeConstants.XIOTECH_MAG3D;   
		int deviceId = -1;
		
		
		if (device != null) {
			deviceId = device.getDeviceId();
			os = device.getOs();
		}
		
		Map templates = new HashMap();
		
		String queryString;       
				
		try {
			
			// The default xiomag_perf query turns KB/s into MB/s by dividing by 1024. The period
			// excludes its start time and includes its end time.
			queryString = 
				"SELECT xioIOsPS, xioKBsPS/1024 ,Time"
				+ " from xiomag_perf where deviceId = " + deviceId 
				+ " AND Time > " + timePeriod.getStartTime()
				+ " AND Time <= " + timePeriod.getEndTime()
				+ " ORDER BY Time ASC";
			//Get the xwsFlag for xiotech devices. 
			String xwsFlagStr = device != null ? AgentSetupMetaData.getAgentParameterForDevice(device.getDeviceId(),3012) : null;
			int xwsFlag=-1;
			if(xwsFlagStr != null && xwsFlagStr.length()>0 ){
				xwsFlag=Integer.parseInt(AgentSetupMetaData.getAgentParameterForDevice(device.getDeviceId(),3012));
			}
		
			if((os.equals("Magnitude 3D 3000") && xwsFlag==0)
				|| os.equals(AgentTypeConstants.XIOTECH_MAG3D_3100)) {
				// Summary tables hold several hourly rows per time, and these are summed per Time.
				// For example, rows of 3 and 5 ios_per_sec at the same time give one point of 8.
				queryString = 
					"SELECT SUM(ios_per_sec), SUM(bytes_per_sec)/1024/1024, Time" 
					+ " from xiomag_sum_cn_perf where deviceId = " + deviceId 
					+ " AND Time > " + timePeriod.getStartTime()
					+ " AND Time <= " + timePeriod.getEndTime()
					+ " and summaryUnit ='Hourly' GROUP BY deviceId, Time ORDER BY Time ASC";
			}
			
			if(os.equals(AgentTypeConstants.XIOTECH_MAG750) 
			   || os.equals(AgentTypeConstants.XIOTECH_MAG3D_4000)
			   || os.equals(AgentTypeConstants.XIOTECH_EMPRISE_7000)
			   || (os.equals("Magnitude 3D 3000") && xwsFlag==1)) {
				queryString = 
					"SELECT SUM(ios_per_sec), SUM(bytes_per_sec)/1024/1024, Time" 
					+ " from xiomag2_sum_cn_perf where deviceId = " + deviceId 
					+ " AND Time > " + timePeriod.getStartTime()
					+ " AND Time <= " + timePeriod.getEndTime()
					+ " and summaryUnit ='Hourly' GROUP BY deviceId, Time ORDER BY Time ASC";
			}
			
			
			
			// The RowMapper fills the three lists as a side effect, and the list of placeholder
			// objects it returns is discarded. Rows arrive in ascending time order, so the lists
			// stay sorted.
			jdbcTemplate.query(
					queryString,
					new RowMapper() {
						public Object mapRow(ResultSet rs,int rowNum)
						throws SQLException {
							ioPsValues.add(new Double(rs.getDouble(1)));
							mbPsValues.add(new Double(rs.getDouble(2)));
							times.add(new Long(rs.getLong(3)));
							
							Object tmp = new Object();
							return tmp;
						}
					}
			);
		} finally {
			// Runs even when the query throws, but the exception still propagates, so callers only
			// receive the map after a successful query.
			templates.put("ioPs",
					new PerformanceTemplate(deviceId, ioPsValues, times, timePeriod)
					);
			templates.put("mbPs",
					new PerformanceTemplate(deviceId, mbPsValues, times, timePeriod)
					);
		}

		return templates;
	}

}
