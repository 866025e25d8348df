package com.melnoto.domain;

import com.melnoto.config.ConfigManager;
import com.melnoto.spring.SpringApplicationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Agent configuration data: the configuration manager that builds what is pushed to an agent, and
 * the shares the NAS devices export (table nas_shares), of which the user preselects those the
 * agents analyse.
 */
public class AgentConfigMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static String deviceIds(List devices) {
		StringBuilder sb = new StringBuilder("-1");
		for (Iterator it = devices.iterator(); it.hasNext();) {
			Device d = (Device) it.next();
			if (d != null)
				sb.append(',').append(d.getDeviceId());
		}
		return sb.toString();
	}

	/**
	 * The configuration manager that builds the push lists for the device's agent.
	 */
	public static ConfigManager getConfigManagerForDevice(Device device) {
		return new ConfigManager();
	}

	/**
	 * Clears the preselection of the devices' shares of the share type ("All" for every type).
	 */
	public static void clearNasSharesForDevices(List devices, String shareType) {
		String sql = "UPDATE nas_shares SET preselected = 0 WHERE DeviceID IN (" + deviceIds(devices) + ")";
		if ("All".equals(shareType))
			SpringApplicationContext.createJdbcTemplate().update(sql);
		else
			SpringApplicationContext.createJdbcTemplate().update(sql + " AND ShareType = ?", shareType);
	}

	/**
	 * Marks the device's share as preselected.
	 */
	public static void setNasShareAsPreselected(int deviceId, String shareName, String sharePath, String shareType) {
		int n = SpringApplicationContext.createJdbcTemplate().update(
				"UPDATE nas_shares SET preselected = 1 WHERE DeviceID = ? AND ShareName = ? AND SharePath = ? AND ShareType = ?",
				deviceId, shareName, sharePath, shareType);
		if (LOG.isDebugEnabled())
			LOG.debug("Preselected " + n + " share(s) " + shareName + " of device " + deviceId);
	}

	/**
	 * The NAS devices (those without a parent device) that export shares themselves or through
	 * their child devices, ordered by host name.
	 */
	public static List<Device> getNasDevicesWithShares() {
		List<Integer> ids = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT d.DeviceId FROM devices d WHERE d.Retire <> 1 AND (d.parentDeviceId IS NULL OR d.parentDeviceId <= 0)"
						+ " AND EXISTS (SELECT 1 FROM nas_shares s INNER JOIN devices c ON c.DeviceId = s.DeviceID"
						+ " WHERE c.DeviceId = d.DeviceId OR c.parentDeviceId = d.DeviceId) ORDER BY d.DeviceHostName", Integer.class);
		List<Device> devices = new ArrayList<Device>();
		for (Integer id : ids)
			devices.add(DeviceMetaData.getDevice(id));
		return devices;
	}

	/**
	 * The shares of the devices of the share type ("All" for every type) whose name matches the
	 * regular expression (an empty one matches all), as rows with deviceId, hostName, shareName,
	 * sharePath, shareType and preselected.
	 */
	public static List getNasSharesForDevices(List devices, String regExp, boolean caseSensitive, String shareType) {
		StringBuilder sql = new StringBuilder("SELECT s.DeviceID deviceId, d.DeviceHostName hostName, s.ShareName shareName, s.SharePath sharePath,"
				+ " s.ShareType shareType, s.preselected FROM nas_shares s INNER JOIN devices d ON d.DeviceId = s.DeviceID WHERE s.DeviceID IN (")
				.append(deviceIds(devices)).append(')');
		List<Object> args = new ArrayList<Object>();
		if (!"All".equals(shareType)) {
			sql.append(" AND s.ShareType = ?");
			args.add(shareType);
		}
		if (regExp != null && regExp.length() > 0) {
			sql.append(caseSensitive ? " AND BINARY s.ShareName REGEXP ?" : " AND LOWER(s.ShareName) REGEXP LOWER(?)");
			args.add(regExp);
		}
		sql.append(" ORDER BY d.DeviceHostName, s.ShareName");
		return SpringApplicationContext.createJdbcTemplate().queryForList(sql.toString(), args.toArray());
	}
}
