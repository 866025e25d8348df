package com.melnoto.profiler.managers;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.VCMetaData;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Which agent polls the VMware clusters and ESX hosts (their devices' parentDeviceId), with their
 * virtual centers (vmware_relationships). A VM counts as running when its overall status is green,
 * yellow or red (not gray or uncollected).
 */
public class VCAssignmentManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** Push types of a device's configuration and of a device removed from its old agent. */
	private static final int CONFIGURATION_PUSH_TYPE = 102;
	private static final int REASSIGNED_PUSH_TYPE = 106;

	private static final String DEVICE_COLUMNS = "DeviceId, DeviceHostName, DeviceIPAddress, HostOS, HostOSName";

	private static final Map<String, String> CLUSTER_SORT = new HashMap<String, String>();
	private static final Map<String, String> ESX_SORT = new HashMap<String, String>();
	static {
		CLUSTER_SORT.put("clusterId", "d.DeviceId");
		CLUSTER_SORT.put("clusterName", "d.DeviceHostName");
		CLUSTER_SORT.put("vcName", "vDeviceHostName");
		CLUSTER_SORT.put("pollerName", "pDeviceHostName");
		CLUSTER_SORT.put("esxCount", "c1");
		ESX_SORT.put("esxId", "d.DeviceId");
		ESX_SORT.put("esxName", "d.DeviceHostName");
		ESX_SORT.put("ipAddress", "d.DeviceIPAddress");
		ESX_SORT.put("vcName", "vDeviceHostName");
		ESX_SORT.put("pollerName", "pDeviceHostName");
		ESX_SORT.put("vmCount", "c1");
	}

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	/** The device columns of the alias, named with the prefix ("" for none). */
	private static String columns(String alias, String prefix) {
		StringBuilder sb = new StringBuilder();
		for (String column : DEVICE_COLUMNS.split(", "))
			sb.append(sb.length() == 0 ? "" : ", ").append(alias).append('.').append(column).append(' ').append(prefix).append(column);
		return sb.toString();
	}

	private static Device device(ResultSet rs, String prefix) throws SQLException {
		rs.getInt(prefix + "DeviceId");
		if (rs.wasNull())
			return null;
		Device d = new Device(rs.getInt(prefix + "DeviceId"));
		d.setDeviceHostName(rs.getString(prefix + "DeviceHostName"));
		d.setDeviceIpAddress(rs.getString(prefix + "DeviceIPAddress"));
		d.setHostOs(rs.getString(prefix + "HostOS"));
		d.setHostOsName(rs.getString(prefix + "HostOSName"));
		return d;
	}

	/**
	 * One page of the devices of the OS held by the virtual center (vcId 0: any) through the
	 * relationship type, named to match regEx; rows { device, virtual center, polling agent or
	 * null, Long count1, Long count2 } with the counts given as SQL on device d.
	 */
	private PageableSearchResult find(String os, int vcRelation, String count1, String count2, Map<String, String> sortColumns, int startIndex,
			int results, String sortBy, int dir, int vcId, boolean caseSensitive, String regEx, boolean vcRequired) {
		StringBuilder from = new StringBuilder(" FROM devices d " + (vcRequired ? "INNER" : "LEFT") + " JOIN vmware_relationships r ON r.toId = d.DeviceId AND r.type = "
				+ vcRelation + " LEFT JOIN devices v ON v.DeviceId = r.fromId LEFT JOIN devices p ON p.DeviceId = d.parentDeviceId AND d.parentDeviceId > 0"
				+ " WHERE d.Retire <> 1 AND d.HostOS = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(os);
		if (vcId != 0) {
			from.append(" AND r.fromId = ?");
			args.add(vcId);
		}
		if (regEx != null && regEx.length() > 0) {
			from.append(caseSensitive ? " AND BINARY d.DeviceHostName REGEXP ?" : " AND LOWER(d.DeviceHostName) REGEXP LOWER(?)");
			args.add(regEx);
		}
		long total = jdbc().queryForObject("SELECT COUNT(DISTINCT d.DeviceId)" + from, args.toArray(), Long.class).longValue();
		String sortColumn = sortBy == null ? null : sortColumns.get(sortBy.substring(sortBy.lastIndexOf('.') + 1));
		args.add(startIndex);
		args.add(results);
		List rows = jdbc().query("SELECT " + columns("d", "") + ", " + columns("v", "v") + ", " + columns("p", "p") + ", (" + count1
				+ ") c1, (" + count2 + ") c2" + from + " GROUP BY d.DeviceId ORDER BY " + (sortColumn == null ? "d.DeviceHostName" : sortColumn)
				+ (dir == 1 ? " DESC" : " ASC") + " LIMIT ?, ?", args.toArray(), new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new Object[] { device(rs, ""), device(rs, "v"), device(rs, "p"), rs.getLong("c1"), rs.getLong("c2") };
					}
				});
		PageableSearchResult result = new PageableSearchResult();
		result.setResults(rows);
		result.setTotalRecords(total);
		return result;
	}

	/**
	 * The devices of the OS, by host name.
	 */
	@SuppressWarnings("unchecked")
	public List<Device> getDevicesForOs(String os) {
		return jdbc().query("SELECT " + DEVICE_COLUMNS + " FROM devices WHERE HostOS = ? AND Retire <> 1 ORDER BY DeviceHostName", new Object[] { os },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return device(rs, "");
					}
				});
	}

	/**
	 * One page of the clusters of the virtual center (0: of every one) whose name matches regEx,
	 * each row { cluster, virtual center, polling agent or null, Long ESX hosts with an agent,
	 * Long ESX hosts without }.
	 *
	 * @param dir 0 ascending, 1 descending
	 */
	public PageableSearchResult findClusters(int startIndex, int results, String sortBy, int dir, int vcId, boolean caseSensitive, String regEx) {
		String esx = "SELECT COUNT(*) FROM vmware_relationships ce INNER JOIN devices e ON e.DeviceId = ce.toId WHERE ce.fromId = d.DeviceId AND ce.type = "
				+ VCMetaData.CLUSTER_TO_ESX + " AND e.Retire <> 1 AND ";
		return find(AgentTypeConstants.VMWARE_CS, VCMetaData.VC_TO_CLUSTER, esx + "e.parentDeviceId > 0", esx + "COALESCE(e.parentDeviceId, 0) <= 0",
				CLUSTER_SORT, startIndex, results, sortBy, dir, vcId, caseSensitive, regEx, true);
	}

	/**
	 * One page of the ESX hosts of the virtual center (0: all, with or without one) whose name
	 * matches regEx, each row { ESX host, virtual center or null, polling agent or null, Long VMs,
	 * Long running VMs }.
	 *
	 * @param dir 0 ascending, 1 descending
	 */
	public PageableSearchResult findEsxHosts(int startIndex, int results, String sortBy, int dir, int vcId, boolean caseSensitive, String regEx) {
		String vms = "SELECT COUNT(*) FROM vmware_relationships ev LEFT JOIN vmware_virtual_machines m ON m.deviceId = ev.toId WHERE ev.fromId = d.DeviceId AND ev.type = "
				+ VCMetaData.ESX_TO_VM;
		return find(AgentTypeConstants.VMWARE_ESX_AGENT, VCMetaData.VC_TO_ESX, vms, vms + " AND m.overallStatus IN ('green', 'yellow', 'red')", ESX_SORT,
				startIndex, results, sortBy, dir, vcId, caseSensitive, regEx, vcId != 0);
	}

	/**
	 * Makes the agent poll the devices: a device's old agent is told to drop it and its
	 * configuration is pushed to the new one.
	 */
	private void assign(List<Integer> deviceIds, int agentDeviceId) {
		JdbcTemplate jdbcTemplate = jdbc();
		long now = System.currentTimeMillis();
		for (Integer deviceId : deviceIds) {
			List parents = jdbcTemplate.queryForList("SELECT COALESCE(parentDeviceId, 0) FROM devices WHERE DeviceId = ?", Integer.class, deviceId);
			if (parents.isEmpty() || ((Integer) parents.get(0)).intValue() == agentDeviceId)
				continue;
			int oldAgentId = ((Integer) parents.get(0)).intValue();
			if (oldAgentId > 0)
				AgentSetupMetaData.insertPushItem(new AgentPushItem(oldAgentId, now, "Deleted", 0L, 0, REASSIGNED_PUSH_TYPE, deviceId, "ReAssigning"));
			jdbcTemplate.update("UPDATE devices SET parentDeviceId = ? WHERE DeviceId = ?", agentDeviceId, deviceId);
			AgentSetupMetaData.insertPushItem(new AgentPushItem(deviceId, now, "Configuration", 0L, 0, CONFIGURATION_PUSH_TYPE, deviceId, "Configuration"));
			LOG.info("Device " + deviceId + " assigned to agent " + agentDeviceId);
		}
	}

	/**
	 * Makes the agent poll the clusters and their ESX hosts.
	 */
	@SuppressWarnings("unchecked")
	public void assignClusters(String[] clusterIds, int agentDeviceId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : clusterIds) {
			int clusterId = Integer.parseInt(id.trim());
			ids.add(clusterId);
			ids.addAll(jdbc().queryForList("SELECT toId FROM vmware_relationships WHERE fromId = ? AND type = ?",
					new Object[] { clusterId, VCMetaData.CLUSTER_TO_ESX }, Integer.class));
		}
		assign(ids, agentDeviceId);
	}

	/**
	 * Makes the agent poll the ESX hosts.
	 */
	public void assignESXHosts(String[] esxHostIds, int agentDeviceId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : esxHostIds)
			ids.add(Integer.parseInt(id.trim()));
		assign(ids, agentDeviceId);
	}
}
