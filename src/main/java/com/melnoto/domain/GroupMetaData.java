package com.melnoto.domain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

import com.melnoto.profiler.domain.Device;
import com.melnoto.spring.SpringApplicationContext;

/**
 * Device groups: groups (groupId, groupName, groupType, SuperGroupId), the users of a group
 * (usertogroups), its devices (devicetogroups), the clients of backup client groups
 * (device_to_backupgroups) and the file systems allocated to SAN storage (san_storage_allocation).
 * A root administrator (users.isAdmin = 1) sees every group.
 */
public class GroupMetaData {

	public static final RowMapper GROUP_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new Group(rs.getInt(1), rs.getString(2));
		}
	};

	private static final String SELECT = "SELECT DISTINCT g.groupId, g.groupName FROM groups g ";

	/** Restricts to the groups of the user unless the user is a root admin; takes the user id twice. */
	private static final String USER_FILTER = " (EXISTS (SELECT 1 FROM users u WHERE u.userId = ? AND u.isAdmin = 1) "
			+ "OR g.groupId IN (SELECT ug.groupId FROM usertogroups ug WHERE ug.userId = ?)) ";

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	private static Group first(List groups) {
		return groups.isEmpty() ? null : (Group) groups.get(0);
	}

	private static String deviceIds(List devices) {
		StringBuffer ids = new StringBuffer("-1");
		for (Iterator it = devices.iterator(); it.hasNext();) {
			Object d = it.next();
			ids.append(",").append(d instanceof Device ? ((Device) d).getDeviceId()
					: d instanceof com.melnoto.domain.Device ? ((com.melnoto.domain.Device) d).getDeviceId() : Integer.parseInt(String.valueOf(d)));
		}
		return ids.toString();
	}

	public static Group loadGroup(int groupId) {
		return first(jdbc().query(SELECT + "WHERE g.groupId = ?", new Object[] { groupId }, GROUP_MAPPER));
	}

	/** Start hour, end hour and time zone id of the group's backup window; nulls when the group has none. */
	public static String[] getBackupWindow(int groupId) {
		List rows = jdbc().query("SELECT backupWindowStartTime, backupWindowEndTime, backupWindowTimeZoneId FROM groups WHERE groupId = ?",
				new Object[] { groupId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new String[] { rs.getString(1), rs.getString(2), rs.getString(3) };
					}
				});
		return rows.isEmpty() ? new String[3] : (String[]) rows.get(0);
	}

	public static Group getGroupById(int groupId) {
		return loadGroup(groupId);
	}

	public static Group getGroup(String groupName) {
		return first(jdbc().query(SELECT + "WHERE g.groupName = ?", new Object[] { groupName }, GROUP_MAPPER));
	}

	public static List loadGroups() {
		return jdbc().query(SELECT + "ORDER BY g.groupName", GROUP_MAPPER);
	}

	private static List groupsOfTypeForUser(String groupType, int userId) {
		return jdbc().query(SELECT + "WHERE g.groupType = ? AND" + USER_FILTER + "ORDER BY g.groupName",
				new Object[] { groupType, userId, userId }, GROUP_MAPPER);
	}

	/** The user's top level groups (backup client sub groups left out). */
	public static List getGroupsForUser(int userId) {
		return jdbc().query(SELECT + "WHERE (g.SuperGroupId IS NULL OR g.SuperGroupId <= 0) AND" + USER_FILTER
				+ "ORDER BY g.groupName", new Object[] { userId, userId }, GROUP_MAPPER);
	}

	public static List getGroupsForUserForBackupDashBoard(int userId) {
		return groupsOfTypeForUser("osRoleGroupTypeBackupServers", userId);
	}

	/** The user's SAN switch port groups: groups of that type and the groups holding allocated ports. */
	public static List getPortGroupsForUser(int userId) {
		return jdbc().query(SELECT + "WHERE (g.groupType = 'osRoleGroupTypeFcPortGroups' OR g.groupId IN (SELECT a.groupId FROM fc_port_allocation a)) AND"
				+ USER_FILTER + "ORDER BY g.groupName", new Object[] { userId, userId }, GROUP_MAPPER);
	}

	public static boolean isUserInPortGroups(int userId) {
		return !getPortGroupsForUser(userId).isEmpty();
	}

	public static List getUserDefinedLunGroups(int userId) {
		return StorageLunsGroupMetaData.getStorageLunsGroupsForUser(userId);
	}

	public static List getDomainGroups() {
		return jdbc().query(SELECT + "WHERE g.groupType = 'osRoleGroupTypeUsers' ORDER BY g.groupName", GROUP_MAPPER);
	}

	/** Backup client groups the user may see: those of the user's groups and the user's own. */
	public static List getSubGroupsForUser(int userId) {
		return jdbc().query(SELECT + "WHERE g.groupType = 'osRoleGroupTypeBackupClients' AND (" + USER_FILTER
				+ "OR g.SuperGroupId IN (SELECT ug.groupId FROM usertogroups ug WHERE ug.userId = ?)) ORDER BY g.groupName",
				new Object[] { userId, userId, userId }, GROUP_MAPPER);
	}

	/** The user's backup client groups holding any of the devices. */
	public static List getSubGroupsForUser(List devices, int userId) {
		return jdbc().query(SELECT + "INNER JOIN device_to_backupgroups b ON b.GroupId = g.groupId WHERE b.DeviceId IN ("
				+ deviceIds(devices) + ") AND g.groupType = 'osRoleGroupTypeBackupClients' AND (" + USER_FILTER
				+ "OR g.SuperGroupId IN (SELECT ug.groupId FROM usertogroups ug WHERE ug.userId = ?)) ORDER BY g.groupName",
				new Object[] { userId, userId, userId }, GROUP_MAPPER);
	}

	public static List getSubGroupsForGroup(int groupId) {
		return jdbc().query(SELECT + "WHERE g.SuperGroupId = ? ORDER BY g.groupName", new Object[] { groupId }, GROUP_MAPPER);
	}

	/** The backup client group the client belongs to, null when none. */
	public static Group getClientGroupForClient(int deviceId) {
		return first(jdbc().query(SELECT + "INNER JOIN device_to_backupgroups b ON b.GroupId = g.groupId WHERE b.DeviceId = ?",
				new Object[] { deviceId }, GROUP_MAPPER));
	}

	/** The user's groups holding any of the devices whose OS is in the list. */
	public static List getGroupsForDevices(List devices, int userId, List osList) {
		StringBuffer os = new StringBuffer("''");
		List args = new ArrayList();
		for (Iterator it = osList.iterator(); it.hasNext();) {
			os.append(",?");
			args.add(String.valueOf(it.next()));
		}
		args.add(userId);
		args.add(userId);
		return jdbc().query(SELECT + "INNER JOIN devicetogroups dg ON dg.GroupId = g.groupId INNER JOIN devices d ON d.DeviceId = dg.DeviceId "
				+ "WHERE d.DeviceId IN (" + deviceIds(devices) + ") AND d.HostOS IN (" + os + ") AND" + USER_FILTER
				+ "ORDER BY g.groupName", args.toArray(), GROUP_MAPPER);
	}

	public static List getGroupsForDevices(List devices, int userId, String os) {
		List osList = new ArrayList();
		osList.add(os);
		return getGroupsForDevices(devices, userId, osList);
	}

	public static void saveFileSystemAllocation(int fsDeviceId, String fileSystem, int sanDeviceId, String lunName) {
		jdbc().update("INSERT INTO san_storage_allocation (DeviceId, FileSystemId, SanDeviceId, LunName) VALUES (?, ?, ?, ?)",
				fsDeviceId, fileSystem, sanDeviceId, lunName);
	}

	public static void deleteFileSystemAllocation(int sanDeviceId) {
		jdbc().update("DELETE FROM san_storage_allocation WHERE SanDeviceId = ?", sanDeviceId);
	}

	/**
	 * File systems as "deviceId-fileSystem": [0] those not allocated to the SAN devices, [1] those
	 * allocated to them.
	 */
	public static List[] loadFileSystemsForSanDevices(List sanDevices) {
		final List[] fs = new List[] { new ArrayList(), new ArrayList() };
		jdbc().query("SELECT u.DeviceId, u.FileSystemId, EXISTS (SELECT 1 FROM san_storage_allocation a WHERE a.DeviceId = u.DeviceId "
				+ "AND a.FileSystemId = u.FileSystemId AND a.SanDeviceId IN (" + deviceIds(sanDevices) + ")) "
				+ "FROM ent_host_disk_usage_current u INNER JOIN devices d ON d.DeviceId = u.DeviceId "
				+ "WHERE u.spType = 'FS' AND d.Retire <> 1 ORDER BY d.DeviceHostName, u.FileSystemId", new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				fs[rs.getInt(3) > 0 ? 1 : 0].add(rs.getInt(1) + "-" + rs.getString(2));
			}
		});
		return fs;
	}
}
