package com.melnoto.profiler.managers;

import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.localpaths.LocalPathAssignment;
import com.melnoto.localpaths.LocalPathsMetaData;
import com.melnoto.profiler.domain.Device;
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
import org.springframework.jdbc.core.RowMapper;

/**
 * The local shares (paths) of hosts (ent_fa_local_paths_assignment) and which of them the host's
 * agent analyses (selected) to what depth (level). A share is posted as "name" or "name|level".
 */
public class LocalSharesAssignmentManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** Update type of the shares left out of the analysis; any other type selects them. */
	private static final int AVAILABLE_SHARES = 0;

	/**
	 * The devices whose OS has the OS role, by host name.
	 */
	@SuppressWarnings("unchecked")
	public List<Device> getDevicesForOsList(String osRole) {
		List osList = OsRoleMetaData.getOsListForRole(osRole);
		if (osList.isEmpty())
			return new ArrayList<Device>();
		StringBuilder in = new StringBuilder("?");
		for (int i = 1; i < osList.size(); i++)
			in.append(",?");
		return SpringApplicationContext.createJdbcTemplate().query("SELECT DeviceId, DeviceHostName, DeviceIPAddress, HostOS, HostOSName FROM devices"
				+ " WHERE Retire <> 1 AND HostOS IN (" + in + ") ORDER BY DeviceHostName", osList.toArray(), new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						Device d = new Device(rs.getInt(1));
						d.setDeviceHostName(rs.getString(2));
						d.setDeviceIpAddress(rs.getString(3));
						d.setHostOs(rs.getString(4));
						d.setHostOsName(rs.getString(5));
						return d;
					}
				});
	}

	/**
	 * The device's local shares (LocalPathAssignment) that are selected for analysis, or those
	 * that are not.
	 */
	@SuppressWarnings("unchecked")
	public List<LocalPathAssignment> getLocalShares(int deviceId, boolean selected) {
		return SpringApplicationContext.createJdbcTemplate().query("SELECT deviceID, name, basePath, level, selected FROM ent_fa_local_paths_assignment"
				+ " WHERE deviceID = ? AND selected = ? ORDER BY name", new Object[] { deviceId, selected }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new LocalPathAssignment(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getBoolean(5));
					}
				});
	}

	/**
	 * Leaves the posted shares of the device out of the analysis (type 0) or selects them (any
	 * other type), with the posted level where one is given.
	 */
	public void updateShareAssignments(int type, int deviceId, List shares) {
		if (shares == null || shares.isEmpty())
			return;
		Map<String, LocalPathAssignment> known = new HashMap<String, LocalPathAssignment>();
		for (LocalPathAssignment a : getLocalShares(deviceId, false))
			known.put(a.getName(), a);
		for (LocalPathAssignment a : getLocalShares(deviceId, true))
			known.put(a.getName(), a);
		List<LocalPathAssignment> changed = new ArrayList<LocalPathAssignment>();
		for (Iterator it = shares.iterator(); it.hasNext();) {
			String value = String.valueOf(it.next());
			int bar = value.lastIndexOf('|');
			LocalPathAssignment a = known.get(bar < 0 ? value : value.substring(0, bar));
			if (a == null) {
				LOG.warn("Device " + deviceId + " has no local share " + value);
				continue;
			}
			if (bar >= 0)
				a.setLevel(Integer.parseInt(value.substring(bar + 1).trim()));
			a.setSelected(type != AVAILABLE_SHARES);
			changed.add(a);
		}
		LocalPathsMetaData.updateLocalPathAssignments(changed);
	}
}
