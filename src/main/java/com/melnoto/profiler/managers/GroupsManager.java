package com.melnoto.profiler.managers;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.FibreChannelMetaData;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.GroupType;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.VCMetaData;
import com.melnoto.domain.dto.StorageLunInfo;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.Groups;
import com.melnoto.profiler.domain.User;
import com.melnoto.profiler.domain.VmwareRelationships;
import com.melnoto.profiler.domain.VmwareRelationshipsId;
import com.melnoto.utils.DuplicateException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Device groups and what they hold, by group type (category): devices of an OS role
 * (devicetogroups), backup clients (device_to_backupgroups), users (usertogroups), sub groups
 * (groups.SuperGroupId), file systems (filesystems_allocation), NAS shares (shares_allocation),
 * qtrees (qtrees_allocation), LUNs (luns_allocation) and SAN switch ports (fc_port_allocation).
 * A sub group is a group of type osRoleGroupTypeBackupClients; the other groups have no type.
 * Selected items come from the pages as strings: device and user ids, "deviceId-name" for file
 * systems, shares and qtrees, "deviceId,lunId,lunType" for LUNs.
 */
public class GroupsManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final String BACKUP_CLIENTS = "osRoleGroupTypeBackupClients";

	private static final String GROUP_COLUMNS = "SELECT g.groupId, g.groupName, g.description, g.chargeBack, g.backupWindowStartTime, "
			+ "g.backupWindowEndTime, g.backupWindowTimeZoneId, g.clientBackupFrequency, g.SuperGroupId FROM groups g ";

	private static final String TOP_LEVEL = " (g.groupType IS NULL OR g.groupType <> '" + BACKUP_CLIENTS + "') ";

	private static final String SUB_GROUP = " g.groupType = '" + BACKUP_CLIENTS + "' ";

	/** Restricts alias g to the user's groups unless the user is a root admin; takes the user id twice. */
	private static final String USER_GROUPS = " (EXISTS (SELECT 1 FROM users u WHERE u.userId = ? AND u.isAdmin = 1)"
			+ " OR g.groupId IN (SELECT ug.groupId FROM usertogroups ug WHERE ug.userId = ?)) ";

	/** Backup clients: the client devices the backup servers report. */
	private static final String CLIENTS = "SELECT " + DeviceManager.DEVICE_COLUMNS + " FROM devices d WHERE d.Retire <> 1 AND d.DeviceId IN "
			+ "(SELECT ClientDevId FROM ent_bu_client_summary) ";

	/** The hosts of an ESX group, which the VMware consoles, the tree menu and ThinProvisioningTag read. */
	private static final String CLEAR_ESX_GROUP_HOSTS = "DELETE FROM vmware_relationships WHERE fromId = ? AND type = ?";

	private static final RowMapper GROUP_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			Groups g = new Groups(new Integer(rs.getInt(1)), rs.getString(2));
			g.setDescription(rs.getString(3));
			g.setChargeBack(new Long(rs.getLong(4)));
			g.setBackupWindowStartTime(rs.getString(5));
			g.setBackupWindowEndTime(rs.getString(6));
			g.setBackupWindowTimeZoneId(rs.getString(7));
			g.setClientBackupFrequency(new Long(rs.getLong(8)));
			g.setSuperGroupId(rs.getInt(9) > 0 ? new Integer(rs.getInt(9)) : null);
			return g;
		}
	};

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public String getNameForType(String type) {
		return GroupType.getNameForType(type);
	}

	/**
	 * The parameter trimmed, or the default when it is missing or blank.
	 */
	public String getStringParam(String param, String defaultValue) {
		return param == null || param.trim().length() == 0 ? defaultValue : param.trim();
	}

	/* ------------------------------------------------------------ groups */

	public boolean hasSuperGroups() {
		return jdbcTemplate.queryForInt("SELECT COUNT(*) FROM groups g WHERE" + TOP_LEVEL) > 0;
	}

	/**
	 * Null when there is no such group.
	 */
	public Groups findGroup(int groupId) {
		List groups = jdbcTemplate.query(GROUP_COLUMNS + "WHERE g.groupId = ?", new Object[] { new Integer(groupId) }, GROUP_MAPPER);
		return groups.isEmpty() ? null : (Groups) groups.get(0);
	}

	/**
	 * "groups": the user's groups (every group for a root admin); "subGrps": the sub groups of
	 * those groups and the sub groups the user belongs to.
	 */
	public Map getGroupsWithSubGroups(int userId) {
		Integer id = new Integer(userId);
		Map result = new HashMap();
		result.put("groups", jdbcTemplate.query(GROUP_COLUMNS + "WHERE" + TOP_LEVEL + "AND" + USER_GROUPS + "ORDER BY g.groupName",
				new Object[] { id, id }, GROUP_MAPPER));
		result.put("subGrps", jdbcTemplate.query(GROUP_COLUMNS + "WHERE" + SUB_GROUP + "AND (" + USER_GROUPS
				+ "OR g.SuperGroupId IN (SELECT ug.groupId FROM usertogroups ug WHERE ug.userId = ?)) ORDER BY g.groupName",
				new Object[] { id, id, id }, GROUP_MAPPER));
		return result;
	}

	/**
	 * The groups a sub group may be put under: every group for a root admin (isAdmin 1), else
	 * the user's groups.
	 */
	public List getAvailSuperGroups(int isAdmin, int userId) {
		if (isAdmin == 1)
			return jdbcTemplate.query(GROUP_COLUMNS + "WHERE" + TOP_LEVEL + "ORDER BY g.groupName", GROUP_MAPPER);
		return jdbcTemplate.query(GROUP_COLUMNS + "INNER JOIN usertogroups ug ON ug.groupId = g.groupId WHERE ug.userId = ? AND" + TOP_LEVEL
				+ "ORDER BY g.groupName", new Object[] { new Integer(userId) }, GROUP_MAPPER);
	}

	/**
	 * The user's groups (com.melnoto.domain.Group).
	 */
	public List getGroupsForUser(int userId) {
		return GroupMetaData.getGroupsForUser(userId);
	}

	/**
	 * The user's groups (com.melnoto.domain.Group) holding devices whose OS is in the OS role.
	 */
	public List getGrpsForUserWithRole(int userId, String osRole) {
		List ids = new ArrayList();
		for (Iterator it = DeviceMetaData.getDevicesForUser(userId).iterator(); it.hasNext();)
			ids.add(new Integer(((com.melnoto.domain.Device) it.next()).getDeviceId()));
		return GroupMetaData.getGroupsForDevices(ids, userId, OsRoleMetaData.getOsListForRole(osRole));
	}

	/**
	 * Adds the group with the items of its type (and its users, when given).
	 *
	 * @return the new group's id
	 */
	public int addGroup(Groups grp, String[] devices, String[] users, String[] fileSystems, String[] subGroups, String groupType)
			throws DuplicateException {
		int groupId = insertGroup(grp, null);
		if (users != null)
			assign(groupId, "osRoleGroupTypeUsers", null, users, null, null, 0);
		if (groupType != null)
			assign(groupId, groupType, devices, users, fileSystems, subGroups, 0);
		return groupId;
	}

	/**
	 * Saves the group's name, description, charge back and backup window.
	 */
	public void addEditedGroup(Groups grp) throws DuplicateException {
		checkDuplicate(grp);
		jdbcTemplate.update("UPDATE groups SET groupName = ?, description = ?, chargeBack = ?, backupWindowStartTime = ?, backupWindowEndTime = ?, "
				+ "backupWindowTimeZoneId = ?, clientBackupFrequency = ?, SuperGroupId = ? WHERE groupId = ?", new Object[] { grp.getGroupName(),
				grp.getDescription(), grp.getChargeBack(), grp.getBackupWindowStartTime(), grp.getBackupWindowEndTime(),
				grp.getBackupWindowTimeZoneId(), grp.getClientBackupFrequency(), grp.getSuperGroupId(), grp.getGroupId() });
	}

	/**
	 * Saves the group (adding it when it has no id yet) and replaces the items of the group type
	 * with the selected ones. New file system allocations get the SAN device id.
	 */
	public void editGroup(Groups grp, String[] devices, String[] users, String[] fileSystems, String[] subGroups, int sanDeviceId,
			String groupType, String regExp, String binary) throws DuplicateException {
		if (LOG.isDebugEnabled())
			LOG.debug("Saving " + groupType + " of group " + grp.getGroupId() + " (filter " + regExp + ", binary " + binary + ")");
		if (grp.getGroupId() == null || grp.getGroupId().intValue() <= 0)
			grp.setGroupId(new Integer(insertGroup(grp, null)));
		else
			addEditedGroup(grp);
		assign(grp.getGroupId().intValue(), groupType, devices, users, fileSystems, subGroups, sanDeviceId);
	}

	/**
	 * Removes the group and everything allocated to it; its sub groups stay, without super group.
	 */
	public void deleteGroup(int groupId) {
		String[] statements = { "DELETE FROM devicetogroups WHERE GroupId = ?", "DELETE FROM usertogroups WHERE groupId = ?",
				"DELETE FROM device_to_backupgroups WHERE GroupId = ?", "DELETE FROM shares_allocation WHERE GroupId = ?",
				"DELETE FROM qtrees_allocation WHERE GroupId = ?", "DELETE FROM luns_allocation WHERE GroupId = ?",
				"DELETE FROM fc_port_allocation WHERE groupId = ?", "UPDATE filesystems_allocation SET GroupId = 0 WHERE GroupId = ?",
				"UPDATE groups SET SuperGroupId = NULL WHERE SuperGroupId = ?", "DELETE FROM groups WHERE groupId = ?" };
		for (int i = 0; i < statements.length; i++)
			jdbcTemplate.update(statements[i], new Object[] { new Integer(groupId) });
		jdbcTemplate.update(CLEAR_ESX_GROUP_HOSTS, new Object[] { new Integer(groupId), new Integer(VCMetaData.ESX_GROUP_TO_ESX) });
		LOG.info("Deleted group " + groupId);
	}

	public void deleteSubGroup(int subGroupId) {
		deleteGroup(subGroupId);
	}

	private void checkDuplicate(Groups grp) throws DuplicateException {
		int id = grp.getGroupId() == null ? -1 : grp.getGroupId().intValue();
		if (jdbcTemplate.queryForInt("SELECT COUNT(*) FROM groups WHERE groupName = ? AND groupId <> ?", new Object[] { grp.getGroupName(),
				new Integer(id) }) > 0)
			throw new DuplicateException("Group " + grp.getGroupName() + " already exists");
	}

	private int insertGroup(final Groups grp, final String groupType) throws DuplicateException {
		checkDuplicate(grp);
		KeyHolder key = new GeneratedKeyHolder();
		jdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement("INSERT INTO groups (groupName, description, chargeBack, backupWindowStartTime, "
						+ "backupWindowEndTime, backupWindowTimeZoneId, clientBackupFrequency, SuperGroupId, groupType) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
						Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, grp.getGroupName());
				ps.setString(2, grp.getDescription());
				ps.setLong(3, grp.getChargeBack() == null ? 0 : grp.getChargeBack().longValue());
				ps.setString(4, grp.getBackupWindowStartTime());
				ps.setString(5, grp.getBackupWindowEndTime());
				ps.setString(6, grp.getBackupWindowTimeZoneId());
				ps.setLong(7, grp.getClientBackupFrequency() == null ? 0 : grp.getClientBackupFrequency().longValue());
				ps.setObject(8, grp.getSuperGroupId());
				ps.setString(9, groupType);
				return ps;
			}
		}, key);
		grp.setGroupId(new Integer(key.getKey().intValue()));
		LOG.info("Added group " + grp.getGroupName() + " (" + grp.getGroupId() + ")");
		return grp.getGroupId().intValue();
	}

	/**
	 * Replaces the items of the group type with the selected ones (none when a list is null).
	 */
	private void assign(int groupId, String groupType, String[] devices, String[] users, String[] fileSystems, String[] subGroups,
			int sanDeviceId) {
		Integer gid = new Integer(groupId);
		List items = Arrays.asList(fileSystems == null ? new String[0] : fileSystems);
		if ("osRoleGroupTypeUsers".equals(groupType)) {
			replace("DELETE FROM usertogroups WHERE groupId = ?", "INSERT INTO usertogroups (userId, groupId) VALUES (?, ?)", gid, users);
		} else if ("osRoleGroupTypeSubGroups".equals(groupType)) {
			replace("UPDATE groups SET SuperGroupId = NULL WHERE SuperGroupId = ?", "UPDATE groups SET SuperGroupId = ? WHERE groupId = ?",
					gid, subGroups, true);
		} else if (BACKUP_CLIENTS.equals(groupType)) {
			replace("DELETE FROM device_to_backupgroups WHERE GroupId = ?", "INSERT INTO device_to_backupgroups (DeviceId, GroupId) VALUES (?, ?)",
					gid, devices);
		} else if ("osRoleGroupTypeFileSystem".equals(groupType)) {
			jdbcTemplate.update("UPDATE filesystems_allocation SET GroupId = 0 WHERE GroupId = ?", new Object[] { gid });
			for (Iterator it = items.iterator(); it.hasNext();) {
				String[] item = split((String) it.next(), "-");
				if (jdbcTemplate.update("UPDATE filesystems_allocation SET GroupId = ? WHERE DeviceId = ? AND FileSystemId = ?", new Object[] { gid,
						item[0], item[1] }) == 0)
					jdbcTemplate.update("INSERT INTO filesystems_allocation (DeviceId, FileSystemId, GroupId, SanDeviceId) VALUES (?, ?, ?, ?)",
							new Object[] { item[0], item[1], gid, new Integer(sanDeviceId) });
			}
		} else if ("osRoleGroupTypeShares".equals(groupType) || "osRoleGroupTypeQtree".equals(groupType)) {
			String table = "osRoleGroupTypeShares".equals(groupType) ? "shares_allocation (DeviceId, ShareName, GroupId)"
					: "qtrees_allocation (DeviceId, QtreeName, GroupId)";
			jdbcTemplate.update("DELETE FROM " + table.substring(0, table.indexOf(' ')) + " WHERE GroupId = ?", new Object[] { gid });
			for (Iterator it = items.iterator(); it.hasNext();) {
				String[] item = split((String) it.next(), "-");
				jdbcTemplate.update("INSERT INTO " + table + " VALUES (?, ?, ?)", new Object[] { item[0], item[1], gid });
			}
		} else if ("osRoleGroupTypeLun".equals(groupType)) {
			jdbcTemplate.update("DELETE FROM luns_allocation WHERE GroupId = ?", new Object[] { gid });
			for (Iterator it = items.iterator(); it.hasNext();) {
				String[] item = ((String) it.next()).split(",");
				jdbcTemplate.update("INSERT INTO luns_allocation (DeviceId, LunName, GroupId) SELECT DeviceId, lunName, ? FROM lun_performance_current "
						+ "WHERE DeviceId = ? AND lunId = ?", new Object[] { gid, item[0], item[1] });
			}
		} else if (groupType != null) {
			List os = OsRoleMetaData.getOsListForRole(groupType);
			List args = new ArrayList(os);
			args.add(0, gid);
			jdbcTemplate.update("DELETE FROM devicetogroups WHERE GroupId = ? AND DeviceId IN (SELECT DeviceId FROM devices WHERE HostOS IN ("
					+ placeholders(os.size()) + "))", args.toArray());
			replace(null, "INSERT IGNORE INTO devicetogroups (DeviceId, GroupId) VALUES (?, ?)", gid, devices);
			if ("osRoleGeneralVmwareESXGroups".equals(groupType)) {
				jdbcTemplate.update(CLEAR_ESX_GROUP_HOSTS, new Object[] { gid, new Integer(VCMetaData.ESX_GROUP_TO_ESX) });
				args.addAll(0, Arrays.asList(new Object[] { new Integer(VCMetaData.ESX_GROUP_TO_ESX), new Long(System.currentTimeMillis()) }));
				jdbcTemplate.update("INSERT INTO vmware_relationships (fromId, toId, type, Time) SELECT GroupId, DeviceId, ?, ? FROM devicetogroups "
						+ "WHERE GroupId = ? AND DeviceId IN (SELECT DeviceId FROM devices WHERE HostOS IN (" + placeholders(os.size()) + "))", args.toArray());
			}
		}
	}

	private void replace(String clear, String insert, Integer groupId, String[] ids) {
		replace(clear, insert, groupId, ids, false);
	}

	/**
	 * Runs clear with the group id, then insert per selected id with (id, group id), or (group
	 * id, id) when groupFirst.
	 */
	private void replace(String clear, String insert, Integer groupId, String[] ids, boolean groupFirst) {
		if (clear != null)
			jdbcTemplate.update(clear, new Object[] { groupId });
		for (int i = 0; ids != null && i < ids.length; i++) {
			Integer id = Integer.valueOf(ids[i].trim());
			jdbcTemplate.update(insert, groupFirst ? new Object[] { groupId, id } : new Object[] { id, groupId });
		}
	}

	/** Splits at the first separator: { device id, name }. */
	private static String[] split(String item, String separator) {
		int i = item.indexOf(separator);
		return new String[] { item.substring(0, i), item.substring(i + 1) };
	}

	private static String placeholders(int n) {
		StringBuffer sb = new StringBuffer("''");
		for (int i = 0; i < n; i++)
			sb.append(",?");
		return sb.toString();
	}

	/* ------------------------------------------------------------ sub groups and backup clients */

	public List getAvailSubGroups() {
		return jdbcTemplate.query(GROUP_COLUMNS + "WHERE" + SUB_GROUP + "AND (g.SuperGroupId IS NULL OR g.SuperGroupId <= 0) ORDER BY g.groupName",
				GROUP_MAPPER);
	}

	public List getSubGroupsForGroup(int groupId) {
		return jdbcTemplate.query(GROUP_COLUMNS + "WHERE" + SUB_GROUP + "AND g.SuperGroupId = ? ORDER BY g.groupName",
				new Object[] { new Integer(groupId) }, GROUP_MAPPER);
	}

	/**
	 * Adds the sub group with its backup clients and users (lists of id strings).
	 */
	public void addSubGroup(Groups subGroup, List clients, List users) throws DuplicateException {
		int groupId = insertGroup(subGroup, BACKUP_CLIENTS);
		assign(groupId, BACKUP_CLIENTS, toArray(clients), null, null, null, 0);
		assign(groupId, "osRoleGroupTypeUsers", null, toArray(users), null, null, 0);
	}

	public void editSubGroup(Groups subGroup, List clients, List users) throws DuplicateException {
		addEditedGroup(subGroup);
		int groupId = subGroup.getGroupId().intValue();
		assign(groupId, BACKUP_CLIENTS, toArray(clients), null, null, null, 0);
		assign(groupId, "osRoleGroupTypeUsers", null, toArray(users), null, null, 0);
	}

	private static String[] toArray(List ids) {
		return ids == null ? null : (String[]) ids.toArray(new String[ids.size()]);
	}

	/**
	 * The backup clients of the group.
	 */
	public List getDevicesforSubGroup(int groupId) {
		return jdbcTemplate.query("SELECT " + DeviceManager.DEVICE_COLUMNS + " FROM devices d INNER JOIN device_to_backupgroups b ON b.DeviceId = d.DeviceId "
				+ "WHERE b.GroupId = ? AND d.Retire <> 1 ORDER BY d.DeviceHostName", new Object[] { new Integer(groupId) }, DeviceManager.DEVICE_MAPPER);
	}

	public long countDevicesforSubGroup(int groupId) {
		return jdbcTemplate.queryForLong("SELECT COUNT(*) FROM device_to_backupgroups b INNER JOIN devices d ON d.DeviceId = b.DeviceId "
				+ "WHERE b.GroupId = ? AND d.Retire <> 1", new Object[] { new Integer(groupId) });
	}

	/**
	 * The backup clients that belong to no group yet and so may join the group.
	 */
	public List getAvailBackupServerClients(int groupId) {
		return jdbcTemplate.query(CLIENTS + "AND d.DeviceId NOT IN (SELECT DeviceId FROM device_to_backupgroups) ORDER BY d.DeviceHostName",
				DeviceManager.DEVICE_MAPPER);
	}

	public long countAvailBackupServerClients(int groupId) {
		return getAvailBackupServerClients(groupId).size();
	}

	/**
	 * The clients the group may take: the free ones and the group's own, less the selected ones.
	 */
	public List updatedAvailClients(List selected, int groupId) {
		List clients = getAvailBackupServerClients(groupId);
		clients.addAll(getDevicesforSubGroup(groupId));
		return updatedSelDevices(clients, selected);
	}

	/**
	 * Drops the client assignments of retired or removed devices and of removed groups.
	 */
	public void checkBackupClients() {
		int n = jdbcTemplate.update("DELETE FROM device_to_backupgroups WHERE DeviceId NOT IN (SELECT DeviceId FROM devices WHERE Retire <> 1) "
				+ "OR GroupId NOT IN (SELECT groupId FROM groups)");
		if (n > 0)
			LOG.info("Removed " + n + " stale backup client assignments");
	}

	/* ------------------------------------------------------------ devices */

	/**
	 * The devices whose OS is in the OS role that the user may see (all for a root admin, isAdmin 1).
	 */
	public List findDevices(int isAdmin, int userId, String osRole) {
		return DeviceManager.toDevices(DeviceMetaData.loadDevices(isAdmin, userId, osRole));
	}

	public long countDevices(int isAdmin, int userId, String osRole) {
		return DeviceMetaData.loadDevices(isAdmin, userId, osRole).size();
	}

	public List getDevicesForGroup(int groupId, String osRole) {
		return DeviceManager.toDevices(DeviceMetaData.getDevicesForGroup(groupId, osRole));
	}

	public List<Device> getDevicesForGroup(int groupId) {
		return DeviceManager.toDevices(DeviceMetaData.getDevicesForGroup(groupId));
	}

	public long countDevicesForGroup(int groupId, String osRole) {
		return DeviceMetaData.getDevicesForGroup(groupId, osRole).size();
	}

	/**
	 * The devices less the selected ones.
	 */
	public List updatedSelDevices(List devices, List selected) {
		Set ids = new HashSet();
		for (Iterator it = selected.iterator(); it.hasNext();)
			ids.add(((Device) it.next()).getDeviceId());
		List result = new ArrayList();
		for (Iterator it = devices.iterator(); it.hasNext();) {
			Device d = (Device) it.next();
			if (!ids.contains(d.getDeviceId()))
				result.add(d);
		}
		return result;
	}

	/**
	 * The devices whose OS (HostOS) is the given one.
	 */
	public List getDeviceByOs(String os) {
		return DeviceManager.toDevices(DeviceMetaData.getDevicesForOsList(Collections.singletonList(os)));
	}

	public Device getDeviceByDevId(int deviceId) {
		return DeviceManager.toDevice(DeviceMetaData.getDevice(deviceId));
	}

	/**
	 * The cluster to ESX host relations under key "12" and the ESX host to virtual machine
	 * relations under key "4".
	 */
	public Map getVMwareRelations() {
		final Map result = new HashMap();
		result.put(String.valueOf(VCMetaData.CLUSTER_TO_ESX), new ArrayList());
		result.put(String.valueOf(VCMetaData.ESX_TO_VM), new ArrayList());
		jdbcTemplate.query("SELECT fromId, toId, type FROM vmware_relationships WHERE type IN (?, ?) ORDER BY fromId, toId", new Object[] {
				new Integer(VCMetaData.CLUSTER_TO_ESX), new Integer(VCMetaData.ESX_TO_VM) }, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				VmwareRelationshipsId id = new VmwareRelationshipsId();
				id.setFromId(rs.getString(1));
				id.setToId(rs.getString(2));
				VmwareRelationships relation = new VmwareRelationships();
				relation.setId(id);
				((List) result.get(rs.getString(3))).add(relation);
			}
		});
		return result;
	}

	/* ------------------------------------------------------------ users */

	public List getUsers(int groupId) {
		return jdbcTemplate.query(UserManager.USER_COLUMNS + "INNER JOIN usertogroups ug ON ug.userId = u.userId WHERE ug.groupId = ? "
				+ "ORDER BY u.loginName", new Object[] { new Integer(groupId) }, UserManager.USER_MAPPER);
	}

	public long countUsers(int groupId) {
		return jdbcTemplate.queryForLong("SELECT COUNT(*) FROM usertogroups WHERE groupId = ?", new Object[] { new Integer(groupId) });
	}

	/**
	 * Null when there is no such user.
	 */
	public User getUserByUserId(int userId) {
		List users = jdbcTemplate.query(UserManager.USER_COLUMNS + "WHERE u.userId = ?", new Object[] { new Integer(userId) },
				UserManager.USER_MAPPER);
		return users.isEmpty() ? null : (User) users.get(0);
	}

	/**
	 * The users less the selected ones.
	 */
	public List updateAllUsers(List users, List selected) {
		Set ids = new HashSet();
		for (Iterator it = selected.iterator(); it.hasNext();)
			ids.add(new Integer(((User) it.next()).getId().getUserId()));
		List result = new ArrayList();
		for (Iterator it = users.iterator(); it.hasNext();) {
			User u = (User) it.next();
			if (!ids.contains(new Integer(u.getId().getUserId())))
				result.add(u);
		}
		return result;
	}

	public List updatedAllUsers(List users, List selected) {
		return updateAllUsers(users, selected);
	}

	/* ------------------------------------------------------------ storage */

	/**
	 * File systems as "deviceId-fileSystem" to "host: fileSystem": "availFileSystems" those in no
	 * group, "takenFileSystems" those of the group.
	 */
	public Map getFileSystems(int groupId) {
		return allocation("SELECT u.DeviceId, d.DeviceHostName, u.FileSystemId, a.GroupId FROM ent_host_disk_usage_current u "
				+ "INNER JOIN devices d ON d.DeviceId = u.DeviceId LEFT JOIN filesystems_allocation a ON a.DeviceId = u.DeviceId "
				+ "AND a.FileSystemId = u.FileSystemId WHERE u.spType = 'FS' AND d.Retire <> 1 ORDER BY d.DeviceHostName, u.FileSystemId",
				new Object[0], groupId, "availFileSystems", "takenFileSystems");
	}

	/**
	 * NAS shares as "deviceId-share" to "host: share": "takenShares" those of the group,
	 * "availShares" the others whose name matches the regular expression (case sensitive when
	 * binary).
	 */
	public Map getNASShares(int groupId, String regExp, boolean binary) {
		return allocation("SELECT u.DeviceId, d.DeviceHostName, u.FileSystemId, a.GroupId FROM ent_host_disk_usage_current u "
				+ "INNER JOIN devices d ON d.DeviceId = u.DeviceId LEFT JOIN shares_allocation a ON a.DeviceId = u.DeviceId "
				+ "AND a.ShareName = u.FileSystemId AND a.GroupId = ? WHERE u.spType = 'Share' AND d.Retire <> 1 AND (a.GroupId IS NOT NULL OR "
				+ (binary ? "BINARY " : "") + "u.FileSystemId REGEXP ?) ORDER BY d.DeviceHostName, u.FileSystemId",
				new Object[] { new Integer(groupId), regExp }, groupId, "availShares", "takenShares");
	}

	/**
	 * { available, selected } NAS shares of the group; null when there are no shares at all.
	 */
	public long[] countNASShares(int groupId) {
		Map shares = getNASShares(groupId, ".", false);
		long[] counts = { ((Map) shares.get("availShares")).size(), ((Map) shares.get("takenShares")).size() };
		return counts[0] + counts[1] == 0 ? null : counts;
	}

	/**
	 * Qtrees (of the newest quota report) as "deviceId-volume/tree" to "host: volume/tree":
	 * "takenQtrees" those of the group, "availQtrees" the others whose name matches the regular
	 * expression (all when it is null).
	 */
	public Map findQtrees(int groupId, String regExp, boolean binary) {
		return allocation("SELECT q.DeviceId, d.DeviceHostName, CONCAT(q.VolumeName, '/', q.TreeName) AS name, a.GroupId FROM netapp_tree_quotas q "
				+ "INNER JOIN devices d ON d.DeviceId = q.DeviceId LEFT JOIN qtrees_allocation a ON a.DeviceId = q.DeviceId "
				+ "AND a.QtreeName = CONCAT(q.VolumeName, '/', q.TreeName) AND a.GroupId = ? WHERE d.Retire <> 1 "
				+ "AND q.Time = (SELECT MAX(t.Time) FROM netapp_tree_quotas t WHERE t.DeviceId = q.DeviceId) AND (a.GroupId IS NOT NULL OR "
				+ (binary ? "BINARY " : "") + "CONCAT(q.VolumeName, '/', q.TreeName) REGEXP ?) ORDER BY d.DeviceHostName, name",
				new Object[] { new Integer(groupId), regExp == null ? "." : regExp }, groupId, "availQtrees", "takenQtrees");
	}

	/**
	 * Splits rows (device id, host name, item name, owning group id) into the items free for
	 * the group and those taken by it; items of other groups are left out.
	 */
	private Map allocation(String sql, Object[] args, final int groupId, String availKey, String takenKey) {
		final Map avail = new LinkedHashMap();
		final Map taken = new LinkedHashMap();
		jdbcTemplate.query(sql, args, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				int owner = rs.getInt(4);
				Map target = owner > 0 && owner == groupId ? taken : owner <= 0 ? avail : null;
				if (target != null)
					target.put(rs.getInt(1) + "-" + rs.getString(3), rs.getString(2) + ": " + rs.getString(3));
			}
		});
		Map result = new HashMap();
		result.put(availKey, avail);
		result.put(takenKey, taken);
		return result;
	}

	/**
	 * The LUNs of the arrays (lun_performance_current): "availableLun" those not in the group,
	 * "selectedLun" those in it (lists of StorageLunInfo, the LUN type being the array's OS).
	 */
	public Map getStorageLUNs(int groupId) {
		return getStorageLUNsByHostOs(groupId, null);
	}

	/**
	 * As getStorageLUNs, only LUNs of arrays with the OS (all for null, "" or "All").
	 */
	public Map getStorageLUNsByHostOs(int groupId, String hostOs) {
		return luns(groupId, hostOs, null);
	}

	/**
	 * The LUNs not in the group of the arrays with the OS and host name (either all for null, ""
	 * or "All").
	 */
	public List<StorageLunInfo> getStorageLUNsByDevices(int groupId, String hostOs, String deviceName) {
		return (List<StorageLunInfo>) luns(groupId, hostOs, deviceName).get("availableLun");
	}

	private Map luns(int groupId, String hostOs, String deviceName) {
		List args = new ArrayList();
		args.add(new Integer(groupId));
		StringBuffer sql = new StringBuffer("SELECT l.DeviceId, d.DeviceHostName, l.lunId, l.lunName, d.HostOS, a.GroupId FROM lun_performance_current l "
				+ "INNER JOIN devices d ON d.DeviceId = l.DeviceId LEFT JOIN luns_allocation a ON a.DeviceId = l.DeviceId AND a.LunName = l.lunName "
				+ "AND a.GroupId = ? WHERE d.Retire <> 1");
		if (hostOs != null && hostOs.length() > 0 && !"All".equalsIgnoreCase(hostOs)) {
			sql.append(" AND d.HostOS = ?");
			args.add(hostOs);
		}
		if (deviceName != null && deviceName.length() > 0 && !"All".equalsIgnoreCase(deviceName)) {
			sql.append(" AND d.DeviceHostName = ?");
			args.add(deviceName);
		}
		final List available = new ArrayList();
		final List selected = new ArrayList();
		jdbcTemplate.query(sql.append(" ORDER BY d.DeviceHostName, l.lunName").toString(), args.toArray(), new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				StorageLunInfo lun = new StorageLunInfo(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getString(4), rs.getString(5));
				(rs.getInt(6) > 0 ? selected : available).add(lun);
			}
		});
		Map result = new HashMap();
		result.put("availableLun", available);
		result.put("selectedLun", selected);
		return result;
	}

	/* ------------------------------------------------------------ SAN switch ports */

	public List getFibreChannelCUs(int deviceId) {
		return FibreChannelMetaData.getFibreChannelCUs(deviceId);
	}

	public List getCiscoCUs(int deviceId) {
		return FibreChannelMetaData.getCiscoCUs(deviceId);
	}

	public void saveFCPortAllocation(int deviceId, String cuId, int portIndex, int groupId) {
		FibreChannelMetaData.saveFCPortAllocation(deviceId, cuId, portIndex, groupId);
	}
}
