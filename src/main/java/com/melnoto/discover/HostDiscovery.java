package com.melnoto.discover;

import com.melnoto.dnspoller.domain.PingOs;
import com.melnoto.dnspoller.domain.PingResults;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.IPAddressRangeAsLong;
import com.melnoto.utils.IPAddressRangeAsStr;
import com.melnoto.utils.IPAddressUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * This class pings all the IP address ranges that were configured
 * through the host discovery config page. These IP address that respond
 * to the ping are inserted into the database.
 *
 */
public class HostDiscovery implements Runnable {
    
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * 12 h × 60 min × 60 s × 1000 ms = 43,200,000 ms.
     */
    private static final long DEFAULT_FREQ_IN_MS = 43200000; // 12 hours

    /**
     * Read only at the top of each cycle, so a stop request takes effect after the current pass
     * and its sleep finish.
     */
    private volatile boolean m_ContinueRunning;

    private List m_IncludeIPAddressRangeList;

    private List m_IncludeIPAddressList;

    private List m_ExcludeIPAddressRangeList;

    private Map m_ExcludeIPAddressMap;

    /**
     * Read before every sleep, not only when the thread starts.
     */
    private long m_RunFreqInMS = DEFAULT_FREQ_IN_MS;

    private Thread m_ThreadRef;

    /**
     * Constructor responsible for creating required array lists and maps.
     */
    public HostDiscovery() {
        m_IncludeIPAddressRangeList = new ArrayList();
        m_IncludeIPAddressList = new ArrayList();
        m_ExcludeIPAddressRangeList = new ArrayList();
        m_ExcludeIPAddressMap = new HashMap();
    }

    /**
     * This method spawns a thread to start the discovery process.
     */
    public void startHostDiscoveryThread() {
        m_ContinueRunning = true;
        // The start time in milliseconds is added so threads started at different times get
        // different names.
        m_ThreadRef = new Thread(this, "HostDiscovery_" + System.currentTimeMillis());
        m_ThreadRef.start();
        LOG.info("Started HostDiscovery thread (" + m_ThreadRef.getName() + "), with frequency of " + m_RunFreqInMS + " ms.");
    }

    /**
     * This method sets the boolean flag to false, which will cause the
     * thread to stop.
     */
    public void stopHostDiscoveryThread() {
        m_ContinueRunning = false;
    }

    /**
     * This method delegates a request to a ping several IP address methods,
     * which will ping all the IP address after they have been collected.
     * While the m_ContinueRunning flag is true, this method will continue
     * to ping the IP addresses at a specific frequency. 
     */
    public void run() {
        // Each cycle empties the table and the lists, reloads the config, pings, then sleeps.
        // Without the clear, the lists would grow on every cycle and addresses would be pinged
        // repeatedly.
        while(m_ContinueRunning) {
            try {
                // Delete all data
                deleteOldData();

                // Ping all the IP addresses that have been
                // requested to be monitored 
                pingMultipleIPAddresses();

                // Sleep for a specific amount of time
                Thread.sleep(m_RunFreqInMS);
            } catch (InterruptedException ie) {
                // Only InterruptedException ends the loop through this path; any other exception,
                // such as one from JdbcTemplate, escapes run and ends the thread.
                m_ContinueRunning = false;
                LOG.info("InterruptedException detected: A request has been made to stop the host discovery thread, thread -> " + m_ThreadRef.getName());
            }
        }
    }

    /**
     * This method will use system ping, and if the IP address responds then
     * it will inserted into the database.
     *
     * @param ipAddress
     */
    private void pingIPAddress(String ipAddress) {
        // Exclusion is checked before the ping, so an excluded address is never pinged.
        if (includeIPAddress(ipAddress)) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("Pinging IP Address -> " + ipAddress);
            }

            PingOs hostToPing = new PingOs(ipAddress);
            PingResults results = hostToPing.ping();

            if (!results.isFailed()) {

                if (LOG.isDebugEnabled()) {
                    LOG.debug("IP Address -> " + ipAddress + " is alive.");
                }

                // The time is taken after the ping succeeds and is stored as epoch milliseconds.
                insertIPAddress(System.currentTimeMillis(), ipAddress);
            }
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Excluding IP address -> " + ipAddress);
            }
        }
    }

    /**
     * This method will ping the range of IP addresses.
     *
     * @param startIPAddress
     * @param endIPAddress
     */
    private void pingIPAddressRange(String startIPAddress, String endIPAddress) {
        LOG.info("Pinging IP address range, start IP address -> " + startIPAddress
                + ", end IP address -> " + endIPAddress);

        String tmpIPAddress = null;

        // Convert the starting and ending address ranges to long values
        long startIPAddressAsLong = IPAddressUtils.convertStringIPAddressToLong(startIPAddress);
        // Both ends are inclusive: bounds that convert to N and N+2 ping three addresses. If start
        // is greater than end, nothing is pinged.
        long endIPAddressAsLong = IPAddressUtils.convertStringIPAddressToLong(endIPAddress);

        // Loop through all the ip address ranges
        for(long ipIndex=startIPAddressAsLong; ipIndex<=endIPAddressAsLong; ipIndex++) {
            // An IllegalArgumentException from converting or pinging one value skips only that
            // value, and the rest of the range continues.
            try {
                // Convert the long value to a string IP address
                tmpIPAddress = IPAddressUtils.convertLongIPAddressToString(ipIndex);
                // Ping the IP address
                pingIPAddress(tmpIPAddress);
            } catch (IllegalArgumentException iae) {
                // Skip values that are not valid IP addresses
            }
        }
    } 

    /**
     * This method pings all the requested IP addresses from the UI.
     */
    private void pingMultipleIPAddresses() {

        // Gather all the included IP addresses
        getIncludeListOfIPAddresses();
        // Gather all the excluded IP addresses
        getExcludeListOfIPAddresses();

        // Ranges are pinged before single addresses. Nothing removes duplicates, so an address
        // that is both in a range and listed singly is pinged and inserted twice.
        if (m_IncludeIPAddressRangeList != null) {
            IPAddressRangeAsStr tmpIPAddressRange = null;
            Iterator ipAddressIter = m_IncludeIPAddressRangeList.iterator();
            // This loop will go through all the included IP address ranges
            // and they will be pinged
            while(ipAddressIter.hasNext()) {
                tmpIPAddressRange = (IPAddressRangeAsStr) ipAddressIter.next();
                pingIPAddressRange(tmpIPAddressRange.getStartIPAddress(), tmpIPAddressRange.getEndIPAddress());
            }
        }

        if (m_IncludeIPAddressList != null) {
            String tmpIPAddress = null;
            Iterator ipAddressIter = m_IncludeIPAddressList.iterator();
            // This loop will go through all the single IP addresses
            // included and they will be pinged
            while(ipAddressIter.hasNext()) {
                tmpIPAddress = (String) ipAddressIter.next();
                pingIPAddress(tmpIPAddress);
            }
        }
    }

    /**
     * This method inserts the IP address along with a timestamp
     * into the database.
     *
     * @param lastPingTime
     * @param ipAddress
     */
    private void insertIPAddress(long lastPingTime, String ipAddress) {

        // There is one row for each live address in each pass. The table is emptied at the start
        // of the next pass.
        String sql = "insert into host_discovery (ipAddress, lastPingTime) values(?, ?)";
        LOG.info("insert = " + sql + ", ipAddress = " + ipAddress + ", lastPingTime = " + lastPingTime);

        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate(); 
        jdbcTemplate.update(sql, new Object[] {ipAddress, Long.valueOf(lastPingTime)});
    }

    /**
     * This method delete the table and clear all the arrays.
     */
    private void deleteOldData() {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Deleting all old data.");
        }

        // Delete the table
        deleteOldDBEntries();

        // Remove all items for all the arrays.
        m_IncludeIPAddressList.clear();
        // The lists are cleared rather than replaced because the RowMappers below add to these
        // fields.
        m_IncludeIPAddressRangeList.clear();
        m_ExcludeIPAddressMap.clear();
        m_ExcludeIPAddressRangeList.clear();
    }

    /**
     * This method deletes all the data from the database.
     */
    private void deleteOldDBEntries() {
        // Delete all the old data
        String sql = "truncate host_discovery";
        LOG.info("truncate = " + sql);

        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate(); 
        jdbcTemplate.execute(sql);
    }

    /**
     * This method pulls all the included entries from the table and inserts them into arrays.
     */
    private void getIncludeListOfIPAddresses() {
        // Each row's ipAddress holds either one address or a start and an end address.
        String sql = "select * from host_discovery_config where include = true";
        LOG.info("query = " + sql);

        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate(); 
        jdbcTemplate.query(sql,
                new RowMapper() {

                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // Get the ip address out of the rs
                    String tmpIPAddressStr = rs.getString("ipAddress");
                    LOG.info("IP address include list, result[" + rowNum + "] -> " + tmpIPAddressStr);

                    // Use a tokenizer to parse the string
                    StringTokenizer tmpIPAddressTokenizer = new StringTokenizer(tmpIPAddressStr, " -> ");

                    // Check to see if the token size is two, if it is we have a IP address range
                    if (tmpIPAddressTokenizer.countTokens() == 2) {
                        String tmpStartIPAddress = tmpIPAddressTokenizer.nextToken();
                        String tmpEndIPAddress = tmpIPAddressTokenizer.nextToken();
                        // Add the include IP address range to the array list
                        m_IncludeIPAddressRangeList.add(new IPAddressRangeAsStr(tmpStartIPAddress, tmpEndIPAddress));
                    } else {
                        // Add the single IP address
                        m_IncludeIPAddressList.add(tmpIPAddressStr);
                    }
                    // Rows are collected into the fields, and the list that query returns is not
                    // used.
                    return null;
                }
        });
    }

    /**
     * This method pulls all the excluded entries from the table and inserts them into arrays.
     */
    private void getExcludeListOfIPAddresses() {
        String sql = "select * from host_discovery_config where include = false";
        LOG.info("query = " + sql);

        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate(); 
        jdbcTemplate.query(sql,
                new RowMapper() {

                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // Get the ip address out of the rs
                    String tmpIPAddressStr = rs.getString("ipAddress");
                    LOG.info("IP address exclude list, result[" + rowNum + "] -> " + tmpIPAddressStr);

                    // Use a tokenizer to parse the string
                    StringTokenizer tmpIPAddressTokenizer = new StringTokenizer(tmpIPAddressStr, " -> ");

                    // Check to see if the token size is two, if it is we have a IP address range
                    if (tmpIPAddressTokenizer.countTokens() == 2) {
                        String tmpStartIPAddress = tmpIPAddressTokenizer.nextToken();
                        String tmpEndIPAddress = tmpIPAddressTokenizer.nextToken();
                        // Add the exclude IP address range to the array list
                        m_ExcludeIPAddressRangeList.add(new IPAddressRangeAsLong(IPAddressUtils.convertStringIPAddressToLong(tmpStartIPAddress), IPAddressUtils.convertStringIPAddressToLong(tmpEndIPAddress)));
                    } else {
                        // Add the single IP address
                        m_ExcludeIPAddressMap.put(tmpIPAddressStr, tmpIPAddressStr);
                    }
                    return null;
                }
        });
    }


    /** 
     * This method ensures that the ipAddress does not belong to
     * the exclude list of IP address ranges or the excluded single
     * IP address list.
     *
     * @param ipAddress
     *
     * @return retIncludeIPAddress
     */
    private boolean includeIPAddress(String ipAddress) {
        IPAddressRangeAsLong tmpExcludeIPAddressRange = null;
        // With no excludes loaded, every address is included.
        boolean retIncludeIPAddress = true;

        Iterator ipAddressRangeIter = m_ExcludeIPAddressRangeList.iterator();
        while(ipAddressRangeIter.hasNext()) {
            tmpExcludeIPAddressRange = (IPAddressRangeAsLong) ipAddressRangeIter.next();
            if (tmpExcludeIPAddressRange.isIPAddressWithinRange(ipAddress)) {
                // Set flag to don't include
                retIncludeIPAddress = false;
                // The first matching range is enough, and the single-address map is then skipped.
                break;
            }
        }

        if (retIncludeIPAddress) {
            if (m_ExcludeIPAddressMap.containsKey(ipAddress)) {
                retIncludeIPAddress = false;
            }
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("IP address already found in range, no need to check list -> " + ipAddress);
            }
        }

        return retIncludeIPAddress;
    }

    /**
     * This method sets the frequency that the discovery of the hosts 
     * is run. The value is stored as milli seconds.
     * 
     * @param runFreqInMS The number of milli seconds for the discovery frequency
     */
    public void setRunFreqInMS(long runFreqInMS) {
        // There is no range check. A value of 0 makes passes run back to back. A negative value
        // makes Thread.sleep throw IllegalArgumentException, which run does not catch.
        this.m_RunFreqInMS = runFreqInMS;
    }
}
