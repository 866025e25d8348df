package com.melnoto.profiler.managers;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.VCMetaData;
import com.melnoto.profiler.domain.HostSharesDiscoveryAssignment;
import com.melnoto.profiler.domain.VmwareAssetVm;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Which proxy agents discover the shares of which VMware virtual machines
 * (host_shares_discovery_assignment). VMs are picked by the ESX hosts holding them (ESX id -1:
 * VMs no ESX host holds) and a regular expression on their names. An assignment is posted as
 * "vmDeviceId|hostName|ipAddress|proxyDeviceId", optionally followed by "|flag".
 */
public class VmSharesAssignmentManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** Push type of the shares a host analyses. */
	private static final int SHARES_PUSH_TYPE = 104;

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	/**
	 * Condition on the VM device d: held by one of the ESX hosts and named to match.
	 */
	private static String vmFilter(String regExp, boolean caseSensitive, List esxDeviceIds, List<Object> args) {
		StringBuilder ids = new StringBuilder("0");
		boolean unheld = false;
		for (Iterator it = esxDeviceIds.iterator(); it.hasNext();) {
			int id = Integer.parseInt(String.valueOf(it.next()));
			unheld |= id == -1;
			ids.append(',').append(id);
		}
		String held = "SELECT 1 FROM vmware_relationships r WHERE r.toId = d.DeviceId AND r.type = " + VCMetaData.ESX_TO_VM;
		StringBuilder sql = new StringBuilder(" AND (EXISTS (" + held + " AND r.fromId IN (" + ids + "))");
		sql.append(unheld ? " OR NOT EXISTS (" + held + "))" : ")");
		if (regExp != null && regExp.length() > 0) {
			sql.append(caseSensitive ? " AND d.DeviceHostName REGEXP BINARY ?" : " AND LOWER(d.DeviceHostName) REGEXP LOWER(?)");
			args.add(regExp);
		}
		return sql.toString();
	}

	/**
	 * The devices whose OS has the OS role, as options (host name, device id).
	 */
	public List getDevicesForOsList(String osRole) {
		List osList = OsRoleMetaData.getOsListForRole(osRole);
		List options = new ArrayList();
		if (osList.isEmpty())
			return options;
		StringBuilder in = new StringBuilder("?");
		for (int i = 1; i < osList.size(); i++)
			in.append(",?");
		for (Map<String, Object> row : jdbc().queryForList("SELECT DeviceId, DeviceHostName FROM devices WHERE Retire <> 1 AND HostOS IN (" + in
				+ ") ORDER BY DeviceHostName", osList.toArray()))
			options.add(new SelectOption((String) row.get("DeviceHostName"), ((Number) row.get("DeviceId")).intValue()));
		return options;
	}

	/**
	 * The unassigned VMs of the ESX hosts matching the expression, as { VmwareAssetVm, host name,
	 * device address }.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getVmDevicesForESX(String regExp, boolean caseSensitive, List esxDeviceIds) {
		List<Object> args = new ArrayList<Object>();
		String filter = vmFilter(regExp, caseSensitive, esxDeviceIds, args);
		return jdbc().query("SELECT d.DeviceId, v.ipAddress, d.DeviceHostName, d.DeviceIPAddress FROM devices d"
				+ " INNER JOIN vmware_virtual_machines v ON v.deviceId = d.DeviceId WHERE d.Retire <> 1"
				+ " AND NOT EXISTS (SELECT 1 FROM host_shares_discovery_assignment a WHERE a.fkDeviceId = d.DeviceId)" + filter
				+ " ORDER BY d.DeviceHostName", args.toArray(), new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new Object[] { new VmwareAssetVm(rs.getInt(1), rs.getString(2)), rs.getString(3), rs.getString(4) };
					}
				});
	}

	/**
	 * The assignments of the VMs of the ESX hosts matching the expression.
	 */
	@SuppressWarnings("unchecked")
	public List<HostSharesDiscoveryAssignment> getAssignedDevicesForEsx(String regExp, boolean caseSensitive, List esxDeviceIds) {
		List<Object> args = new ArrayList<Object>();
		String filter = vmFilter(regExp, caseSensitive, esxDeviceIds, args);
		return jdbc().query("SELECT a.fkDeviceId, a.hostName, a.ipAddress, a.fkDeviceId_Proxy FROM host_shares_discovery_assignment a"
				+ " INNER JOIN devices d ON d.DeviceId = a.fkDeviceId WHERE d.Retire <> 1" + filter + " ORDER BY a.hostName", args.toArray(),
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new HostSharesDiscoveryAssignment(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4));
					}
				});
	}

	/**
	 * Replaces the current assignments with the selected ones and queues a shares push to every
	 * proxy agent whose assignments changed.
	 */
	public void pushSaveVmAssignments(List currentAssignments, List selected) {
		JdbcTemplate jdbcTemplate = jdbc();
		Set<Integer> proxies = new LinkedHashSet<Integer>();
		for (Iterator it = currentAssignments.iterator(); it.hasNext();) {
			HostSharesDiscoveryAssignment a = (HostSharesDiscoveryAssignment) it.next();
			jdbcTemplate.update("DELETE FROM host_shares_discovery_assignment WHERE fkDeviceId = ?", a.getFkDeviceId());
			proxies.add(a.getFkDeviceId_Proxy());
		}
		if (selected != null)
			for (Iterator it = selected.iterator(); it.hasNext();) {
				String[] parts = String.valueOf(it.next()).split("\\|");
				if (parts.length < 4) {
					LOG.error("Ignoring malformed share discovery assignment: " + Arrays.toString(parts));
					continue;
				}
				int proxy = Integer.parseInt(parts[3].trim());
				jdbcTemplate.update("REPLACE INTO host_shares_discovery_assignment (fkDeviceId, hostName, ipAddress, fkDeviceId_Proxy) VALUES (?, ?, ?, ?)",
						Integer.parseInt(parts[0].trim()), parts[1], parts[2], proxy);
				proxies.add(proxy);
			}
		long now = System.currentTimeMillis();
		for (Integer proxy : proxies)
			AgentSetupMetaData.insertPushItem(new AgentPushItem(proxy, now, "Remote Shares", 0L, 0, SHARES_PUSH_TYPE, 0, "Remote Shares"));
		LOG.info("Share discovery assignments saved; shares pushed to " + proxies.size() + " proxy agents");
	}
}
