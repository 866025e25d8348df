package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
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
 * Class containing data access functions for Exchange data
 */
public class ExchangeMetaData implements DbNames {
    
    /** Logger */
    private static final Log LOG = LogFactory.getLog( "profiler" );
    
    /**
     * Get exchange usage info for one device
     * 
     * @param deviceId Device id of device to get info for
     * @return ExchangeUsageTemplate containing info about one exchange server's usage
     */
    public static ExchangeUsageTemplate getExchangeUsage( int deviceId ) {
        
        // Each size stays 0.0 when there is no recent data or no row for that store type.
        double publicSize = 0.0;
        double privateSize = 0.0;
        double logSize = 0.0;
        
        // There will be multiple time stamps in this table, need to show most recent
        String queryString = "select MAX(timeInDays) from ent_mailserver_stores where deviceId = " + deviceId + " AND type <> 'Public Folder'";
        // MAX over no rows returns one NULL row. getInt reads SQL NULL as 0, so the second query
        // is then skipped.
        int timeInDays = 0;
        
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        
        List results = jdbcTemplate.query( queryString, new RowMapper() {
            
            public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                return new Integer( rs.getInt( 1 ) );
            }
        } );
        
        // Get time for most recent data
        Iterator resultsIter = results.iterator();
        if ( resultsIter.hasNext() ) timeInDays = ( (Integer) resultsIter.next() ).intValue();
        
        // Got a valid time, do second query
        if ( timeInDays > 0 ) {
            
            // The size sum is divided by 1024 twice. A sum of 3145728 gives 3.0.
            queryString = "select type, SUM(size)/1024/1024 from ent_mailserver_stores where timeInDays = " + timeInDays + " AND deviceId = " + deviceId + " AND type <> 'Public Folder' GROUP BY type";
            
            results = jdbcTemplate.query( queryString, new RowMapper() {
                
                public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                    
                    Map columnMap = new HashMap();
                    columnMap.put( "type", rs.getString( 1 ) );
                    columnMap.put( "sizeValue", new Double( rs.getDouble( 2 ) ) );
                    
                    return columnMap;
                }
            } );
            
            String type = "";
            Map columnMap;
            
            // Iterate over all store types and set sizes in object
            resultsIter = results.iterator();
            while ( resultsIter.hasNext() ) {
                columnMap = (Map) resultsIter.next();
                
                double sizeValue = 0;
                
                type = (String) columnMap.get( "type" );
                sizeValue = ( (Double) columnMap.get( "sizeValue" ) ).doubleValue();
                
                // Types are matched exactly and case-sensitively. Types other than these three are
                // ignored.
                if ( type.equals( "Public" ) ) publicSize = sizeValue;
                else if ( type.equals( "Private" ) ) privateSize = sizeValue;
                else if ( type.equals( "log" ) ) logSize = sizeValue;
            }
        }
        
        return new ExchangeUsageTemplate( deviceId, publicSize, privateSize, logSize );
    }
    
    /**
     * Get list of exchange stores using the most storage on the server
     * 
     * @param deviceId Device id of device to get info for
     * @return List containing info about one exchange server's store usage
     */
    public static List getTopExchangeStores( int deviceId ) {
        
        // Stores are collected as a side effect inside mapRow. The list is final so the anonymous
        // class can add to it, and the list the query itself returns is not used.
        final List stores = new ArrayList();
        
        // There will be multiple time stamps in this table, need to show most recent
        String queryString = "select MAX(timeInDays) from ent_mailserver_stores where deviceId = " + deviceId + " AND Type <> 'Public Folder'";
        int timeInDays = 0;
        
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        
        List results = jdbcTemplate.query( queryString, new RowMapper() {
            
            public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                return new Integer( rs.getInt( 1 ) );
            }
        } );
        
        Iterator resultsIter = results.iterator();
        if ( resultsIter.hasNext() ) timeInDays = ( (Integer) resultsIter.next() ).intValue();
        
        // Got a valid time, do second query
        if ( timeInDays > 0 ) {
            
            // Log stores are left out. The fifth column sums size only for rows whose value is
            // 'whtSpc'. Only the five largest stores by sizeMb are kept, and the size columns are
            // divided by 1024 twice as above.
            queryString = "select storageGroupName, storeName, type, SUM(size)/1024/1024 as sizeMb, SUM(if(value='whtSpc',size,0))/1024/1024 from ent_mailserver_stores where timeInDays = " + timeInDays + " AND deviceId = " + deviceId + " AND type <> 'log' AND type <> 'Public Folder' GROUP BY storageGroupName, storeName ORDER BY sizeMb DESC LIMIT 5";
            
            jdbcTemplate.query( queryString, new RowMapper() {
                
                public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                    
                    String storageGroupName = "";
                    String storeName = "";
                    String type = "";
                    
                    double sizeMb = 0.0;
                    double sizeWhtSpc = 0.0;
                    
                    storageGroupName = rs.getString( 1 );
                    storeName = rs.getString( 2 );
                    type = rs.getString( 3 );
                    sizeMb = rs.getDouble( 4 );
                    sizeWhtSpc = rs.getDouble( 5 );
                    
                    stores.add( new ExchangeStoreTemplate( deviceId, storageGroupName, storeName, type, sizeMb, sizeWhtSpc ) );
                    
                    return null;
                }
            } );
        }
        
        return stores;
    }
    
    /**
     * Get list of exchange users using the most storage on the server
     * 
     * @param deviceId Device id of device to get info for
     * @return List containing info about one exchange server's user usage
     */
    public static List getTopExchangeUsers( int deviceId ) {
        final List users = new ArrayList();
        
        // The subquery finds the latest Time for each displayName on the device. The outer join
        // then keeps only rows from that snapshot, so a user's totals never mix older snapshots.
        // The five largest mailboxes are kept.
        String queryString = "select b.displayName, SUM(mailboxSizeBytes)/1024/1024 sizeMb, SUM(noOfAttachmnts), SUM(sizeBytes)/1024/1024, storageLimitBytes/1024/1024 from ent_mailserver_storage_stats_current b inner join (select displayName, MAX(Time) as Time from ent_mailserver_storage_stats_current WHERE DeviceId = " + deviceId + " GROUP BY displayName) c ON b.displayName = c.displayName AND b.Time = c.Time " + "where DeviceId = " + deviceId + " AND type <> 'Public Folder' GROUP BY displayName ORDER BY sizeMb DESC LIMIT 5";
        
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        
        // Like getTopExchangeStores, this fills the final users list inside mapRow and does not
        // use the list the query returns.
        jdbcTemplate.query( queryString, new RowMapper() {
            
            public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                
                String userName = "";
                double mailboxSizeMb = 0.0;
                double sizeMb = 0.0;
                double storageLimitSizeMb = 0.0;
                int noOfAttachments = 0;
                
                userName = rs.getString( 1 );
                mailboxSizeMb = rs.getDouble( 2 );
                noOfAttachments = rs.getInt( 3 );
                sizeMb = rs.getDouble( 4 );
                storageLimitSizeMb = rs.getDouble( 5 );
                
                users.add( new ExchangeUserTemplate( deviceId, userName, mailboxSizeMb, sizeMb, storageLimitSizeMb, noOfAttachments ) );
                
                return null;
            }
        } );
        
        return users;
    }
    
    /**
     * Perform query and collect the first column of each row
     * 
     * @param queryString SQL to execute
     * @return List containing results from query
     */
    protected static List doQuery( String queryString ) {
        
        // Collects column 1 of every row in the order the database returns it, including nulls.
        // The list is empty when no rows match.
        final List fields = new ArrayList();
        
        if ( LOG.isDebugEnabled() ) {
            LOG.debug( "In doQuery()..." );
            LOG.debug( "Query = " + queryString );
        }
        
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        
        jdbcTemplate.query( queryString, new RowMapper() {
            
            public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                
                String name = "";
                
                name = rs.getString( 1 );
                
                fields.add( name );
                
                return null;
            }
        } );
        
        return fields;
    }
    
    /**
     * Get list of file names for a given host
     * 
     * @param hostName Name of host to get info for
     * @return List containing list of file names
     */
    public static List getFileNames( String hostName ) {
        
        if ( LOG.isDebugEnabled() ) {
            LOG.debug( "In getFileNames()..." );
        }
        
        // Escape backslashes and quotes so the host name stays inside the string literal
        String escapedHostName = String.valueOf( hostName ).replace( "\\", "\\\\" ).replace( "'", "''" );
        
        // String.valueOf turns a null host name into the text "null", which is then searched for
        // as a literal name. A quote in the name is sent as two quotes and a backslash as two
        // backslashes.
        String queryString = "select distinct FileName from ms_exchange_stats where HostName = '" + escapedHostName + "'";
        
        return doQuery( queryString );
    }
    
    /**
     * Get list of exchange stores by device Id, ordered by used size descending
     * 
     * @param deviceId Device id of device to get info for
     * @param orderBy Field which to order by
     * @param orderDir Direction of order, asc or desc
     * @return List containing list of exchange stores
     */
    public static List getStoreUsageForDevice( int deviceId, String orderBy, String orderDir ) {
        
        final List stores = new ArrayList();
        
        if ( orderBy == null || orderBy.equals( "" ) ) orderBy = "storeName";
        if ( orderDir == null || orderDir.equals( "" ) ) orderDir = "ASC";
        
        // There will be multiple time stamps in this table, need to show most recent within the last week
        String queryString = "SELECT MAX(timeInDays) from ent_mailserver_stores where deviceId = " + deviceId + " AND Time >= " + ( System.currentTimeMillis() - 604800000 ) + " AND type <> 'Public Folder'";
        
        if ( LOG.isDebugEnabled() ) {
            LOG.debug( "Query: " + queryString );
        }
        
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        
        List results = jdbcTemplate.query( queryString, new RowMapper() {
            
            public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                return new Integer( rs.getInt( 1 ) );
            }
        } );
        
        // -1 marks that no row was read. A NULL maximum is read as 0, which passes the check
        // below, so the store query then runs with timeInDays 0. The 604800000 ms window above is
        // 7 × 24 × 3600 × 1000, which is one week.
        int timeInDays = -1;
        
        Iterator resultsIter = results.iterator();
        if ( resultsIter.hasNext() ) timeInDays = ( (Integer) resultsIter.next() ).intValue();
        
        // Got a valid time, do second query
        if ( timeInDays > -1 ) {
            
            // Do query to get used size per store
            queryString = "select storageGroupName, storename, sum(size)/1024/1024 as sizeMb from ent_mailserver_stores where deviceId = " + deviceId + " AND timeInDays = " + timeInDays + " AND value <> 'log'" + " AND type <> 'Public Folder' group by storageGroupName, storeName ORDER BY sizeMb DESC";
            
            // This query excludes rows whose value is 'log', unlike getTopExchangeStores, which
            // filters on type.
            results = jdbcTemplate.query( queryString, new RowMapper() {
                
                public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                    
                    Map columnMap = new HashMap();
                    
                    columnMap.put( "storageGroupName", rs.getString( 1 ) );
                    columnMap.put( "store", rs.getString( 2 ) );
                    columnMap.put( "usedMb", new Double( rs.getDouble( 3 ) ) );
                    
                    return columnMap;
                }
            } );
            
            Map columnMap;
            String storageGroupName;
            String store;
            double usedMb;
            
            // Iterate over all stores and set values in object
            resultsIter = results.iterator();
            while ( resultsIter.hasNext() ) {
                
                columnMap = (Map) resultsIter.next();
                
                storageGroupName = (String) columnMap.get( "storageGroupName" );
                store = (String) columnMap.get( "store" );
                usedMb = ( (Double) columnMap.get( "usedMb" ) ).doubleValue();
                
                // Each store triggers two more queries and a device lookup, so N stores cost 3N
                // extra database calls.
                List topFiveUsers = getTopUsersForStore( deviceId, store, storageGroupName, usedMb );
                List topFiveFileTypes = getTopFileTypesForStore( deviceId, store, storageGroupName, usedMb );
                
                // Setup the template
                Device device = DeviceMetaData.getDevice( deviceId );
                
                int templateId = 0;
                
                // templateId stays 0 for any OS other than these two agent types.
                if ( device.getOs().equals( AgentTypeConstants.EMAIL_EXCHANGE_2003_AGENT ) ) {
                    templateId = 393;
                } else if ( device.getOs().equals( AgentTypeConstants.EMAIL_EXCHANGE_2007_AGENT ) ) {
                    
                    templateId = 1227007011;
                }
                
                // usedMb is passed as both the total and the used size of the store.
                EnterpriseFileSystemTemplate temp = new EnterpriseFileSystemTemplate( deviceId, storageGroupName, store, templateId, usedMb, usedMb, null, topFiveUsers, topFiveFileTypes, "Storage" );
                
                // The series label has the form "group - store".
                temp.setSeriesValue( storageGroupName + " - " + store );
                
                stores.add( temp );
            }
        }
        
        return stores;
    }
    
    /**
     * Get top file types for exchange store, order by file types using the most space.
     * 
     * @param devId Device Id of store host
     * @param storeName Name of store to get info for
     * @param storageGroupName Name of storage group store is in
     * @param totalSizeMb Total amount of space used by the store
     * @return List containing file types using most space in the store
     */
    public static List getTopFileTypesForStore( int devId, String storeName, String storageGroupName, double totalSizeMb ) {
        // The file-type rows carry the store total next to their own size, and the storage group
        // name is left blank.
        List topList = new ArrayList();
        
        // Do query to get the attachment file types using most space; names are bound as parameters
        String query = "select fileTypeName, SUM(sizeBytes)/1024/1024 as sizeMb from ent_mailserver_attachments_current where deviceId = " + devId + " AND storageGroupName = ? AND " + "storeName = ? AND type <> 'Public Folder' GROUP BY fileTypeName ORDER BY sizeMb DESC LIMIT 5";
        
        if ( LOG.isDebugEnabled() ) {
            LOG.debug( "Query: " + query );
        }
        
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        
        // The bind order must match the placeholders: storageGroupName first, then storeName. This
        // is the reverse of the parameter order in the method signature.
        List results = jdbcTemplate.query( query, new Object[] { storageGroupName, storeName }, new RowMapper() {
            
            public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                
                Map columnMap = new HashMap();
                
                columnMap.put( "value", rs.getString( 1 ) );
                columnMap.put( "sizeMb", new Double( rs.getDouble( 2 ) ) );
                
                return columnMap;
            }
        } );
        
        Map columnMap;
        String value;
        double sizeMb;
        
        // Iterate over all file types and set values in object
        Iterator resultsIter = results.iterator();
        while ( resultsIter.hasNext() ) {
            columnMap = (Map) resultsIter.next();
            
            value = (String) columnMap.get( "value" );
            sizeMb = ( (Double) columnMap.get( "sizeMb" ) ).doubleValue();
            
            topList.add( new EnterpriseFileSystemTemplate( devId, "", value, 100, totalSizeMb, sizeMb, null, null, null, "Attachments" ) );
        }
        
        return topList;
    }
    
    /**
     * Get top users for exchange store, order by users using the most space.
     * 
     * @param devId Device Id of store host
     * @param storeName Name of store to get info for
     * @param storageGroupName Name of storage group store is in
     * @param totalSizeMb Total amount of space used by the store
     * @return List containing users using most space in the store
     */
    public static List getTopUsersForStore( int devId, String storeName, String storageGroupName, double totalSizeMb ) {
        
        // Same layout as getTopFileTypesForStore, except each user's mailbox size is summed and
        // the rows are labelled "Storage".
        List topList = new ArrayList();
        
        // Do query to get the users with the largest mailboxes; names are bound as parameters
        String query = "select displayName, SUM(mailboxSizeBytes)/1024/1024 as sizeMb from ent_mailserver_storage_stats_current where deviceId = " + devId + " AND storageGroupName = ? " + "AND storeName = ? AND type <> 'Public Folder'" + " GROUP BY displayName ORDER BY sizeMb DESC LIMIT 5";
        
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        
        // The bind order is again storageGroupName then storeName, the reverse of the parameter
        // order.
        List results = jdbcTemplate.query( query, new Object[] { storageGroupName, storeName }, new RowMapper() {
            
            public Object mapRow( ResultSet rs, int rowNum ) throws SQLException {
                
                Map columnMap = new HashMap();
                
                columnMap.put( "value", rs.getString( 1 ) );
                columnMap.put( "sizeMb", new Double( rs.getDouble( 2 ) ) );
                
                return columnMap;
            }
        } );
        
        Map columnMap;
        String value;
        double sizeMb;
        
        // Iterate over all users and set values in object
        Iterator resultsIter = results.iterator();
        while ( resultsIter.hasNext() ) {
            columnMap = (Map) resultsIter.next();
            
            value = (String) columnMap.get( "value" );
            sizeMb = ( (Double) columnMap.get( "sizeMb" ) ).doubleValue();
            
            topList.add( new EnterpriseFileSystemTemplate( devId, "", value, 103, totalSizeMb, sizeMb, null, null, null, "Storage" ) );
        }
        
        return topList;
    }
    
}
