/*
 * Reads EMC Celerra data movers and virtual data movers for a set of devices and returns them as
 * EMCCelerraDisplayTemplate objects. Each of the three methods first passes the device list
 * through DeviceMetaData.getChildDevicesForDevices. Each builds its SQL as a string, logs it at
 * debug level and runs it through a fresh JdbcTemplate. The first two map rows into maps, then
 * build templates and keep only those whose HostOs matches the wanted data mover type.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 *  Methods for EMC Celerra data movers and virtual data movers
 */

public class EMCMetaData
    implements DbNames, ServerConstants
{

    /**
     * Writes to the logger named "profiler", not to one named after this class.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Returns physical data movers with disk usage, ordered by used fraction from highest to
     * lowest, then by host name.
     */
    public static List getDataMovers(List devices)
        throws SQLException
    {
        List dataMovers = new ArrayList();
        devices = DeviceMetaData.getChildDevicesForDevices(devices);
        String type = "EMC-DM";
        // The filter is built from the widened child list, not from the list passed in.
        String deviceFilter = ReporterUtils.getDeviceFilter(devices, "dev.DeviceId");
            // The right join keeps devices that have no usage row, and "spType IS NULL" lets those
            // rows through with null usage columns. GROUP BY dev.DeviceId gives one row per
            // device, and pct is used only for ordering.
            String query = (new StringBuilder()).append("SELECT dev.DeviceId, dev.HostOs, DeviceHostName, FreeMB, UsedMB, TotalMB, UsedMB/TotalMB pct  FROM ").append("ent_host_disk_usage_current").append(" ent right join devices dev on ent.DeviceId = dev.DeviceId WHERE ").append(" (spType = '").append(type).append("' OR spType IS NULL) AND ").append(deviceFilter).append(" GROUP BY dev.DeviceId ").append(" ORDER BY pct DESC, DeviceHostName ASC").toString();
        if(LOG.isDebugEnabled())
            LOG.debug((new StringBuilder()).append("Query: ").append(query).toString());
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        List results = jdbcTemplate.query(query, new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                Map columnMap = new HashMap();
                columnMap.put("deviceId", new Integer(rs.getInt(1)));
                columnMap.put("hostName", rs.getString(3));
                columnMap.put("HostOs", rs.getString(2));
                // getDouble returns 0 for SQL NULL, so a device with no usage row comes through
                // with used, free and total all 0.
                columnMap.put("usedMb", new Double(rs.getDouble(5)));
                columnMap.put("availMb", new Double(rs.getDouble(4)));
                columnMap.put("totalMb", new Double(rs.getDouble(6)));
                return columnMap;
            }

        });
        for(Iterator resultsIter = results.iterator(); resultsIter.hasNext();)
        {
            Map columnMap = (Map)resultsIter.next();
            int deviceId = ((Integer)columnMap.get("deviceId")).intValue();
            String hostName = (String)columnMap.get("hostName");
            String HostOs = (String)columnMap.get("HostOs");
            double usedMb = ((Double)columnMap.get("usedMb")).doubleValue();
            double availMb = ((Double)columnMap.get("availMb")).doubleValue();
            double totalMb = ((Double)columnMap.get("totalMb")).doubleValue();
            // Every data mover gets the same template id, 54, and field id, 1440.
            int tempId = 54;
            int fieldId = 1440;
            // Percent used is usedMb / totalMb * 100; e.g. 250 of 1000 gives 25.0. With a total of
            // 0 the double division gives NaN or Infinity rather than throwing.
            EMCCelerraDisplayTemplate dataMover = new EMCCelerraDisplayTemplate(deviceId, (float)((usedMb / totalMb) * 100D), hostName, tempId, fieldId, totalMb);
            // All three values at zero is the no-usage-row case described above, so that data
            // mover is marked inactive.
            if(usedMb == 0.0D && availMb == 0.0D && totalMb == 0.0D)
                dataMover.setIsActive(false);
            dataMover.setUsedKB(usedMb);
            // The device filter and the NULL spType case can bring in rows for other device types,
            // so only EMC_DATA_MOVER rows are kept.
            if(HostOs.equals(AgentTypeConstants.EMC_DATA_MOVER))
                dataMovers.add(dataMover);
        }
        return dataMovers;
    }
    
    /*
     * Gets all virtual data movers of the given devices together with
     * their physical data mover
     */
    
    public static List getAllVirtualDataMovers(List devices)
            throws SQLException
        {
            List dataMovers = new ArrayList();
            devices = DeviceMetaData.getChildDevicesForDevices(devices);
            String deviceFilter = ReporterUtils.getDeviceFilter(devices, "DeviceId");
                // Joins devices to celerra_vdm_to_dm_current on vdmDeviceId. The subquery looks up
                // the host name of the mapped physical mover and gives null if no device has that
                // id. GROUP BY DeviceId keeps one row per virtual device.
                String query = (new StringBuilder()).append("SELECT DeviceId,HostOs, DeviceHostName,vd.dmDeviceId,(SELECT t.DeviceHostName FROM devices t where t.DeviceId = vd.dmDeviceId)" +
                		" FROM devices,celerra_vdm_to_dm_current vd WHERE ").append(deviceFilter).append(" and deviceId = vd.vdmDeviceId").append(" GROUP BY DeviceId ").append(" ORDER BY DeviceHostName ASC").toString();
                if(LOG.isDebugEnabled())
                    LOG.debug((new StringBuilder()).append("Query: ").append(query).toString());
                JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
                List results = jdbcTemplate.query(query, new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum)
                        throws SQLException
                    {
                        Map columnMap = new HashMap();
                        columnMap.put("deviceId", new Integer(rs.getInt(1)));
                        columnMap.put("HostOs", rs.getString(2));
                        columnMap.put("hostName", rs.getString(3));
                        // getInt gives 0 when the mapped physical id is null.
                        columnMap.put("phyDeviceId", new Integer(rs.getInt(4)));
                        columnMap.put("physicalHostName", rs.getString(5));
                        return columnMap;
                    }

                });
                for(Iterator resultsIter = results.iterator(); resultsIter.hasNext();)
                {
                    Map columnMap = (Map)resultsIter.next();
                    int deviceId = ((Integer)columnMap.get("deviceId")).intValue();
                    String HostOs = (String)columnMap.get("HostOs");
                    String hostName = (String)columnMap.get("hostName");
                    int phyDeviceId = ((Integer)columnMap.get("phyDeviceId")).intValue();
                    String physicalHostName = (String)columnMap.get("physicalHostName");
                    EMCCelerraDisplayTemplate dataMover = new EMCCelerraDisplayTemplate(deviceId,hostName,physicalHostName,phyDeviceId);
                    // Only devices whose HostOs is EMC_VIRTUAL_DATA_MOVER are kept. Other device
                    // types in the filter are dropped even if they have a mapping row.
                    if(HostOs.equals(AgentTypeConstants.EMC_VIRTUAL_DATA_MOVER))
                    {
                        dataMovers.add(dataMover);
                    }
                }

                return dataMovers;
            
        }
    
    
    /**
     * Returns the virtual data movers mapped to one physical data mover, sorted by host name. Each
     * one holds only its device id and host name.
     */
    public static List getVirtualDataMovers(List devices, int physicalDeviceId)
            throws SQLException
        {
            List dataMovers = new ArrayList();
            devices = DeviceMetaData.getChildDevicesForDevices(devices);
        
             // Keeps devices that share the physical mover's parent device, map to it in
             // celerra_vdm_to_dm_current and have the virtual data mover OS. Unlike
             // getAllVirtualDataMovers, the HostOs check is done in SQL here. physicalDeviceId is
             // an int, so it is added to the SQL as plain digits.
             String query = (new StringBuilder()).append("SELECT DeviceId,DeviceHostName FROM devices , celerra_vdm_to_dm_current WHERE ParentDeviceId = " +
        		"(select ParentDeviceId from devices where DeviceId = ").append(physicalDeviceId).append(") ").append(" and vdmDeviceId = DeviceId"
        		+ " and dmDeviceId = ").append(physicalDeviceId).append(" and HostOs = '").append(AgentTypeConstants.EMC_VIRTUAL_DATA_MOVER).append("'").append(" ORDER BY DeviceHostName ASC").toString();
            
            if(LOG.isDebugEnabled())
                LOG.debug((new StringBuilder()).append("Query: ").append(query).toString());
            JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
            List results = jdbcTemplate.query(query, new RowMapper() {

                public Object mapRow(ResultSet rs, int rowNum)
                    throws SQLException
                {
                    return new EMCCelerraDisplayTemplate(rs.getInt(1),rs.getString(2));
                }

            });
            // Copies the mapped rows into the result list, keeping the query's host name order.
            for(Iterator resultsIter = results.iterator(); resultsIter.hasNext();)
            {
                EMCCelerraDisplayTemplate vdm = (EMCCelerraDisplayTemplate)resultsIter.next();      
                dataMovers.add(vdm);
            }

            return dataMovers;
    
        }

}
