/*
 * Loads the latest status of each active device whose OS name starts with Quantum into
 * QuantumStatusTemplate rows, sorted as the caller asks. It can also trim such a list to a given
 * set of devices. The STATUS constants are the codes that QuantumStatusTemplate turns into text.
 */
package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the status of the monitored Quantum devices.
 */
public class QuantumMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	public static final int STATUS_GOOD = 1;
	public static final int STATUS_WARNING = 2;
	public static final int STATUS_FAILED = 3;

	/**
	 * The latest status row of every active Quantum device; status 0 means all statuses.
	 */
	public static List getAllQuantumDevices(int status, String orderFld, String orderDir) {
		// The sort column comes from three fixed choices, with host name for any other value. The
		// direction is DESC or ASC, so only these strings reach the ORDER BY.
		String order = "Model".equals(orderFld) ? "q.model" : "SerialNumber".equals(orderFld) ? "q.serialNumber" : "d.DeviceHostName";
		String dir = "DESC".equalsIgnoreCase(orderDir) ? "DESC" : "ASC";
		// Keeps only the rows at each device's latest Time, so two rows with that same time both
		// appear. The status is bound twice, and 0 turns off the status filter.
		String query = "SELECT d.DeviceId, d.DeviceHostName, d.DeviceIPAddress, d.HostOs, q.model, q.serialNumber,"
				+ " q.softwareRevision, q.status FROM devices d INNER JOIN quantum_status q ON q.DeviceId = d.DeviceId"
				+ " WHERE d.Retire <> 1 AND d.HostOs LIKE 'Quantum%'"
				+ " AND q.Time = (SELECT MAX(t.Time) FROM quantum_status t WHERE t.DeviceId = d.DeviceId)"
				+ " AND (? = 0 OR q.status = ?) ORDER BY " + order + " " + dir;
		if (LOG.isDebugEnabled()) {
			LOG.debug("query = " + query);
		}
		return SpringApplicationContext.createJdbcTemplate().query(query, new Object[] { status, status }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new QuantumStatusTemplate(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5), rs.getString(6), rs.getString(7), rs.getInt(8));
			}
		});
	}

	/**
	 * Removes from devices (QuantumStatusTemplates) those whose device is not in validDevices (Devices).
	 */
	public static void removeInvalidDevices(List devices, List validDevices) {
		// Builds a set of allowed ids first, so each status row is checked by a set lookup. Rows
		// are removed through the iterator, so the list must support remove.
		Set validIds = new HashSet();
		for (Iterator it = validDevices.iterator(); it.hasNext();) {
			validIds.add(new Integer(((Device) it.next()).getDeviceId()));
		}
		for (Iterator it = devices.iterator(); it.hasNext();) {
			if (!validIds.contains(new Integer(((QuantumStatusTemplate) it.next()).getDeviceId()))) {
				it.remove();
			}
		}
	}
}
