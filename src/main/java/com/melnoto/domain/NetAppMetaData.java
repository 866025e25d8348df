package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;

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
 * NetApp (and IBM N Series) filers: their assignment to proxy agents from the filers an
 * Operations Manager (DFM) reports (netapp_dfm_filers), volumes and shares
 * (ent_host_disk_usage_current, spType FS and Share; snapshot reserves are the
 * "/.snapshot" file systems), qtrees (newest netapp_tree_quotas rows), LUNs
 * (netapp_luns_current) and initiator groups (netapp_igroups_current).
 */
public class NetAppMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** The file system usage report that the console links a volume to, as for the data mover file systems. */
	private static final int FS_USAGE_TEMPLATE_ID = 406;
	private static final int FS_USAGE_FIELD_ID = 7024;

	private static final RowMapper FS_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new DiskUsageByFileSystemTemplate(rs.getString(1), rs.getDouble(2), rs.getDouble(3));
		}
	};

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	private static String placeholders(int n) {
		StringBuilder sb = new StringBuilder(n == 0 ? "NULL" : "?");
		for (int i = 1; i < n; i++)
			sb.append(",?");
		return sb.toString();
	}

	private static List<Object> deviceIds(List devices) {
		List<Object> ids = new ArrayList<Object>();
		for (Iterator it = devices.iterator(); it.hasNext();)
			ids.add(((Device) it.next()).getDeviceId());
		return ids;
	}

	private static List<Device> devicesForIds(List ids) {
		List<Device> devices = new ArrayList<Device>();
		for (Iterator it = ids.iterator(); it.hasNext();) {
			Device d = DeviceMetaData.getDevice(((Number) it.next()).intValue());
			if (d != null)
				devices.add(d);
		}
		return devices;
	}

	private static String page(int pageNum, int rowsPerPage) {
		return rowsPerPage > 0 ? " LIMIT " + (Math.max(pageNum, 1) - 1) * rowsPerPage + ", " + rowsPerPage : "";
	}

	/**
	 * The filers of the given OS that the Operations Manager dfmDeviceId reports, whose host name
	 * matches regExp (any name when empty), sorted by name. A filer's parent device is the proxy
	 * agent it is assigned to (0 when unassigned).
	 */
	public static List getAllNetAppDevices(int dfmDeviceId, String regExp, boolean caseSensitive, String filerOs) {
		List<Object> args = new ArrayList<Object>();
		args.add(dfmDeviceId);
		args.add(filerOs);
		String nameFilter = "";
		if (regExp != null && regExp.length() > 0) {
			nameFilter = caseSensitive ? " AND d.DeviceHostName REGEXP BINARY ?" : " AND d.DeviceHostName REGEXP ?";
			args.add(regExp);
		}
		List ids = jdbc().queryForList("SELECT d.DeviceId FROM devices d INNER JOIN netapp_dfm_filers f ON f.DeviceId = d.DeviceId "
				+ "WHERE f.dfmDeviceId = ? AND d.HostOS = ? AND d.Retire <> 1" + nameFilter + " ORDER BY d.DeviceHostName",
				args.toArray(), Integer.class);
		return devicesForIds(ids);
	}

	/**
	 * Host name of the Operations Manager that reports the filer, "" when none does.
	 */
	public static String getDFMDevice(int netAppDeviceId) {
		List names = jdbc().queryForList("SELECT d.DeviceHostName FROM netapp_dfm_filers f INNER JOIN devices d ON d.DeviceId = f.dfmDeviceId "
				+ "WHERE f.DeviceId = ? ORDER BY d.DeviceHostName", new Object[] { netAppDeviceId }, String.class);
		return names.isEmpty() ? "" : (String) names.get(0);
	}

	/**
	 * Saves the filer assignment of an Operations Manager: each filer of selectedNetApps
	 * (filer device id to proxy host id) becomes an active filer of filerOs and agent type
	 * agentTypeId collected by that host, which gets a configuration push; the filers that
	 * availableNetAppsSql ("DeviceId in (...)") names lose their proxy host and go inactive.
	 */
	public static void updateHostOs(HashMap selectedNetApps, String availableNetAppsSql, int dfmDeviceId,
			int agentTypeId, String filerOs) {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("UPDATE devices SET parentDeviceId = 0, Active = 0 WHERE " + availableNetAppsSql
				+ " AND DeviceId IN (SELECT f.DeviceId FROM netapp_dfm_filers f WHERE f.dfmDeviceId = ?)", dfmDeviceId);
		for (Iterator it = selectedNetApps.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			int deviceId = ((Integer) e.getKey()).intValue();
			int hostId = ((Integer) e.getValue()).intValue();
			jdbc.update("UPDATE devices SET parentDeviceId = ?, HostOS = ?, Active = 1 WHERE DeviceId = ?", hostId, filerOs, deviceId);
			jdbc.update("DELETE FROM device_to_agent_types WHERE DeviceId = ?", deviceId);
			jdbc.update("INSERT INTO device_to_agent_types (DeviceId, AgentTypeId) VALUES (?, ?)", deviceId, agentTypeId);
			AgentSetupMetaData.insertPushItem(hostId, "Configuration", true);
			LOG.info("NetApp filer " + deviceId + " assigned to proxy host " + hostId);
		}
	}

	/**
	 * Per NetApp device of the group (or only deviceId, when not -1): its shares.
	 */
	public static List getShareSummariesForGroup(int groupId, int deviceId) {
		return summariesForGroup(groupId, deviceId, "SELECT FileSystemId, TotalMB, UsedMB FROM ent_host_disk_usage_current "
				+ "WHERE DeviceId = ? AND spType = 'Share' ORDER BY FileSystemId");
	}

	/**
	 * Per NetApp device of the group (or only deviceId, when not -1): its qtrees.
	 */
	public static List getQtreeSummariesForGroup(int groupId, int deviceId) {
		return summariesForGroup(groupId, deviceId, QTREE_SQL);
	}

	/**
	 * Per NetApp device of the group (or only deviceId, when not -1): its LUNs.
	 */
	public static List getLUNSummariesForGroup(int groupId, int deviceId) {
		return summariesForGroup(groupId, deviceId, "SELECT LunPath, SizeMB, UsedMB FROM netapp_luns_current WHERE DeviceId = ? ORDER BY LunPath");
	}

	private static final String QTREE_SQL = "SELECT CONCAT(q.VolumeName, '/', q.TreeName), q.LimitMB, q.UsedMB FROM netapp_tree_quotas q "
			+ "WHERE q.DeviceId = ? AND q.Time = (SELECT MAX(t.Time) FROM netapp_tree_quotas t WHERE t.DeviceId = q.DeviceId) "
			+ "ORDER BY q.VolumeName, q.TreeName";

	/**
	 * DiskUsageByHostTemplate per NetApp device of the group that has rows for the query
	 * (DeviceId parameter; name, total and used MB).
	 */
	private static List summariesForGroup(int groupId, int deviceId, String sql) {
		List result = new ArrayList();
		List<String> osList = OsRoleMetaData.getOsListForRole("osRoleGeneralNetappOrClone");
		List<Object> args = new ArrayList<Object>();
		args.add(groupId);
		args.add(deviceId);
		args.add(deviceId);
		args.addAll(osList);
		args.add(AgentTypeConstants.NETAPP_VFILER);
		List<Map<String, Object>> rows = jdbc().queryForList("SELECT d.DeviceId, d.DeviceHostName FROM devices d INNER JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId "
				+ "WHERE dg.GroupId = ? AND (? = -1 OR d.DeviceId = ?) AND d.Retire <> 1 AND d.HostOS IN (" + placeholders(osList.size() + 1)
				+ ") ORDER BY d.DeviceHostName", args.toArray());
		for (Map<String, Object> row : rows) {
			int id = ((Number) row.get("DeviceId")).intValue();
			List items = jdbc().query(sql, new Object[] { id }, FS_MAPPER);
			if (!items.isEmpty())
				result.add(new DiskUsageByHostTemplate(id, (String) row.get("DeviceHostName"), items));
		}
		return result;
	}

	/**
	 * The top fullest volumes of the filers (snapshot reserves only when getSnapshots), the
	 * name prefixed with the host name when prefixHostName.
	 */
	public static List getNetAppFS(int top, List devices, Boolean getSnapshots, boolean prefixHostName) {
		if (devices == null || devices.isEmpty())
			return new ArrayList();
		List<Object> args = deviceIds(devices);
		String snapshots = Boolean.TRUE.equals(getSnapshots) ? "" : " AND INSTR(u.FileSystemId, '/.snapshot') = 0";
		args.add(top > 0 ? top : 10);
		return jdbc().query("SELECT u.DeviceId, d.DeviceHostName, u.FileSystemId, u.UsedMB, u.TotalMB FROM ent_host_disk_usage_current u "
				+ "INNER JOIN devices d ON d.DeviceId = u.DeviceId WHERE u.DeviceId IN (" + placeholders(devices.size())
				+ ") AND u.spType = 'FS' AND u.TotalMB > 0" + snapshots + " ORDER BY u.UsedMB / u.TotalMB DESC LIMIT ?",
				args.toArray(), displayMapper(prefixHostName));
	}

	/**
	 * The top fullest vFilers, each with the sum of its volumes when byVFiler, else the top
	 * fullest volumes of the vFilers named "vFiler: volume".
	 */
	public static List getNetAppVFilerFS(int top, List vFilers, Boolean getSnapshots, boolean byVFiler) {
		if (!byVFiler)
			return getNetAppFS(top, vFilers, getSnapshots, true);
		if (vFilers == null || vFilers.isEmpty())
			return new ArrayList();
		List<Object> args = deviceIds(vFilers);
		String snapshots = Boolean.TRUE.equals(getSnapshots) ? "" : " AND INSTR(u.FileSystemId, '/.snapshot') = 0";
		args.add(top > 0 ? top : 10);
		return jdbc().query("SELECT u.DeviceId, d.DeviceHostName, d.DeviceHostName, SUM(u.UsedMB), SUM(u.TotalMB) FROM ent_host_disk_usage_current u "
				+ "INNER JOIN devices d ON d.DeviceId = u.DeviceId WHERE u.DeviceId IN (" + placeholders(vFilers.size())
				+ ") AND u.spType = 'FS'" + snapshots + " GROUP BY u.DeviceId, d.DeviceHostName HAVING SUM(u.TotalMB) > 0"
				+ " ORDER BY SUM(u.UsedMB) / SUM(u.TotalMB) DESC LIMIT ?", args.toArray(), displayMapper(false));
	}

	/**
	 * Rows of device id, host name, name, used MB and total MB as EMCCelerraDisplayTemplate.
	 */
	private static RowMapper displayMapper(final boolean prefixHostName) {
		return new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				double used = rs.getDouble(4);
				double total = rs.getDouble(5);
				String name = prefixHostName ? rs.getString(2) + ": " + rs.getString(3) : rs.getString(3);
				EMCCelerraDisplayTemplate fs = new EMCCelerraDisplayTemplate(rs.getInt(1), (float) (used / total * 100.0), name,
						FS_USAGE_TEMPLATE_ID, FS_USAGE_FIELD_ID, total);
				fs.setUsedKB(used);
				return fs;
			}
		};
	}

	/**
	 * Model, serial number and OS version of the filer from its newest asset row; the vFiler
	 * licence counts as present when the filer has vFilers.
	 */
	public static NetAppInfoTemplate getNetAppInfo(int deviceId) {
		final NetAppInfoTemplate info = new NetAppInfoTemplate();
		info.setDeviceId(deviceId);
		jdbc().query("SELECT systemModel, serialNumber, osVersion FROM ent_asset_info WHERE DeviceId = ? ORDER BY Time DESC LIMIT 1",
				new Object[] { deviceId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						info.setModel(rs.getString(1));
						info.setSerialNumber(rs.getString(2));
						info.setOsVersion(rs.getString(3));
						return null;
					}
				});
		info.setVFilerLicensed(jdbc().queryForInt("SELECT COUNT(*) FROM devices WHERE parentDeviceId = ? AND HostOS = ? AND Retire <> 1",
				deviceId, AgentTypeConstants.NETAPP_VFILER) > 0);
		return info;
	}

	/**
	 * LUN count, total and mapped size (MB) and online count of the filer.
	 */
	public static NetAppLunInfoTemplate getNetAppLUNsInfoForDevice(final int deviceId) {
		return (NetAppLunInfoTemplate) jdbc().queryForObject("SELECT COUNT(*), COALESCE(SUM(SizeMB), 0), COALESCE(SUM(IF(Mapped = 1, SizeMB, 0)), 0), "
				+ "COALESCE(SUM(Online), 0) FROM netapp_luns_current WHERE DeviceId = ?", new Object[] { deviceId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new NetAppLunInfoTemplate(deviceId, rs.getInt(1), rs.getDouble(2), rs.getDouble(3), rs.getInt(4));
			}
		});
	}

	/**
	 * Per initiator group type (FCP, iSCSI) of the filer: igroup, initiator and mapped LUN counts.
	 */
	public static List getNetAppIGroupTypeInfoForDevice(final int deviceId) {
		return jdbc().query("SELECT IGroupType, COUNT(*), SUM(InitiatorCount), SUM(LunCount) FROM netapp_igroups_current "
				+ "WHERE DeviceId = ? GROUP BY IGroupType ORDER BY IGroupType", new Object[] { deviceId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new NetAppIGroupTypeInfoTemplate(deviceId, rs.getString(1), rs.getInt(2), rs.getInt(3), rs.getInt(4));
			}
		});
	}

	/**
	 * The volumes of the device ("Volume"), or per vFiler of the filer the sum of its volumes
	 * ("VFiler"), as DiskUsageByFileSystemTemplate, sorted and paged.
	 */
	public static List getVolumeUsageForDevice(int deviceId, String orderBy, String orderDir, String state, int pageNum, int rowsPerPage) {
		String col = "UsedMB".equalsIgnoreCase(orderBy) ? "UsedMB" : "TotalMB".equalsIgnoreCase(orderBy) ? "TotalMB"
				: "FreeMB".equalsIgnoreCase(orderBy) ? "FreeMB" : "FileSystemId";
		String order = " ORDER BY " + col + ("DESC".equalsIgnoreCase(orderDir) ? " DESC" : " ASC");
		if ("VFiler".equalsIgnoreCase(state))
			return jdbc().query("SELECT d.DeviceHostName AS FileSystemId, SUM(u.TotalMB) AS TotalMB, SUM(u.UsedMB) AS UsedMB, SUM(u.FreeMB) AS FreeMB "
					+ "FROM devices d INNER JOIN ent_host_disk_usage_current u ON u.DeviceId = d.DeviceId AND u.spType = 'FS' "
					+ "WHERE d.parentDeviceId = ? AND d.HostOS = ? AND d.Retire <> 1 GROUP BY d.DeviceId, d.DeviceHostName" + order
					+ page(pageNum, rowsPerPage), new Object[] { deviceId, AgentTypeConstants.NETAPP_VFILER }, FS_MAPPER);
		return jdbc().query("SELECT FileSystemId, TotalMB, UsedMB FROM ent_host_disk_usage_current WHERE DeviceId = ? AND spType = 'FS'"
				+ order + page(pageNum, rowsPerPage), new Object[] { deviceId }, FS_MAPPER);
	}

	/**
	 * The qtrees of the filer ("volume/qtree", quota limit and used MB) from its newest quota report.
	 */
	public static List getQtreeUsageForDevice(int deviceId) {
		return jdbc().query(QTREE_SQL, new Object[] { deviceId }, FS_MAPPER);
	}

	/**
	 * The shares of the filer, paged.
	 */
	public static List getShareUsageForDevice(int deviceId, int pageNum, int rowsPerPage) {
		return jdbc().query("SELECT FileSystemId, TotalMB, UsedMB FROM ent_host_disk_usage_current WHERE DeviceId = ? AND spType = 'Share' "
				+ "ORDER BY FileSystemId" + page(pageNum, rowsPerPage), new Object[] { deviceId }, FS_MAPPER);
	}
}
