package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Fibre channel switches as the Fibre Alliance MIB describes them: their connectivity units
 * (fc_connunit) and ports (fc_connunit_port), the Cisco MDS VSANs (fc_vsans), the hourly port
 * statistics (fc_sum_custat) and the allocation of ports to port groups (fc_port_allocation).
 * A connectivity unit is a Map with deviceId, hostName, cuId, name, product, state, status and
 * ports, a List of Maps with portIndex, portName, portType, state, status, wwn, speed, groupId
 * (0 when unallocated) and groupName (and vsanId, vsanName for Cisco switches).
 */
public class FibreChannelMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final String PORT_SELECT = "SELECT p.deviceID, d.DeviceHostName, c.connUnitId, c.connUnitName, c.connUnitProduct, c.connUnitState,"
			+ " c.connUnitStatus, p.connUnitPortIndex, p.connUnitPortName, p.connUnitPortType, p.connUnitPortState, p.connUnitPortStatus,"
			+ " p.connUnitPortWwn, p.connUnitPortSpeed, COALESCE(a.groupId, 0), g.groupName, p.vsanID, v.vsanName"
			+ " FROM fc_connunit_port p INNER JOIN fc_connunit c ON c.deviceID = p.deviceID AND c.connUnitId = p.connUnitId"
			+ " INNER JOIN devices d ON d.DeviceId = p.deviceID"
			+ " LEFT JOIN fc_port_allocation a ON a.deviceID = p.deviceID AND a.connUnitId = p.connUnitId AND a.connUnitPortIndex = p.connUnitPortIndex"
			+ " LEFT JOIN groups g ON g.groupId = a.groupId LEFT JOIN fc_vsans v ON v.deviceID = p.deviceID AND v.vsanID = p.vsanID WHERE ";

	private static final String PORT_ORDER = " ORDER BY d.DeviceHostName, c.connUnitId, p.connUnitPortIndex";

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	/**
	 * The connectivity units with their ports matching the condition; with vsans, each port
	 * carries its VSAN.
	 */
	private static List<Map<String, Object>> connUnits(String condition, Object[] args, final boolean vsans) {
		final Map<String, Map<String, Object>> cus = new LinkedHashMap<String, Map<String, Object>>();
		jdbc().query(PORT_SELECT + condition + PORT_ORDER, args, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				String key = rs.getInt(1) + "_" + rs.getString(3);
				Map<String, Object> cu = cus.get(key);
				if (cu == null) {
					cu = new HashMap<String, Object>();
					cu.put("deviceId", rs.getInt(1));
					cu.put("hostName", rs.getString(2));
					cu.put("cuId", rs.getString(3));
					cu.put("name", rs.getString(4));
					cu.put("product", rs.getString(5));
					cu.put("state", rs.getString(6));
					cu.put("status", rs.getString(7));
					cu.put("ports", new ArrayList<Map<String, Object>>());
					cus.put(key, cu);
				}
				Map<String, Object> port = new HashMap<String, Object>();
				port.put("portIndex", rs.getInt(8));
				port.put("portName", rs.getString(9));
				port.put("portType", rs.getString(10));
				port.put("state", rs.getString(11));
				port.put("status", rs.getString(12));
				port.put("wwn", rs.getString(13));
				port.put("speed", rs.getLong(14));
				port.put("groupId", rs.getInt(15));
				port.put("groupName", rs.getString(16));
				if (vsans) {
					port.put("vsanId", rs.getInt(17));
					port.put("vsanName", rs.getString(18));
				}
				((List<Map<String, Object>>) cu.get("ports")).add(port);
			}
		});
		return new ArrayList<Map<String, Object>>(cus.values());
	}

	/**
	 * The connectivity units of a Fibre Alliance switch with their ports.
	 */
	public static List<Map<String, Object>> getFibreChannelCUs(int deviceId) {
		return connUnits("p.deviceID = ?", new Object[] { deviceId }, false);
	}

	/**
	 * The connectivity units of a Cisco MDS switch with their ports and the ports' VSANs.
	 */
	public static List<Map<String, Object>> getCiscoCUs(int deviceId) {
		return connUnits("p.deviceID = ?", new Object[] { deviceId }, true);
	}

	/**
	 * The connectivity units with only the ports allocated to the groups, on the switches the
	 * user may see.
	 */
	public static List<Map<String, Object>> getFCPortsForGroup(List groups, int userId) {
		StringBuilder ids = new StringBuilder("-1");
		for (Iterator it = groups.iterator(); it.hasNext();)
			ids.append(',').append(((Group) it.next()).getGroupId());
		return connUnits("a.groupId IN (" + ids + ") AND d.Retire <> 1 AND (EXISTS (SELECT 1 FROM users u WHERE u.userId = ? AND u.isAdmin = 1)"
				+ " OR d.DeviceId IN (SELECT dg.DeviceId FROM devicetogroups dg INNER JOIN usertogroups ug ON ug.groupId = dg.GroupId WHERE ug.userId = ?))",
				new Object[] { userId, userId }, true);
	}

	/**
	 * Allocates the port to the group; a group id of 0 or less frees the port.
	 */
	public static void saveFCPortAllocation(int deviceId, String cuId, int portIndex, int groupId) {
		if (groupId <= 0)
			jdbc().update("DELETE FROM fc_port_allocation WHERE deviceID = ? AND connUnitId = ? AND connUnitPortIndex = ?", deviceId, cuId, portIndex);
		else
			jdbc().update("REPLACE INTO fc_port_allocation (deviceID, connUnitId, connUnitPortIndex, groupId) VALUES (?, ?, ?, ?)",
					deviceId, cuId, portIndex, groupId);
		if (LOG.isDebugEnabled())
			LOG.debug("Port " + deviceId + "/" + cuId + "/" + portIndex + " allocated to group " + groupId);
	}

	/**
	 * The switch's status: its connectivity units (connUnits), the newest collection time (time),
	 * product, serial number, state and status of its first unit, and its port counts (ports,
	 * portsOnline). Null when nothing was collected.
	 */
	public static Map<String, Object> getFibreChannelStatusInfo(int deviceId) {
		List<Map<String, Object>> rows = jdbc().queryForList("SELECT COUNT(*) connUnits, MAX(Time) time, MIN(connUnitProduct) product,"
				+ " MIN(connUnitSn) serialNumber, MIN(connUnitState) state, MIN(connUnitStatus) status,"
				+ " (SELECT COUNT(*) FROM fc_connunit_port p WHERE p.deviceID = ?) ports,"
				+ " (SELECT COUNT(*) FROM fc_connunit_port p WHERE p.deviceID = ? AND p.connUnitPortState = 'online') portsOnline"
				+ " FROM fc_connunit WHERE deviceID = ?", deviceId, deviceId, deviceId);
		Map<String, Object> info = rows.get(0);
		return ((Number) info.get("connUnits")).intValue() == 0 ? null : info;
	}

	/**
	 * The VSANs of a Cisco MDS switch as Maps with vsanId, vsanName, state and ports (the number
	 * of its ports).
	 */
	public static List<Map<String, Object>> getVSans(int deviceId) {
		return jdbc().queryForList("SELECT v.vsanID vsanId, v.vsanName, v.vsanState state, (SELECT COUNT(*) FROM fc_connunit_port p"
				+ " WHERE p.deviceID = v.deviceID AND p.vsanID = v.vsanID) ports FROM fc_vsans v WHERE v.deviceID = ? ORDER BY v.vsanID", deviceId);
	}

	/**
	 * The average transmit and receive rates (elements per second) of each port of the switches
	 * over the last 24 hours of hourly statistics, as Maps with deviceId, hostName, cuId,
	 * portIndex, portName, txElementsPerSec and rxElementsPerSec, busiest first.
	 */
	public static List<Map<String, Object>> getSanPortStatsList(List devices) {
		StringBuilder ids = new StringBuilder("-1");
		for (Iterator it = devices.iterator(); it.hasNext();)
			ids.append(',').append(((Device) it.next()).getDeviceId());
		return jdbc().queryForList("SELECT s.deviceID deviceId, d.DeviceHostName hostName, s.connUnitPortStatUnitId cuId, s.connUnitPortStatIndex portIndex,"
				+ " p.connUnitPortName portName, AVG(s.connUnitPortStatCountTxElementsPerSec) txElementsPerSec,"
				+ " AVG(s.connUnitPortStatCountRxElementsPerSec) rxElementsPerSec FROM fc_sum_custat s INNER JOIN devices d ON d.DeviceId = s.deviceID"
				+ " LEFT JOIN fc_connunit_port p ON p.deviceID = s.deviceID AND p.connUnitId = s.connUnitPortStatUnitId AND p.connUnitPortIndex = s.connUnitPortStatIndex"
				+ " WHERE s.deviceID IN (" + ids + ") AND s.summaryUnit = 'Hourly' AND s.time > ?"
				+ " GROUP BY s.deviceID, d.DeviceHostName, s.connUnitPortStatUnitId, s.connUnitPortStatIndex, p.connUnitPortName"
				+ " ORDER BY AVG(s.connUnitPortStatCountTxElementsPerSec) + AVG(s.connUnitPortStatCountRxElementsPerSec) DESC", System.currentTimeMillis() - 86400000L);
	}
}
