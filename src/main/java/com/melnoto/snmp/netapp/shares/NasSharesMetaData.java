/*
 * Adds and removes rows of remote_shares_assignment, and related ent_fa_stats rows, through
 * Spring's JdbcTemplate. Each method looks up the "dataSource" bean from SpringApplicationContext
 * and builds a new template for that call, so the methods share no state beyond the logger. The
 * list methods expect NasSharesAssignment elements and run one statement per element, in list
 * order. Share names and the share type are bound as parameters, while device id, host id and
 * share level are written into the SQL text.
 */
package com.melnoto.snmp.netapp.shares;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.spring.SpringApplicationContext;

import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class NasSharesMetaData implements DbNames {

    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Method to add a share
     * @param shareAssignments
     */
    public static void addShareAssignment(List shareAssignments) {
        NasSharesAssignment shareAssignment = null;
        // An empty list runs no statements; a list element that is not a NasSharesAssignment
        // throws ClassCastException at the cast below, and statements already run for earlier
        // elements stay run.
        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

        String insert = null;
        Iterator iter = shareAssignments.iterator();
        while (iter.hasNext()) {
            shareAssignment = (NasSharesAssignment) iter.next();

            // When the insert hits an existing key, only shareLevel is overwritten. For deviceId
            // 3, hostId 7 and level 2 the text reads "values( 3, 7, ?, 2) ON DUPLICATE KEY UPDATE
            // shareLevel=2".
            insert = "insert into remote_shares_assignment(deviceid, hostid, shareName, shareLevel) " +
                    "values( " + shareAssignment.getDeviceId() + ", " + shareAssignment.getHostId() + ", ?, " + shareAssignment.getShareLevel() + ") ON DUPLICATE KEY UPDATE " + "shareLevel" + "=" + shareAssignment.getShareLevel();

            if (LOG.isDebugEnabled()) {
                LOG.debug("insert stmt = " + insert);
            }

            // An exception from update ends the loop, so later elements are not written.
            jdbcTemplate.update(insert, new Object[] { shareAssignment.getShareName() });
        }//end  --- while
    }

    /**
     * Deletes the share assignments of all shares of the given share type
     * from the remote_shares_assignment table.
     * @param shareType
     */
    public static void deleteShareAssignments(String shareType) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));

        //QUERY to drop references from remote_shares_assignment table based on shares of this share type
        String delete = "delete from  " + "remote_shares_assignment" + " where  " + "sharename" + " in  " + "( select " + "sharename" + " from " + "NAS_shares" + "   where sharetype " + "=?)";

        if (LOG.isDebugEnabled()) {
            LOG.debug("delete stmt = " + delete);
        }

        // The one placeholder binds shareType against NAS_shares.sharetype. Assignments for every
        // device and host whose share name appears under that type are removed.
        jdbcTemplate.update(delete, new Object[] { shareType });
    }

    /**
     * Method to delete a share
     * @param shareAssignments
     */
    public static void deleteShareAssignment(List shareAssignments) {
        NasSharesAssignment shareAssignment = null;
        JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource) SpringApplicationContext.getBean("dataSource"));
        String deleteFromSource = null;
        String deleteFromStatus = null;
        Iterator iter = shareAssignments.iterator();
        while (iter.hasNext()) {
            shareAssignment = (NasSharesAssignment) iter.next();

            // All four columns must match, shareLevel included, so an assignment whose stored
            // level differs from the element's level is left in place.
            deleteFromSource = " DELETE FROM  " + "remote_shares_assignment" + " WHERE " + "deviceid" + " = " + shareAssignment.getDeviceId() + " AND " + "hostid" + " = " + shareAssignment.getHostId() + " AND " + "shareName" + " = ?" + " AND " + "shareLevel" + "= " + shareAssignment.getShareLevel();
            // Removes statistics rows where the host is the device doing the work and VolumeId is
            // the SharePath of this share name on the same device.
            deleteFromStatus = "DELETE FROM " + "ent_fa_stats" + " WHERE " + "deviceID" + " = " + shareAssignment.getDeviceId() + " AND " + "deviceIDPerformingFA" + " = " + shareAssignment.getHostId() + " AND " + "VolumeId" + " IN ( SELECT SharePath FROM nas_shares WHERE " + "DeviceID" + " = " + shareAssignment.getDeviceId() + " AND " + "ShareName" + " = ?)";

            if (LOG.isDebugEnabled()) {
                LOG.debug("delete query = " + deleteFromSource);
            }

            // The assignment row is deleted before the statistics rows; each statement binds the
            // share name to its single placeholder.
            jdbcTemplate.update(deleteFromSource, new Object[] { shareAssignment.getShareName() });

            if (LOG.isDebugEnabled()) {
                LOG.debug("delete query = " + deleteFromStatus);
            }

            jdbcTemplate.update(deleteFromStatus, new Object[] { shareAssignment.getShareName() });
        }//end --- while
    }

}
