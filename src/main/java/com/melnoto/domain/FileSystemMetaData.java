package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Storage groups: the file systems allocated to a group (filesystems_allocation, GroupId) and
 * the NAS shares allocated to a group (shares_allocation), with their sizes from
 * ent_host_disk_usage_current (spType 'FS' resp. 'Share') and their daily history in
 * ent_host_disk_usage. A root administrator (users.isAdmin = 1) sees every group.
 */
public class FileSystemMetaData {

	/** Used percentages from which a file system counts as warning resp. critical. */
	private static final int WARNING_PERCENT = 80;
	private static final int CRITICAL_PERCENT = 90;

	/** The days of history the growth rate is taken over. */
	private static final long GROWTH_DAYS = 30;

	/** Restricts alias g to the user's groups unless the user is a root admin; takes the user id twice. */
	private static final String USER_GROUPS = " (EXISTS (SELECT 1 FROM users u WHERE u.userId = ? AND u.isAdmin = 1)"
			+ " OR g.groupId IN (SELECT ug.groupId FROM usertogroups ug WHERE ug.userId = ?)) ";

	/** Restricts alias d to the user's devices unless the user is a root admin; takes the user id twice. */
	private static final String USER_DEVICES = " (EXISTS (SELECT 1 FROM users u WHERE u.userId = ? AND u.isAdmin = 1)"
			+ " OR d.DeviceId IN (SELECT dg.DeviceId FROM devicetogroups dg INNER JOIN usertogroups ug ON ug.groupId = dg.GroupId WHERE ug.userId = ?)) ";

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	private static List<Device> devices(List<Integer> ids) {
		List<Device> devices = new ArrayList<Device>();
		for (Integer id : ids)
			devices.add(DeviceMetaData.getDevice(id));
		return devices;
	}

	/**
	 * The devices holding the file systems allocated to the storage group.
	 */
	public static List<Device> getFileSystemsForGroup(int groupId) {
		return devices(jdbc().queryForList("SELECT DISTINCT d.DeviceId FROM filesystems_allocation a INNER JOIN devices d ON d.DeviceId = a.DeviceId"
				+ " WHERE a.GroupId = ? AND d.Retire <> 1 ORDER BY d.DeviceId", new Object[] { groupId }, Integer.class));
	}

	/**
	 * The devices whose file systems lie on the SAN devices of the group.
	 */
	public static List<Device> getFileSystemsForSanGroup(int groupId) {
		return devices(jdbc().queryForList("SELECT DISTINCT d.DeviceId FROM san_storage_allocation a INNER JOIN devicetogroups dg ON dg.DeviceId = a.SanDeviceId"
				+ " INNER JOIN devices d ON d.DeviceId = a.DeviceId WHERE dg.GroupId = ? AND d.Retire <> 1 ORDER BY d.DeviceId",
				new Object[] { groupId }, Integer.class));
	}

	/**
	 * The user's groups that have file systems allocated.
	 */
	@SuppressWarnings("unchecked")
	public static List<Group> getFileSystemsGroupsForUser(int userId) {
		return jdbc().query("SELECT DISTINCT g.groupId, g.groupName FROM groups g WHERE g.groupId IN (SELECT GroupId FROM filesystems_allocation) AND"
				+ USER_GROUPS + "ORDER BY g.groupName", new Object[] { userId, userId }, GroupMetaData.GROUP_MAPPER);
	}

	/**
	 * The file systems of the NetApp devices by used space: {below warning, warning, critical}.
	 */
	public static int[] getNetAppFileSystemsStatus() {
		List osList = OsRoleMetaData.getOsListForRole("osRoleGeneralNetApp");
		List<Object> args = new ArrayList<Object>();
		args.add(WARNING_PERCENT);
		args.add(WARNING_PERCENT);
		args.add(CRITICAL_PERCENT);
		args.add(CRITICAL_PERCENT);
		StringBuilder os = new StringBuilder("''");
		for (Object o : osList) {
			os.append(",?");
			args.add(String.valueOf(o));
		}
		Map<String, Object> row = jdbc().queryForMap("SELECT COALESCE(SUM(pct < ?), 0) ok, COALESCE(SUM(pct >= ? AND pct < ?), 0) warning, COALESCE(SUM(pct >= ?), 0) critical"
				+ " FROM (SELECT IF(u.TotalMB > 0, u.UsedMB * 100 / u.TotalMB, 0) pct FROM ent_host_disk_usage_current u INNER JOIN devices d ON d.DeviceId = u.DeviceId"
				+ " WHERE u.spType = 'FS' AND d.Retire <> 1 AND d.HostOS IN (" + os + ")) t", args.toArray());
		return new int[] { ((Number) row.get("ok")).intValue(), ((Number) row.get("warning")).intValue(), ((Number) row.get("critical")).intValue() };
	}

	/**
	 * Per storage group of the user: its file systems' size, usage and growth; the user's file
	 * systems in no group come last as group 0 "Unassigned".
	 */
	public static List<StorageGroupSummaryTemplate> getStorageGroupUsageSummary(int userId) {
		return groupSummaries(userId, "filesystems_allocation", "FileSystemId", "FS");
	}

	/**
	 * Per share group of the user: its NAS shares' size, usage and growth; the user's shares in
	 * no group come last as group 0 "Unassigned".
	 */
	public static List<StorageGroupSummaryTemplate> getShareGroupUsageSummary(int userId) {
		return groupSummaries(userId, "shares_allocation", "ShareName", "Share");
	}

	private static List<StorageGroupSummaryTemplate> groupSummaries(int userId, String allocation, String nameColumn, String spType) {
		JdbcTemplate jdbcTemplate = jdbc();
		List<StorageGroupSummaryTemplate> summaries = new ArrayList<StorageGroupSummaryTemplate>();
		List<Map<String, Object>> groups = jdbcTemplate.queryForList("SELECT g.groupId, g.groupName, g.chargeBack FROM groups g WHERE g.groupId IN (SELECT GroupId FROM "
				+ allocation + ") AND" + USER_GROUPS + "ORDER BY g.groupName", userId, userId);
		String columns = "SELECT u.DeviceId deviceId, d.DeviceHostName hostName, u.FileSystemId fileSystemId, u.TotalMB totalMB, u.UsedMB usedMB"
				+ " FROM ent_host_disk_usage_current u INNER JOIN devices d ON d.DeviceId = u.DeviceId WHERE u.spType = ? AND d.Retire <> 1 AND ";
		for (Map<String, Object> g : groups) {
			int groupId = ((Number) g.get("groupId")).intValue();
			List<Map<String, Object>> fs = jdbcTemplate.queryForList(columns + "EXISTS (SELECT 1 FROM " + allocation + " a WHERE a.GroupId = ?"
					+ " AND a.DeviceId = u.DeviceId AND a." + nameColumn + " = u.FileSystemId) ORDER BY d.DeviceHostName, u.FileSystemId", spType, groupId);
			Object chargeBack = g.get("chargeBack");
			summaries.add(summary(groupId, (String) g.get("groupName"), chargeBack == null ? "" : chargeBack.toString(), fs));
		}
		List<Map<String, Object>> unassigned = jdbcTemplate.queryForList(columns + USER_DEVICES + "AND NOT EXISTS (SELECT 1 FROM " + allocation
				+ " a WHERE a.DeviceId = u.DeviceId AND a." + nameColumn + " = u.FileSystemId) ORDER BY d.DeviceHostName, u.FileSystemId", spType, userId, userId);
		summaries.add(summary(0, "Unassigned", "", unassigned));
		return summaries;
	}

	/**
	 * Totals the file systems; the growth rate is the change of their used space per day over the
	 * daily history of the last GROWTH_DAYS days.
	 */
	private static StorageGroupSummaryTemplate summary(int groupId, String groupName, String chargeBack, List<Map<String, Object>> fileSystems) {
		double total = 0;
		double used = 0;
		double growth = 0;
		JdbcTemplate jdbcTemplate = jdbc();
		for (Map<String, Object> f : fileSystems) {
			total += ((Number) f.get("totalMB")).doubleValue();
			used += ((Number) f.get("usedMB")).doubleValue();
			List<Map<String, Object>> history = jdbcTemplate.queryForList("SELECT Time, UsedMB FROM ent_host_disk_usage WHERE DeviceId = ? AND FileSystemId = ?"
					+ " AND SummaryUnit = 'Daily' AND Time >= ? ORDER BY Time", f.get("deviceId"), f.get("fileSystemId"),
					System.currentTimeMillis() - GROWTH_DAYS * 86400000L);
			if (history.size() > 1) {
				Map<String, Object> first = history.get(0);
				Map<String, Object> last = history.get(history.size() - 1);
				double days = (((Number) last.get("Time")).longValue() - ((Number) first.get("Time")).longValue()) / 86400000.0;
				if (days > 0)
					growth += (((Number) last.get("UsedMB")).doubleValue() - ((Number) first.get("UsedMB")).doubleValue()) / days;
			}
		}
		return new StorageGroupSummaryTemplate(groupId, groupName, chargeBack, total, used, fileSystems, growth);
	}
}
