package com.melnoto.profiler.managers;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.VCMetaData;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.snmp.netapp.shares.NasSharesAssignment;
import com.melnoto.snmp.netapp.shares.NasSharesMetaData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * The shares of NAS devices and VMware VMs (nas_shares) and their assignment to the hosts that
 * analyse them (remote_shares_assignment). Device maps are device id to host name. A share is
 * posted as "deviceId|shareName", an assignment as "deviceId|shareName|hostId|shareLevel".
 */
public class NasSharesAssignmentManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final String VMWARE_VM = "VMware VM";

	/** Push type of the shares a host analyses. */
	private static final int SHARES_PUSH_TYPE = 104;

	private static final String DEVICES = "SELECT d.DeviceId, d.DeviceHostName FROM devices d WHERE d.Retire <> 1";

	private static final String HAS_SHARES = " AND EXISTS (SELECT 1 FROM nas_shares s WHERE s.DeviceID = d.DeviceId)";

	private static final String BY_NAME = " ORDER BY d.DeviceHostName";

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	private static String placeholders(int n) {
		StringBuilder sb = new StringBuilder(n == 0 ? "NULL" : "?");
		for (int i = 1; i < n; i++)
			sb.append(",?");
		return sb.toString();
	}

	private Map deviceMap(String sql, Object[] args) {
		final Map map = new LinkedHashMap();
		jdbcTemplate.query(sql, args, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				map.put(Integer.valueOf(rs.getInt(1)), rs.getString(2));
			}
		});
		return map;
	}

	/**
	 * @return the devices (Device) of the OS
	 */
	public List getDevicesForOs(String os) {
		return jdbcTemplate.query("SELECT DeviceId, DeviceHostName, DeviceIPAddress, HostOS, HostOSName FROM devices WHERE HostOS = ? AND Retire <> 1"
				+ " ORDER BY DeviceHostName", new Object[] { os }, new RowMapper() {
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
	 * @return the devices whose OS has the OS role, as options (host name, device id)
	 */
	public List getDevicesForOsList(String osRole) {
		List osList = OsRoleMetaData.getOsListForRole(osRole);
		List options = new ArrayList();
		for (Iterator it = deviceMap(DEVICES + " AND d.HostOS IN (" + placeholders(osList.size()) + ")" + BY_NAME, osList.toArray()).entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			options.add(new SelectOption((String) e.getValue(), ((Integer) e.getKey()).intValue()));
		}
		return options;
	}

	/**
	 * @return the NAS devices (no parent, not VMs) with shares of their own or of their child devices
	 */
	public Map getNasDevicesWithShares() {
		return deviceMap(DEVICES + " AND (d.parentDeviceId IS NULL OR d.parentDeviceId <= 0) AND COALESCE(d.HostOS, '') <> ?"
				+ " AND EXISTS (SELECT 1 FROM nas_shares s INNER JOIN devices c ON c.DeviceId = s.DeviceID WHERE c.DeviceId = d.DeviceId"
				+ " OR c.parentDeviceId = d.DeviceId)" + BY_NAME, new Object[] { VMWARE_VM });
	}

	/**
	 * @return the devices of the OS that have shares
	 */
	public Map getNasDevicesWithSharesForHostOs(String hostOs) {
		return deviceMap(DEVICES + " AND d.HostOS = ?" + HAS_SHARES + BY_NAME, new Object[] { hostOs });
	}

	/**
	 * @return the VMs with shares that run on the ESX servers (Device)
	 */
	public Map getVmDevicesWithShares(List esxDevices) {
		List args = new ArrayList();
		args.add(VMWARE_VM);
		args.add(Integer.valueOf(VCMetaData.ESX_TO_VM));
		for (Iterator it = esxDevices.iterator(); it.hasNext();)
			args.add(((Device) it.next()).getDeviceId());
		return deviceMap(DEVICES + " AND d.HostOS = ?" + HAS_SHARES + " AND d.DeviceId IN (SELECT toId FROM vmware_relationships WHERE type = ?"
				+ " AND fromId IN (" + placeholders(esxDevices.size()) + "))" + BY_NAME, args.toArray());
	}

	/**
	 * @return the devices with shares under the parent: the VMs of an ESX server for "VMware VM",
	 *         else the child devices
	 */
	public Map getNasDevicesWithSharesForParent(String deviceType, int parentDeviceId) {
		if (VMWARE_VM.equals(deviceType))
			return deviceMap(DEVICES + " AND d.HostOS = ?" + HAS_SHARES + " AND d.DeviceId IN (SELECT toId FROM vmware_relationships WHERE type = ?"
					+ " AND fromId = ?)" + BY_NAME, new Object[] { deviceType, Integer.valueOf(VCMetaData.ESX_TO_VM), Integer.valueOf(parentDeviceId) });
		return deviceMap(DEVICES + " AND d.parentDeviceId = ?" + HAS_SHARES + BY_NAME, new Object[] { Integer.valueOf(parentDeviceId) });
	}

	/**
	 * @return the child devices of the device
	 */
	public Map getChildDevices(int parentDeviceId) {
		return deviceMap(DEVICES + " AND d.parentDeviceId = ?" + BY_NAME, new Object[] { Integer.valueOf(parentDeviceId) });
	}

	/**
	 * @return the child devices of all the devices (a device map)
	 */
	public Map getChildDevicesForDevices(Map devices) {
		Map children = new LinkedHashMap();
		for (Iterator it = devices.keySet().iterator(); it.hasNext();)
			children.putAll(getChildDevices(((Integer) it.next()).intValue()));
		return children;
	}

	/**
	 * Appends the name pattern condition (a regular expression) on the share name column.
	 */
	private static void appendShareFilter(StringBuilder sql, List args, String nameColumn, String regExp, boolean caseSensitive) {
		if (regExp != null && regExp.length() > 0) {
			sql.append(caseSensitive ? " AND BINARY " + nameColumn + " REGEXP ?" : " AND LOWER(" + nameColumn + ") REGEXP LOWER(?)");
			args.add(regExp);
		}
	}

	/**
	 * @return the assignments of the shares of the share type of the devices, with the NAS and host
	 *         names: rows deviceId, shareName, hostId, shareLevel, nasName, hostName
	 */
	private List assignments(Collection deviceIds, String regExp, boolean caseSensitive, String shareType) {
		List args = new ArrayList(deviceIds);
		args.add(shareType);
		StringBuilder sql = new StringBuilder("SELECT r.deviceid deviceId, r.shareName, r.hostid hostId, r.shareLevel, n.DeviceHostName nasName,"
				+ " h.DeviceHostName hostName FROM remote_shares_assignment r INNER JOIN devices n ON n.DeviceId = r.deviceid"
				+ " INNER JOIN devices h ON h.DeviceId = r.hostid WHERE r.deviceid IN (").append(placeholders(deviceIds.size()))
				.append(") AND EXISTS (SELECT 1 FROM nas_shares s WHERE s.DeviceID = r.deviceid AND s.ShareName = r.shareName AND s.ShareType = ?)");
		appendShareFilter(sql, args, "r.shareName", regExp, caseSensitive);
		sql.append(" ORDER BY n.DeviceHostName, r.shareName, h.DeviceHostName");
		return jdbcTemplate.queryForList(sql.toString(), args.toArray());
	}

	/**
	 * @param devices the device map entries whose shares are listed
	 * @return { the unassigned shares, the assignments } of the share type whose names match the
	 *         pattern (null: all), as options
	 */
	public List[] getAvailableNasSharesForDevices(List devices, String regExp, boolean caseSensitive, String shareType, String deviceType) {
		List ids = new ArrayList();
		for (Iterator it = devices.iterator(); it.hasNext();)
			ids.add(((Map.Entry) it.next()).getKey());

		List args = new ArrayList(ids);
		args.add(shareType);
		StringBuilder sql = new StringBuilder("SELECT DISTINCT s.DeviceID, s.ShareName, d.DeviceHostName FROM nas_shares s INNER JOIN devices d"
				+ " ON d.DeviceId = s.DeviceID WHERE s.DeviceID IN (").append(placeholders(ids.size())).append(") AND s.ShareType = ?"
				+ " AND NOT EXISTS (SELECT 1 FROM remote_shares_assignment r WHERE r.deviceid = s.DeviceID AND r.shareName = s.ShareName)");
		appendShareFilter(sql, args, "s.ShareName", regExp, caseSensitive);
		sql.append(" ORDER BY d.DeviceHostName, s.ShareName");
		final List available = new ArrayList();
		jdbcTemplate.query(sql.toString(), args.toArray(), new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				SelectOption so = new SelectOption();
				so.setLabel(rs.getString(3) + ": " + rs.getString(2));
				so.setValue(rs.getInt(1) + "|" + rs.getString(2));
				available.add(so);
			}
		});

		List selected = new ArrayList();
		for (Iterator it = assignments(ids, regExp, caseSensitive, shareType).iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			SelectOption so = new SelectOption();
			so.setLabel(row.get("nasName") + ": " + row.get("shareName") + " -> " + row.get("hostName") + " (" + row.get("shareLevel") + ")");
			so.setValue(row.get("deviceId") + "|" + row.get("shareName") + "|" + row.get("hostId") + "|" + row.get("shareLevel"));
			selected.add(so);
		}
		return new List[] { available, selected };
	}

	/**
	 * @param nasDeviceSelected the NAS device (for "VMware VM" the ESX server), -1 for all
	 * @return the assignments (NasSharesAssignment) of the shares of the share type of the device
	 *         and the devices under it whose names match the pattern
	 */
	public List getShares(int nasDeviceSelected, String regExp, boolean caseSensitive, String shareType, String deviceType) {
		Map devices;
		if (VMWARE_VM.equals(deviceType))
			devices = nasDeviceSelected == -1 ? getNasDevicesWithSharesForHostOs(VMWARE_VM) : getNasDevicesWithSharesForParent(deviceType, nasDeviceSelected);
		else if (nasDeviceSelected == -1) {
			devices = getNasDevicesWithShares();
			devices.putAll(getChildDevicesForDevices(devices));
		} else
			devices = getChildDevices(nasDeviceSelected);
		Set ids = new LinkedHashSet(devices.keySet());
		if (nasDeviceSelected != -1)
			ids.add(Integer.valueOf(nasDeviceSelected));

		List shares = new ArrayList();
		for (Iterator it = assignments(ids, regExp, caseSensitive, shareType).iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			shares.add(new NasSharesAssignment(((Number) row.get("deviceId")).intValue(), ((Number) row.get("hostId")).intValue(),
					(String) row.get("shareName"), ((Number) row.get("shareLevel")).intValue()));
		}
		return shares;
	}

	/**
	 * Replaces the assignments of shares by the selected ones and queues a shares push to every host
	 * whose shares changed.
	 *
	 * @param shares the assignments (NasSharesAssignment) the selection replaces
	 * @param selectedShares the selected assignments as "deviceId|shareName|hostId|shareLevel"
	 */
	public void pushSaveShares(List shares, List selectedShares) {
		List chosen = new ArrayList();
		if (selectedShares != null) {
			for (Iterator it = selectedShares.iterator(); it.hasNext();) {
				String value = String.valueOf(it.next());
				int first = value.indexOf('|');
				int last = value.lastIndexOf('|');
				int beforeLast = last < 0 ? -1 : value.lastIndexOf('|', last - 1);
				if (first < 0 || beforeLast <= first) {
					LOG.error("Ignoring malformed share assignment: " + value);
					continue;
				}
				chosen.add(new NasSharesAssignment(Integer.parseInt(value.substring(0, first)), Integer.parseInt(value.substring(beforeLast + 1, last)),
						value.substring(first + 1, beforeLast), Integer.parseInt(value.substring(last + 1))));
			}
		}
		List removed = new ArrayList();
		for (Iterator it = shares.iterator(); it.hasNext();) {
			Object share = it.next();
			if (!chosen.contains(share))
				removed.add(share);
		}
		NasSharesMetaData.deleteShareAssignment(removed);
		NasSharesMetaData.addShareAssignment(chosen);

		Set hosts = new LinkedHashSet();
		for (Iterator it = removed.iterator(); it.hasNext();)
			hosts.add(Integer.valueOf(((NasSharesAssignment) it.next()).getHostId()));
		for (Iterator it = chosen.iterator(); it.hasNext();)
			hosts.add(Integer.valueOf(((NasSharesAssignment) it.next()).getHostId()));
		long now = System.currentTimeMillis();
		for (Iterator it = hosts.iterator(); it.hasNext();)
			AgentSetupMetaData.insertPushItem(new AgentPushItem(((Integer) it.next()).intValue(), now, "Remote Shares", 0L, 0, SHARES_PUSH_TYPE, 0,
					"Remote Shares"));
		LOG.info(removed.size() + " share assignments removed, " + chosen.size() + " saved; shares pushed to " + hosts.size() + " hosts");
	}
}
