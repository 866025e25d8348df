/*
 * Loads rows from the devices table into Device objects, keeping only devices with Retire '0' that
 * have a LastCollectTime or, for SNMP and fibre channel hosts, a poll or trap time. The query runs
 * through a JdbcTemplate from the Spring context. An anonymous row mapper builds each Device and
 * appends it to a shared list rather than returning it, so that list is the method's result.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class ExternalMetaData implements DbNames, ServerConstants
{

	/**
	 * 
	 * Returns the collected, non-retired devices ordered by host name
	 */

	@SuppressWarnings("unchecked")
	public static List getAllDevices ()
	{
		// Final so the anonymous row mapper can add to it; the mapper returns null, so this list,
		// not the value query returns, carries the devices.
		final List devices = new ArrayList ();
		// HostOs is lowercased before comparing, so 'SNMP' or 'FibreChannel' match as well;
		// ordering by DeviceHostName fixes the order of the returned list.
		String query = "select * from devices where ((LastCollectTime <> '')" +
        " or ((LOWER(HostOs) = 'snmp' or LOWER(HostOs) = 'fibrechannel') and" +
        " (LastPollTime <> '' or LastTrapTime <> ''))) and Retire ='0' order by DeviceHostName";

		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		
		jdbcTemplate.query(query, new RowMapper() {
	        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int           devId           =  rs.getInt("DeviceId");
				String        deviceIP        =  rs.getString("DeviceIPAddress");
				String        deviceHostName  =  rs.getString("DeviceHostName");
				String        readCommunityString =  rs.getString("ReadCommunityString");
				int           snmpPort        =  rs.getInt("SNMPPort");
				int           rmAgentPort     =  rs.getInt("RMAgentport");
				int           active          =  rs.getInt("Active");
				int           pollFlag        =  rs.getInt("PollFlag");
				String        hostOsName      =  rs.getString("HostOSName");
				String        OS              =  rs.getString("HostOS");
				String        parameters      =  rs.getString("Parameters");
				int           retire          =  rs.getInt("Retire");
				String        description =  rs.getString("DeviceDescription");
				long          lastCollectTime = rs.getLong("LastCollectTime");
				Device        device = new Device (devId, deviceIP, deviceHostName,
				                        rmAgentPort, snmpPort, readCommunityString, active,  
				                        pollFlag, OS, parameters, retire, hostOsName,description);

				device.setOs(rs.getString("HostOS"));
				device.setLastCollectTime(lastCollectTime);
				// contains uses Device.equals, so that method decides what counts as a duplicate;
				// the first row for a device is kept and later ones are dropped.
				if(!devices.contains(device) )
				{
					devices.add(device);
				}
				return null;
	        }
		});
		return devices;
	}
}
