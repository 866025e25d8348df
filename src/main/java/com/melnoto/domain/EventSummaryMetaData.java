/*
 * Builds an event summary for a set of devices from the trap table, broken down by severity levels
 * 1 to 5. One WHERE clause is built first from the device list or the admin flag, and both queries
 * reuse it. A grouped query fills per-severity totals, acknowledged sums, average age and average
 * repeat counter on an EventSummaryTemplate. When asked, one more query runs per severity and
 * fills per-severity lists of EventTemplate rows. Both queries leave out traps that have one fixed
 * enterprise OID and trap type.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.snmp.traps.TrapEventsDBManager;
import com.melnoto.spring.SpringApplicationContext;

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
 * Class to assist with data access for event summary manager
 */
public class EventSummaryMetaData implements DbNames {
    
    /** Log for this class */
    private static final Log LOG = LogFactory.getLog( "profiler" );
    
    /**
     * Returns a template that always has its summary counts filled; the five event lists are set
     * only when getEvents is true. eventLimit caps each severity query separately, not the total.
     * isUserAdmin overrides the device list entirely.
     */
    public static EventSummaryTemplate getEventSummary( List devices, boolean getEvents, int eventLimit, boolean isUserAdmin ) {
        
        // Holds the shared filter, which always starts with a WHERE keyword, because both later
        // queries append " AND ..." directly after it.
        StringBuffer devStr = new StringBuffer( "" );
        EventSummaryTemplate eventSummaryTemplate = new EventSummaryTemplate();
        
        // With single system, get summary for the system that user is viewing events for
        // With multiple, get info for all systems user has rights to
        if ( devices != null && devices.size() != 0 ) {
            
            // Only the single-device case records a device id on the template; multi-device and
            // empty lists leave it at whatever the template defaults to.
            if ( devices.size() == 1 ) {
                
                Device d = (Device) devices.get( 0 );
                
                devStr.append( " WHERE a.DeviceId = " + d.getDeviceId() + " " );
                
                eventSummaryTemplate.setDeviceId( d.getDeviceId() );
            }
            else {
                
                // For devices with ids 3, 7 and 9 the loop produces " where (a.DeviceId IN
                // (3,7,9)) ", adding a comma only while another device follows.
                Iterator devIter = devices.iterator();
                
                devStr.append( " where (a.DeviceId IN (" );
                
                while ( devIter.hasNext() ) {
                    Device device = (Device) devIter.next();
                    
                    if ( devIter.hasNext() ) {
                        devStr.append( device.getDeviceID() + "," );
                    }
                    else {
                        devStr.append( device.getDeviceID() );
                    }
                }
                
                devStr.append( ")) " );
            }
        }
        else {
            // A null or empty list still yields a well-formed WHERE clause by filtering on the id
            // -1.
            devStr.append( " WHERE a.DeviceId = -1 " );
        }
        
        // Show all events for the admin user
        if ( isUserAdmin ) {
            
            // Clearing the buffer discards any device filter built above, so admins see rows from
            // every device, restricted only by the retire condition.
            devStr.setLength( 0 );
            
            devStr.append( " WHERE retire <> 1 " );
        }
        
        // GET SUMMARY BLOCK FOR SELECTED SYSTEM
        String queryString = "SELECT severity, COUNT(*), SUM(status), 1000 * AVG(UNIX_TIMESTAMP() - (lastTimeStamp/1000)), AVG(counter) from trapsinfo a inner join devices d on a.deviceId = d.deviceId" + devStr.toString() + " AND !(enterpriseOID = '1.3.6.1.4.1.10089.5' AND spTrapType = 23)" + " GROUP BY severity ORDER BY severity ASC";
        
        // The summary query groups by severity and returns one row per severity present.
        // SUM(status) becomes the acknowledged count. The age column turns lastTimeStamp from
        // milliseconds into seconds to compare with UNIX_TIMESTAMP(), then scales the average back
        // to milliseconds. For example, now = 1,000,000 s and lastTimeStamp = 999,940,000 ms give
        // 60 s, stored as 60,000 ms.
        if ( LOG.isDebugEnabled() ) {
            LOG.debug( "Query: " + queryString );
        }
        
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        
        List results = jdbcTemplate.query( queryString, new RowMapper() {
            
            // Copies each grouped row into a map, because the loop below reads the values back by
            // these key names. A key changed here must be changed there too.
            public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                
                Map columnMap = new HashMap();
                
                columnMap.put( "severity", new Integer( rs.getInt( 1 ) ) );
                columnMap.put( "count", new Integer( rs.getInt( 2 ) ) );
                columnMap.put( "ackCount", new Integer( rs.getInt( 3 ) ) );
                columnMap.put( "avgAgeMs", new Long( rs.getLong( 4 ) ) );
                columnMap.put( "avgCount", new Integer( rs.getInt( 5 ) ) );
                
                return columnMap;
            }
        } );
        
        Map columnMap;
        int count;
        int ackCount;
        long avgAgeMs;
        int avgCount;
        
        // Iterate over all severities and set counts in object
        Iterator resultsIter = results.iterator();
        while ( resultsIter.hasNext() ) {
            
            columnMap = (Map) resultsIter.next();
            
            int severity = ( (Integer) columnMap.get( "severity" ) ).intValue();
            count = ( (Integer) columnMap.get( "count" ) ).intValue();
            ackCount = ( (Integer) columnMap.get( "ackCount" ) ).intValue();
            avgAgeMs = ( (Long) columnMap.get( "avgAgeMs" ) ).longValue();
            avgCount = ( (Integer) columnMap.get( "avgCount" ) ).intValue();
            
            // Severities outside 1 to 5 are ignored. A severity with no matching traps has no
            // result row, so its setters are never called.
            if ( severity == 1 ) {
                eventSummaryTemplate.setCritical( count );
                eventSummaryTemplate.setCriticalAck( ackCount );
                eventSummaryTemplate.setCriticalAvgAge( avgAgeMs );
                eventSummaryTemplate.setCriticalAvgCount( avgCount );
            }
            else if ( severity == 2 ) {
                eventSummaryTemplate.setError( count );
                eventSummaryTemplate.setErrorAck( ackCount );
                eventSummaryTemplate.setErrorAvgAge( avgAgeMs );
                eventSummaryTemplate.setErrorAvgCount( avgCount );
            }
            else if ( severity == 3 ) {
                eventSummaryTemplate.setWarning( count );
                eventSummaryTemplate.setWarningAck( ackCount );
                eventSummaryTemplate.setWarningAvgAge( avgAgeMs );
                eventSummaryTemplate.setWarningAvgCount( avgCount );
            }
            else if ( severity == 4 ) {
                eventSummaryTemplate.setInfo( count );
                eventSummaryTemplate.setInfoAck( ackCount );
                eventSummaryTemplate.setInfoAvgAge( avgAgeMs );
                eventSummaryTemplate.setInfoAvgCount( avgCount );
            }
            else if ( severity == 5 ) {
                eventSummaryTemplate.setDebug( count );
                eventSummaryTemplate.setDebugAck( ackCount );
                eventSummaryTemplate.setDebugAvgAge( avgAgeMs );
                eventSummaryTemplate.setDebugAvgCount( avgCount );
            }
        }
        
        // The five lists are created outside the severity loop, so each stays empty when its query
        // returns no rows.
        if ( getEvents ) {
            
            List criticalEvents = new ArrayList();
            List errorEvents = new ArrayList();
            List warningEvents = new ArrayList();
            List infoEvents = new ArrayList();
            List debugEvents = new ArrayList();
            
            // A limit of zero or less appends nothing, so each severity query is unbounded.
            // Otherwise up to five times eventLimit events can be returned in total.
            String limitString = "";
            if ( eventLimit > 0 ) limitString = " LIMIT " + eventLimit;
            
            // Severities run from 1 (critical) to 5 (debug)
            for ( int severity = 1; severity <= 5; severity++ ) {
                
                // In this query the alias a is the devices table and b is trapsinfo, and a left
                // join keeps traps without a device row. Rows are sorted by host name, then newest
                // first occurrence first.
                queryString = "select DeviceHostName, description, status, firstTimeStamp, counter, DeviceIPAddress, generatingAgentIP, lastTimeStamp, a.DeviceId, HostOS from trapsinfo b left join devices a on a.DeviceId = b.DeviceId " + devStr.toString() + " AND !(enterpriseOID = '1.3.6.1.4.1.10089.5' AND spTrapType = 23) AND severity = " + severity + " ORDER BY DeviceHostName, firstTimeStamp DESC " + limitString;
                if ( LOG.isDebugEnabled() ) {
                    LOG.debug( "Query: " + queryString );
                }
                
                results = jdbcTemplate.query( queryString, new RowMapper() {
                    
                    // Both elapsed times are computed against the clock at mapping time. For
                    // example, firstTimeStamp 400,000 and current time 1,000,000 give
                    // timeSinceFirst 600,000 ms. The repeat count comes from the counter column 5,
                    // and the device id from column 9.
                    public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                        
                        Map columnMap = new HashMap();
                        columnMap.put( "hostName", rs.getString( 1 ) );
                        columnMap.put( "desc", rs.getString( 2 ) );
                        columnMap.put( "status", new Integer( rs.getInt( 3 ) ) );
                        columnMap.put( "timeSinceFirst", new Long( System.currentTimeMillis() - rs.getLong( 4 ) ) );
                        columnMap.put( "timeSinceLast", new Long( System.currentTimeMillis() - rs.getLong( 8 ) ) );
                        columnMap.put( "deviceId", new Integer( rs.getInt( 9 ) ) );
                        columnMap.put( "count", new Integer( rs.getInt( 5 ) ) );
                        columnMap.put( "ipAddress", rs.getString( 6 ) );
                        columnMap.put( "os", rs.getString( 10 ) );
                        columnMap.put( "generatingAgentIP", rs.getString( 7 ));
                        return columnMap;
                    }
                } );
                
                String hostName;
                String desc;
                int status;
                long timeSinceFirst;
                long timeSinceLast;
                int deviceId;
                int rowCount;
                String ipAddress;
                String os;
                
                // Iterate over all events and add them to the list for this severity
                resultsIter = results.iterator();
                // Each row becomes one EventTemplate in the list for the current severity. List
                // order follows the query's host-name and timestamp ordering.
                while ( resultsIter.hasNext() ) {
                    
                    columnMap = (Map) resultsIter.next();
                    
                    hostName = (String) columnMap.get( "hostName" );
                    desc = (String) columnMap.get( "desc" );
                    status = ( (Integer) columnMap.get( "status" ) ).intValue();
                    timeSinceFirst = ( (Long) columnMap.get( "timeSinceFirst" ) ).longValue();
                    timeSinceLast = ( (Long) columnMap.get( "timeSinceLast" ) ).longValue();
                    deviceId = ( (Integer) columnMap.get( "deviceId" ) ).intValue();
                    rowCount = ( (Integer) columnMap.get( "count" ) ).intValue();
                    ipAddress = (String) columnMap.get( "ipAddress" );
                    os = (String) columnMap.get( "os" );
                    String generatingAgentIp = (String) columnMap.get( "generatingAgentIP" );
                    // Did we have a hostname?
                    if ( hostName == null || hostName.equals( "null" ) ) hostName = "";
                    
                    // When the device columns are null, for example because no device row joined,
                    // or hold the literal text "null", the agent IP that generated the trap is
                    // shown instead.
                    if ( ipAddress == null || ipAddress.equals( "null" ) ) ipAddress = generatingAgentIp;
                    
                    if ( severity == 1 ) {
                        
                        // The display label is "host (ip)". When the host name was blanked above,
                        // the label begins with a space before the parenthesis.
                        criticalEvents.add( new EventTemplate( TrapEventsDBManager.getSeverityString( severity ), hostName + " (" + ipAddress + ")", desc, timeSinceFirst, timeSinceLast, rowCount, status, os, deviceId ) );
                    }
                    else if ( severity == 2 ) {
                        
                        errorEvents.add( new EventTemplate( TrapEventsDBManager.getSeverityString( severity ), hostName + " (" + ipAddress + ")", desc, timeSinceFirst, timeSinceLast, rowCount, status, os, deviceId ) );
                    }
                    else if ( severity == 3 ) {
                        
                        warningEvents.add( new EventTemplate( TrapEventsDBManager.getSeverityString( severity ), hostName + " (" + ipAddress + ")", desc, timeSinceFirst, timeSinceLast, rowCount, status, os, deviceId ) );
                    }
                    else if ( severity == 4 ) {
                        
                        infoEvents.add( new EventTemplate( TrapEventsDBManager.getSeverityString( severity ), hostName + " (" + ipAddress + ")", desc, timeSinceFirst, timeSinceLast, rowCount, status, os, deviceId ) );
                    }
                    else if ( severity == 5 ) {
                        
                        debugEvents.add( new EventTemplate( TrapEventsDBManager.getSeverityString( severity ), hostName + " (" + ipAddress + ")", desc, timeSinceFirst, timeSinceLast, rowCount, status, os, deviceId ) );
                    }
                }
            }
            // Set the array lists in the parent object
            eventSummaryTemplate.setCriticalEvents( criticalEvents );
            // These setters run only on the getEvents path, so a summary-only call never sets the
            // event lists.
            eventSummaryTemplate.setErrorEvents( errorEvents );
            eventSummaryTemplate.setWarningEvents( warningEvents );
            eventSummaryTemplate.setInfoEvents( infoEvents );
            eventSummaryTemplate.setDebugEvents( debugEvents );
        }
        
        // The same template instance holds both the severity counters and, when requested, the
        // event lists.
        return eventSummaryTemplate;
    }
    
}
