package com.melnoto.domain;

import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;

import java.net.URI;
import java.net.URISyntaxException;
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
 * Reads and updates the monitored devices (table devices) and their group and user assignments
 * (devicetogroups, usertogroups). A root administrator (users.isAdmin = 1) sees every device, other
 * users the devices of their groups. Retired devices are left out of every list.
 */
public class DeviceMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final String SELECT = "SELECT DISTINCT d.* FROM devices d ";

	private static final RowMapper DEVICE_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			Device device = new Device(rs.getInt("DeviceId"), rs.getString("DeviceIPAddress"), rs.getString("DeviceHostName"),
					rs.getInt("RMAgentport"), rs.getInt("SNMPPort"), rs.getString("ReadCommunityString"), rs.getInt("Active"),
					rs.getInt("PollFlag"), rs.getString("HostOS"), rs.getString("Parameters"), rs.getInt("Retire"),
					rs.getString("HostOSName"), rs.getString("DeviceDescription"));
			device.setAgentVersion(rs.getString("agentVersion"));
			device.setParentDeviceId(rs.getInt("parentDeviceId"));
			device.setLastCollectTime(rs.getLong("LastCollectTime"));
			return device;
		}
	};

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	@SuppressWarnings("unchecked")
	private static List<Device> query(String sql, Object... args) {
		return jdbc().query(sql, args, DEVICE_MAPPER);
	}

	private static String inList(List values) {
		StringBuilder sb = new StringBuilder();
		for (Object v : values)
			sb.append(sb.length() == 0 ? "" : ",").append('\'').append(String.valueOf(v).replace("\\", "\\\\").replace("'", "\\'")).append('\'');
		return sb.length() == 0 ? "''" : sb.toString();
	}

	private static boolean isRootAdmin(int userId) {
		return jdbc().queryForInt("SELECT COUNT(*) FROM users WHERE userId = ? AND isAdmin = 1", userId) > 0;
	}

	/**
	 * SQL condition limiting alias d to the devices the user may see.
	 */
	private static String userCondition(int userId) {
		return isRootAdmin(userId) ? " 1 = 1 "
				: " d.DeviceId IN (SELECT dg.DeviceId FROM devicetogroups dg INNER JOIN usertogroups ug ON ug.groupId = dg.GroupId WHERE ug.userId = "
						+ userId + ") ";
	}

	public static String commaSeparatedDeviceList(List devices) {
		StringBuilder sb = new StringBuilder();
		for (Object d : devices)
			sb.append(sb.length() == 0 ? "" : ",").append(((Device) d).getDeviceId());
		return sb.length() == 0 ? "-1" : sb.toString();
	}

	/**
	 * Returns null when there is no such device.
	 */
	public static Device getDevice(int deviceId) {
		List<Device> devices = query(SELECT + "WHERE d.DeviceId = ?", deviceId);
		return devices.isEmpty() ? null : devices.get(0);
	}

	/**
	 * With includeRetired false, a retired device is not found (null).
	 */
	public static Device getDevice(int deviceId, boolean includeRetired) {
		List<Device> devices = query(SELECT + "WHERE d.DeviceId = ?" + (includeRetired ? "" : " AND d.Retire <> 1"), deviceId);
		return devices.isEmpty() ? null : devices.get(0);
	}

	/**
	 * The http URI of the device's agent for the given path and query.
	 */
	public static URI getDeviceURI(Device device, String pathQuery) throws URISyntaxException {
		return new URI("http://" + device.getDeviceIPAdress() + ":" + device.getRMAgentPort() + pathQuery);
	}

	public static URI getDeviceURI(Device device) throws URISyntaxException {
		return getDeviceURI(device, "/");
	}

	public static List<Device> getChildDevices(int parentDeviceId) {
		return query(SELECT + "WHERE d.parentDeviceId = ? AND d.Retire <> 1 ORDER BY d.DeviceHostName", parentDeviceId);
	}

	/**
	 * The child devices of every given device.
	 */
	public static List<Device> getChildDevicesForDevices(List devices) {
		return query(SELECT + "WHERE d.parentDeviceId IN (" + commaSeparatedDeviceList(devices) + ") AND d.Retire <> 1 ORDER BY d.DeviceHostName");
	}

	/**
	 * A sub agent's parent device; the device itself when it has no parent.
	 */
	public static Device getParentDeviceForSubAgent(int deviceId) {
		Device device = getDevice(deviceId);
		if (device != null && device.getParentDeviceId() > 0)
			return getDevice(device.getParentDeviceId());
		return device;
	}

	/**
	 * The device the collector itself runs on (the device with the loopback address), -1 if none.
	 */
	public static int getCollectorDeviceId() {
		List<Integer> ids = jdbc().queryForList("SELECT DeviceId FROM devices WHERE DeviceIPAddress IN ('127.0.0.1', 'localhost') AND Retire <> 1 ORDER BY DeviceId", Integer.class);
		return ids.isEmpty() ? -1 : ids.get(0);
	}

	public static List<Device> getDevices(int groupId) {
		return getDevicesForGroup(groupId);
	}

	/**
	 * The devices of the given groups (Group objects), one entry per device and group, each with
	 * the id of that group in place of its agent port (getRMAgentPort()); with activeOnly, only
	 * active ones.
	 */
	public static List<Device> getDevices(List groups, boolean activeOnly) {
		StringBuilder ids = new StringBuilder("-1");
		for (Object g : groups)
			ids.append(',').append(((Group) g).getGroupId());
		return jdbc().query("SELECT d.*, dg.GroupId AS memberOfGroupId FROM devices d INNER JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId WHERE dg.GroupId IN ("
				+ ids + ") AND d.Retire <> 1" + (activeOnly ? " AND d.Active = 1" : "") + " ORDER BY d.DeviceHostName", new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				Device device = (Device) DEVICE_MAPPER.mapRow(rs, rowNum);
				device.setRMAgentPort(rs.getInt("memberOfGroupId"));
				return device;
			}
		});
	}

	public static List getDevicesForGroup(int groupId) {
		return query(SELECT + "INNER JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId WHERE dg.GroupId = ? AND d.Retire <> 1 ORDER BY d.DeviceHostName", groupId);
	}

	/**
	 * The group's devices whose OS is in the given OS role.
	 */
	public static List getDevicesForGroup(int groupId, String osRole) {
		return query(SELECT + "INNER JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId WHERE dg.GroupId = ? AND d.Retire <> 1 AND d.HostOS IN ("
				+ inList(OsRoleMetaData.getOsListForRole(osRole)) + ") ORDER BY d.DeviceHostName", groupId);
	}

	/**
	 * The devices in any of the given groups (Group objects) whose OS is in the OS role.
	 */
	public static List<Device> getDevicesForGroup(List groups, String osRole) {
		StringBuilder ids = new StringBuilder("-1");
		for (Object g : groups)
			ids.append(',').append(((Group) g).getGroupId());
		return query(SELECT + "INNER JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId WHERE dg.GroupId IN (" + ids + ") AND d.Retire <> 1 AND d.HostOS IN ("
				+ inList(OsRoleMetaData.getOsListForRole(osRole)) + ") ORDER BY d.DeviceHostName");
	}

	/**
	 * The devices of the named group whose OS is one of the comma-separated OS list.
	 */
	public static List<Device> getValidDevicesForGroup(String groupName, String osList) {
		List<String> os = new ArrayList<String>();
		for (String s : osList.split(","))
			os.add(s.trim());
		return query(SELECT + "INNER JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId INNER JOIN groups g ON g.groupId = dg.GroupId"
				+ " WHERE g.groupName = ? AND d.Retire <> 1 AND d.HostOS IN (" + inList(os) + ") ORDER BY d.DeviceHostName", groupName);
	}

	/** The active devices of the named group whose OS is in the list. */
	public static List<Device> getValidDevicesForGroup(String groupName, List osList) {
		return query(SELECT + "INNER JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId INNER JOIN groups g ON g.groupId = dg.GroupId"
				+ " WHERE g.groupName = ? AND d.Retire <> 1 AND d.Active = 1 AND d.HostOS IN (" + inList(osList) + ") ORDER BY d.DeviceHostName", groupName);
	}

	/**
	 * The devices of the sub group: those assigned to the group or to a group below it.
	 */
	public static List<Device> getDevicesforSubGroup(int groupId) {
		return query(SELECT + "INNER JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId WHERE (dg.GroupId = ? OR dg.GroupId IN "
				+ "(SELECT groupId FROM groups WHERE parentGroupId = ?)) AND d.Retire <> 1 ORDER BY d.DeviceHostName", groupId, groupId);
	}

	public static List<Device> getDevicesForOsList(List osList) {
		return query(SELECT + "WHERE d.HostOS IN (" + inList(osList) + ") AND d.Retire <> 1 ORDER BY d.DeviceHostName");
	}

	public static List getDevicesForUser(int userId) {
		return getDevicesForUser(userId, false);
	}

	/**
	 * With activeOnly, only devices that are active.
	 */
	public static List<Device> getDevicesForUser(int userId, boolean activeOnly) {
		return query(SELECT + "WHERE" + userCondition(userId) + "AND d.Retire <> 1" + (activeOnly ? " AND d.Active = 1" : "") + " ORDER BY d.DeviceHostName");
	}

	/**
	 * The user's devices whose OS is in one of the OS roles, less those whose OS is in one of the
	 * excluded roles (either list may be null).
	 */
	public static List getDevicesForUser(int userId, boolean activeOnly, List roles, List excludedRoles) {
		StringBuilder sql = new StringBuilder(SELECT + "WHERE" + userCondition(userId) + "AND d.Retire <> 1" + (activeOnly ? " AND d.Active = 1" : ""));
		if (roles != null) {
			List os = new ArrayList();
			for (Object r : roles)
				os.addAll(OsRoleMetaData.getOsListForRole((String) r));
			sql.append(" AND d.HostOS IN (").append(inList(os)).append(')');
		}
		if (excludedRoles != null) {
			List os = new ArrayList();
			for (Object r : excludedRoles)
				os.addAll(OsRoleMetaData.getOsListForRole((String) r));
			sql.append(" AND d.HostOS NOT IN (").append(inList(os)).append(')');
		}
		return query(sql.append(" ORDER BY d.DeviceHostName").toString());
	}

	public static List<Device> getDevicesForUserAndOs(int userId, String os) {
		return query(SELECT + "WHERE" + userCondition(userId) + "AND d.Retire <> 1 AND d.HostOS = ? ORDER BY d.DeviceHostName", os);
	}

	public static boolean isUserAuthorizedForDevice(int userId, int deviceId) {
		return jdbc().queryForInt("SELECT COUNT(*) FROM devices d WHERE d.DeviceId = ? AND" + userCondition(userId), deviceId) > 0;
	}

	/**
	 * The groups the user belongs to; a root administrator gets every group.
	 */
	@SuppressWarnings("unchecked")
	public static List<Group> getGroupsForUser(int userId) {
		String sql = isRootAdmin(userId) ? "SELECT groupId, groupName FROM groups ORDER BY groupName"
				: "SELECT g.groupId, g.groupName FROM groups g INNER JOIN usertogroups ug ON ug.groupId = g.groupId WHERE ug.userId = " + userId + " ORDER BY g.groupName";
		return jdbc().query(sql, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new Group(rs.getInt(1), rs.getString(2));
			}
		});
	}

	/**
	 * The distinct OS names of the user's devices; with activeOnly, of active devices only.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getOsListForUser(int userId, boolean activeOnly) {
		return jdbc().queryForList("SELECT DISTINCT d.HostOS FROM devices d WHERE" + userCondition(userId) + "AND d.Retire <> 1"
				+ (activeOnly ? " AND d.Active = 1" : "") + " ORDER BY d.HostOS", String.class);
	}

	/**
	 * The DNS server devices the user may see.
	 */
	public static List<Device> getAllDNSDevices(int userId) {
		return query(SELECT + "WHERE" + userCondition(userId) + "AND d.Retire <> 1 AND d.HostOS IN ("
				+ inList(OsRoleMetaData.getOsListForRole("osRoleGeneralDNS")) + ") ORDER BY d.DeviceHostName");
	}

	public static List<Device> getAllActiveNetAppDevices() {
		return query(SELECT + "WHERE d.Active = 1 AND d.Retire <> 1 AND d.HostOS IN ("
				+ inList(OsRoleMetaData.getOsListForRole("osRoleGeneralNetApp")) + ") ORDER BY d.DeviceHostName");
	}

	/**
	 * Every agent type, by name: the device list offers them for a new device (selLicensedAgent).
	 */
	@SuppressWarnings("unchecked")
	public static List<AgentType> getAllAgents() {
		return jdbc().query("SELECT AgentTypeId, AgentName FROM agent_types ORDER BY AgentName", new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new AgentType(rs.getInt(1), rs.getString(2));
			}
		});
	}

	/**
	 * The devices whose agent listens on an agent port, i.e. that the collector pushes settings to.
	 */
	public static List<Device> getRMAgents() {
		return query(SELECT + "WHERE d.RMAgentport > 0 AND d.Retire <> 1 AND (d.parentDeviceId IS NULL OR d.parentDeviceId <= 0) ORDER BY d.DeviceHostName");
	}

	/**
	 * @return the host names of the devices indexed by device id (null where there is none)
	 */
	public static String[] getDeviceHostNames() {
		List<Map<String, Object>> rows = jdbc().queryForList("SELECT DeviceId, DeviceHostName FROM devices WHERE Retire <> 1");
		int max = 0;
		for (Map<String, Object> row : rows) {
			max = Math.max(max, ((Number) row.get("DeviceId")).intValue());
		}
		String[] names = new String[max + 1];
		for (Map<String, Object> row : rows) {
			names[((Number) row.get("DeviceId")).intValue()] = (String) row.get("DeviceHostName");
		}
		return names;
	}

	/**
	 * Ids, as numeric strings, of the devices with an agent type of the OS category (agent_types.OsCategory).
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getDeviceIdListForOsCategory(int osCategory) {
		return jdbc().queryForList("SELECT DISTINCT d.DeviceId FROM devices d INNER JOIN device_to_agent_types b ON b.DeviceId = d.DeviceId INNER JOIN agent_types a ON a.AgentTypeId = b.AgentTypeId WHERE a.OsCategory = ? AND d.Retire <> 1",
				new Object[] { osCategory }, String.class);
	}

	/**
	 * Device id to host name of the devices whose host name or IP address is the given identity.
	 */
	public static Map<Integer, String> getDeviceIdsForHostIdentity(String hostIdentity) {
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (Map<String, Object> row : jdbc().queryForList("SELECT DeviceId, DeviceHostName FROM devices WHERE (DeviceHostName = ? OR DeviceIPAddress = ?) AND Retire <> 1",
				hostIdentity, hostIdentity))
			map.put(((Number) row.get("DeviceId")).intValue(), (String) row.get("DeviceHostName"));
		return map;
	}

	/**
	 * Disks counted against the storage licence: the disks of the storage array devices' newest sample.
	 */
	public static int getStrgArrayDevicesDiskCount() {
		return jdbc().queryForInt("SELECT COUNT(*) FROM storage_array_disks s INNER JOIN devices d ON d.DeviceId = s.deviceId WHERE d.Retire <> 1");
	}

	public static boolean isHPP400ClusterConfigured() {
		return jdbc().queryForInt("SELECT COUNT(*) FROM devices WHERE HostOS IN (" + inList(OsRoleMetaData.getOsListForRole("osRoleGeneralHpP4000")) + ") AND Retire <> 1") > 0;
	}

	/**
	 * A device is real time when its poll flag is set.
	 */
	public static boolean deviceIsRealTime(int deviceId) {
		return jdbc().queryForInt("SELECT COUNT(*) FROM devices WHERE DeviceId = ? AND PollFlag = 1", deviceId) > 0;
	}

	/**
	 * The device's agent type id, -1 if it has none.
	 */
	public static int getAgentTypeId(int deviceId) {
		List<Integer> ids = jdbc().queryForList("SELECT AgentTypeId FROM device_to_agent_types WHERE DeviceId = ?",
				new Object[] { deviceId }, Integer.class);
		return ids.isEmpty() ? -1 : ids.get(0);
	}

	/**
	 * Retires the device: it stays in the tables for history but leaves every list.
	 */
	public static void deleteDevice(int deviceId) {
		LOG.info("Retiring device " + deviceId);
		jdbc().update("UPDATE devices SET Retire = 1, Active = 0 WHERE DeviceId = ?", deviceId);
	}

	/**
	 * Toggles the device between active and inactive.
	 */
	public static void updateActive(int deviceId) {
		jdbc().update("UPDATE devices SET Active = IF(Active = 1, 0, 1) WHERE DeviceId = ?", deviceId);
	}

	/**
	 * Parses device parameters of the form "key=value;key=value".
	 */
	public static Map<String, String> getNASParams(String parameters) {
		Map<String, String> map = new HashMap<String, String>();
		if (parameters != null)
			for (String pair : parameters.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		return map;
	}

	/**
	 * Sets the primaryIp parameter of the device, keeping its other parameters.
	 */
	public static void updateDeviceParams(int deviceId, String primaryIp) {
		Device device = getDevice(deviceId);
		Map<String, String> params = getNASParams(device == null ? null : device.getParameters());
		params.put("primaryIp", primaryIp);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			sb.append(sb.length() == 0 ? "" : ";").append(e.getKey()).append('=').append(e.getValue());
		jdbc().update("UPDATE devices SET Parameters = ? WHERE DeviceId = ?", sb.toString(), deviceId);
	}

	/**
	 * The IP addresses of the data movers of a NAS device (its child devices).
	 */
	public static List<String> getDataMoverIPList(int deviceId) {
		List<String> ips = new ArrayList<String>();
		for (Device d : getChildDevices(deviceId))
			ips.add(d.getDeviceIPAdress());
		return ips;
	}

	/**
	 * The IP address a virtual machine device reports, or its device address.
	 */
	public static String getIpAddressForVirtualMachine(int deviceId) {
		List<String> ips = jdbc().queryForList("SELECT ipAddress FROM vmware_virtual_machines WHERE deviceId = ? AND ipAddress IS NOT NULL", new Object[] { deviceId }, String.class);
		if (!ips.isEmpty())
			return ips.get(0);
		Device d = getDevice(deviceId);
		return d == null ? null : d.getDeviceIPAdress();
	}

	/**
	 * Devices the user may see: all for a root administrator (isAdmin 1), else those of the user's groups.
	 */
	public static List<Device> loadDevices(int isAdmin, int userId) {
		return query(SELECT + "WHERE" + (isAdmin == 1 ? " 1 = 1 " : userCondition(userId)) + "AND d.Retire <> 1 ORDER BY d.DeviceHostName");
	}

	/**
	 * As loadDevices, limited to devices whose OS is in the OS role.
	 */
	public static List<Device> loadDevices(int isAdmin, int userId, String osRole) {
		return query(SELECT + "WHERE" + (isAdmin == 1 ? " 1 = 1 " : userCondition(userId)) + "AND d.Retire <> 1 AND d.HostOS IN ("
				+ inList(OsRoleMetaData.getOsListForRole(osRole)) + ") ORDER BY d.DeviceHostName");
	}

	/**
	 * The device list page: the user's devices, filtered by OS unless filter is "None" or empty,
	 * sorted by the named column (host name by default).
	 */
	public static List<Device> loadDevicesForDeviceListPage(User user, String sortBy, String filter) {
		String order = "os".equalsIgnoreCase(sortBy) ? "d.HostOS" : "ip".equalsIgnoreCase(sortBy) ? "d.DeviceIPAddress" : "d.DeviceHostName";
		boolean all = filter == null || filter.equals("") || filter.equalsIgnoreCase("None");
		String sql = SELECT + "WHERE" + (user.isRootAdmin() ? " 1 = 1 " : userCondition(user.getUserId())) + "AND d.Retire <> 1"
				+ (all ? "" : " AND d.HostOS = ?") + " ORDER BY " + order;
		return all ? query(sql) : query(sql, filter);
	}

	/**
	 * The devices the user may see that have an OS, each paired with the name of a group it belongs
	 * to (null for a device in no group), for groups whose name starts with prefix; the device list
	 * filter reads their OS.
	 */
	@SuppressWarnings("unchecked")
	public static List<DeviceToGroups> loadDevicesGroups(String prefix, int isAdmin, int userId) {
		return jdbc().query("SELECT d.*, g.groupName FROM devices d LEFT JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId LEFT JOIN groups g ON g.groupId = dg.GroupId WHERE"
				+ (isAdmin == 1 ? " 1 = 1 " : userCondition(userId)) + "AND d.Retire <> 1 AND d.HostOS IS NOT NULL AND IFNULL(g.groupName, '') LIKE ? ORDER BY g.groupName, d.DeviceHostName",
				new Object[] { prefix + "%" }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new DeviceToGroups(rs.getString("groupName"), DEVICE_MAPPER.mapRow(rs, rowNum));
					}
				});
	}
}
