/*
 * Builds device lists and filter-choice lists for a grouping view. Both are limited to non-retired
 * devices whose OS is in the OS list for the general DAS role. loadFilterList returns the names a
 * user can pick for a grouping mode (Resources, Groups or Policies). loadDevGrpPolicies takes such
 * a mode and one picked name and returns the matching Device objects. Each method reads through a
 * fresh JdbcTemplate and gathers rows into a local list from inside its RowMapper, not from the
 * query's return value.
 */
package com.melnoto.domain;

import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DeviceFilterMetaData 
implements ServerConstants
{
	static final String CLASS_NAME = "DeviceFilterMetaData.java";
	
/**
 * Returns Device objects sorted by host name, ignoring case. A null, empty or "None" filter skips
 * displayBy and returns every non-retired device with a DAS-role OS.
 */
public static List loadDevGrpPolicies(String displayBy, String filter)
    throws SQLException
{
    JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
    StringBuffer sqlString = new StringBuffer();
    final List allDevices = new ArrayList();
    // bind values for the placeholders in sqlString
    Object[] args = new Object[0];
    String dasFilter = "";
    // The DAS role's OS list becomes an IN condition that every query below embeds. The Groups and
    // Policies queries put a table alias such as d. or dev. in front of it, so it has to stay a
    // bare column condition.
    dasFilter = "hostos in(" + StringUtils.commaSeparatedListWithQuotes(OsRoleMetaData.getOsListForRole("osRoleGeneralDas")) + ")";
    // The picked filter value is bound to the ? placeholder through args, while the OS condition
    // is joined into the SQL text.
    if(filter != null && !filter.equals("None") && !filter.equals(""))
    {
    	if(displayBy.equals("Groups"))
        {
            // Joins devices to groups through devicetogroups; DISTINCT d.* lists a device once
            // even if several link rows match it.
            sqlString.append("select DISTINCT d.* from devices as d,groups as g,devicetogroups as dg where d.Retire <> 1 AND g.GroupId=dg.GroupId and d.DeviceId=dg.DeviceId and d." + dasFilter + " and g.groupName=? ORDER BY d.DeviceHostName,d.DeviceIPAddress");
            args = new Object[] { filter };
        } else
	if(displayBy.equals("Resources"))
	{
	    // In this mode the filter is itself an OS value, so it also has to be in the DAS OS list
	    // or no rows come back.
	    sqlString.append("select DISTINCT * from devices where " + dasFilter + " and HostOs=? and retire <> 1");
	    args = new Object[] { filter };
	} else
	if(displayBy.equals("Policies"))
        {
            // The derived table reduces sp_agent_values to distinct device and policy pairs before
            // the join, so many agent value rows for one pair still give one device row.
            sqlString.append("select DISTINCT dev.* from devices dev inner join(select distinct s.deviceid,s.policyid from sp_agent_values s) a on a.deviceid = dev.`DeviceId` inner join sys_policy sp on sp.policyid = a.policyid where policyName=? and dev." + dasFilter + " AND dev.retire <> 1");
            args = new Object[] { filter };
        }
    } else
    {
	// With no filter, args stays empty because this query has no placeholder.
	sqlString.append("select DISTINCT * from devices where " + dasFilter + " and retire <> 1");
    }
    // mapRow adds each Device to allDevices and returns null, so the List that query returns is
    // ignored. allDevices is final so the anonymous class can reach it.
    jdbcTemplate.query(sqlString.toString(), args, new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum)
            throws SQLException
        {
        	int deviceId = rs.getInt("DeviceId");
            String deviceIP = rs.getString("DeviceIPAddress");
            String deviceHostName = rs.getString("DeviceHostName");
            String readCommunityString = rs.getString("ReadCommunityString");
            int snmpPort = rs.getInt("SNMPPort");
            int rmAgentPort = rs.getInt("RMAgentport");
            int active = rs.getInt("Active");
            int pollFlag = rs.getInt("PollFlag");
            String os = rs.getString("HostOS");
            String parameters = rs.getString("Parameters");
            int retire = rs.getInt("Retire");
            String hostOsName = rs.getString("HostOSName");
            String description = rs.getString("DeviceDescription");
            String agentVersion = rs.getString("agentVersion");
            int parentDeviceId = rs.getInt("parentDeviceId");
            // agentVersion and parentDeviceId are not constructor arguments, so they are set
            // afterwards. getInt gives 0 for a null parentDeviceId.
            Device device = new Device(deviceId, deviceIP, deviceHostName, rmAgentPort, snmpPort, readCommunityString, active, pollFlag, os, parameters, retire, hostOsName, description);
            device.setAgentVersion(agentVersion);
            device.setParentDeviceId(parentDeviceId);
            allDevices.add(device);
            return null;
        }

    });
    if(allDevices != null && allDevices.size() > 0)
    {
    	// The Java sort replaces any SQL ordering, such as the Groups query's host name and IP
    	// order. Collections.sort is stable, so devices with equal names keep their query order.
    	Collections.sort(allDevices, new Comparator() {
            public int compare(Object o1, Object o2)
            {
                Device dev1 = (Device)o1;
                Device dev2 = (Device)o2;
                String HostName1 = dev1.getHostName();
                String HostName2 = dev2.getHostName();
                return HostName1.compareToIgnoreCase(HostName2);
            }
        });
    }
    
    return allDevices;
}
	
	/**
	 * Returns the first column of each row as strings, one per distinct choice for the given
	 * grouping mode.
	 */
	public static List loadFilterList(String selGrpBy)
    throws SQLException
{
	JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
	final List filterList = new ArrayList();
	StringBuffer sqlString = new StringBuffer();
	String dasFilter = StringUtils.commaSeparatedListWithQuotes(OsRoleMetaData.getOsListForRole("osRoleGeneralDas"));
	if(selGrpBy.equals("Resources"))
	{
		sqlString.append("select DISTINCT HostOs from devices where retire <> 1 and hostos in(" + dasFilter + ")");
	} else
	if(selGrpBy.equals("Groups"))
    {
        // Lists only groups with id 4 or higher that contain at least one non-retired device with
        // a DAS-role OS.
        sqlString.append("select DISTINCT groupName from groups where groupid in (select groupid from `devicetogroups` where deviceid in(select distinct deviceid from devices where retire <> 1 and hostOs in("+ dasFilter +"))) " +
                        "and groupid>=4");
    } else
    if(selGrpBy.equals("Policies"))
    {
        // Lists only policies that have sp_agent_values rows for a non-retired device with a
        // DAS-role OS.
        sqlString.append("select DISTINCT policyName from sys_policy  where policyid in (select distinct policyid from sp_agent_values where deviceid in ( select deviceid from devices where hostOs in("+ dasFilter+ ")and retire <> 1))");
    }
    // Same pattern as above: rows are collected into the final filterList, and the List that query
    // returns is ignored.
    jdbcTemplate.query(sqlString.toString(), new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum)
            throws SQLException
        {
            String name = rs.getString(1);
            filterList.add(name);
            return null;
        }

    });
    return filterList;
}
}
