package com.melnoto.domain;

import com.melnoto.domain.dto.CorelationNode;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * The relations between devices (device_correlation) drawn on the application components map,
 * how each OS is drawn there (corelation_nodes), and the storage array endpoints
 * (strg_array_endpoints) with the host initiators zoned to them (strg_endpoint_initiators) and
 * the VMware datastores placed on them (vmware_datastore_endpoints).
 */
public class CorelationMetaData {

	/** WWNs compare without separators and case. */
	private static final String NORM = "REPLACE(REPLACE(UPPER(%s), ':', ''), '-', '')";

	private static final RowMapper ENDPOINT_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new ArrayEndpoint(String.valueOf(rs.getInt(1)), rs.getString(2), rs.getString(3));
		}
	};

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	private static String norm(String column) {
		return String.format(NORM, column);
	}

	/**
	 * The related devices of each device: device id (String) to a list of "relatedDeviceId|type".
	 */
	public static Map<String, List<String>> getTree() {
		final Map<String, List<String>> tree = new HashMap<String, List<String>>();
		jdbc().query("SELECT deviceId, relatedDeviceId, correlation_type FROM device_correlation ORDER BY deviceId, correlation_type, relatedDeviceId",
				new RowCallbackHandler() {
					public void processRow(ResultSet rs) throws SQLException {
						String key = String.valueOf(rs.getInt(1));
						if (!tree.containsKey(key))
							tree.put(key, new ArrayList<String>());
						tree.get(key).add(rs.getInt(2) + "|" + rs.getInt(3));
					}
				});
		return tree;
	}

	/**
	 * How the devices of each OS are drawn: OS to CorelationNode.
	 */
	public static Map<String, CorelationNode> getNodeInfo() {
		final Map<String, CorelationNode> nodes = new HashMap<String, CorelationNode>();
		jdbc().query("SELECT os, iconName, urlLink FROM corelation_nodes", new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				nodes.put(rs.getString(1), new CorelationNode(rs.getString(1), rs.getString(2), rs.getString(3)));
			}
		});
		return nodes;
	}

	/**
	 * The suffix of the device's icon for its state: "_inactive.gif" for an inactive device, "_error.gif"
	 * when its collection failed in the last 24 hours, else ".gif".
	 */
	public static String getStatus(Device device) {
		JdbcTemplate jdbcTemplate = jdbc();
		if (jdbcTemplate.queryForInt("SELECT COUNT(*) FROM devices WHERE DeviceId = ? AND Active = 1", device.getDeviceId()) == 0)
			return "_inactive.gif";
		if (jdbcTemplate.queryForInt("SELECT COUNT(*) FROM health_collection_faults WHERE DeviceId = ? AND Time >= ?", device.getDeviceId(),
				System.currentTimeMillis() - 86400000L) > 0)
			return "_error.gif";
		return ".gif";
	}

	/**
	 * Tool tips naming the ESX host on the devices related to it (device id to text), when the
	 * host is in the OS role.
	 */
	public static Map<String, String> populateESXLink(int deviceId, Map tree, String osRole) {
		Map<String, String> toolTips = new HashMap<String, String>();
		Device esx = DeviceMetaData.getDevice(deviceId);
		List edges = (List) tree.get(String.valueOf(deviceId));
		if (esx == null || edges == null || !esx.isRole(osRole))
			return toolTips;
		for (Iterator it = edges.iterator(); it.hasNext();) {
			String edge = (String) it.next();
			toolTips.put(edge.substring(0, edge.indexOf('|')), "ESX host: " + esx.getHostName());
		}
		return toolTips;
	}

	/**
	 * The array's name of the endpoint given by name or WWN; the id itself when the array has no
	 * such endpoint.
	 */
	public static String translateEndPointId(Device device, String id) {
		List<String> names = jdbc().queryForList("SELECT endpointName FROM strg_array_endpoints WHERE DeviceId = ? AND (endpointName = ? OR "
				+ norm("endpointWWN") + " = " + norm("?") + ")", new Object[] { device.getDeviceId(), id, id }, String.class);
		return names.isEmpty() ? id : names.get(0);
	}

	/**
	 * The endpoints (by name or WWN) of the target array (by host name or IP address) that the
	 * initiator is zoned to.
	 */
	@SuppressWarnings("unchecked")
	public static List<ArrayEndpoint> findArrayEndpointByInitiatorAndId(String initiator, String targetDevice, String id) {
		return jdbc().query("SELECT e.DeviceId, d.DeviceHostName, e.endpointName FROM strg_array_endpoints e"
				+ " INNER JOIN devices d ON d.DeviceId = e.DeviceId INNER JOIN strg_endpoint_initiators i ON i.DeviceId = e.DeviceId AND i.endpointName = e.endpointName"
				+ " WHERE d.Retire <> 1 AND " + norm("i.initiatorWWN") + " = " + norm("?") + " AND (d.DeviceHostName = ? OR d.DeviceIPAddress = ?)"
				+ " AND (e.endpointName = ? OR " + norm("e.endpointWWN") + " = " + norm("?") + ") ORDER BY e.endpointName",
				new Object[] { initiator, targetDevice, targetDevice, id, id }, ENDPOINT_MAPPER);
	}

	/**
	 * The array endpoints the datastore of the host in the data center of the virtual center lies on.
	 */
	@SuppressWarnings("unchecked")
	public static List<ArrayEndpoint> findArrayEndpointsByVirtualPath(String virtualCenter, String dataCenter, String host, String datastore) {
		return jdbc().query("SELECT v.DeviceId, d.DeviceHostName, v.endpointName FROM vmware_datastore_endpoints v INNER JOIN devices d ON d.DeviceId = v.DeviceId"
				+ " WHERE d.Retire <> 1 AND v.virtualCenter = ? AND v.dataCenter = ? AND v.host = ? AND v.datastore = ? ORDER BY v.endpointName",
				new Object[] { virtualCenter, dataCenter, host, datastore }, ENDPOINT_MAPPER);
	}
}
