package com.melnoto.domain;

import com.melnoto.domain.dto.ESXInfo;
import com.melnoto.domain.dto.VMGroupInfo;
import com.melnoto.domain.dto.VMInfo;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.AgentTypeConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The VMware virtual infrastructure collected from virtual centers and ESX hosts. The hierarchy
 * is kept in vmware_relationships (fromId, toId, type, Time first seen) with the types below;
 * host figures come from vmware_stats_host_current, virtual machines from
 * vmware_virtual_machines and datastores from vmware_datastore_current.
 */
public class VCMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	public static final int VC_TO_ESX = 1;
	public static final int VC_TO_DC = 2;
	public static final int DC_TO_ESX = 3;
	public static final int ESX_TO_VM = 4;
	public static final int ESX_TO_DATASTORE = 7;
	public static final int VC_TO_CLUSTER = 10;
	public static final int DC_TO_CLUSTER = 11;
	public static final int CLUSTER_TO_ESX = 12;
	public static final int ESX_GROUP_TO_ESX = 21;

	/** Status codes of a host or virtual machine (overallStatus green, yellow, red, gray; no row). */
	public static final int STATUS_OK = 0;
	public static final int STATUS_WARNING = 1;
	public static final int STATUS_CRITICAL = 2;
	public static final int STATUS_NOT_COLLECTED = 11;
	public static final int STATUS_UNKNOWN = 12;

	private static final double GB = 1024.0 * 1024 * 1024;
	private static final long DAY = 86400000L;

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	private static String placeholders(int n) {
		StringBuilder sb = new StringBuilder(n == 0 ? "NULL" : "?");
		for (int i = 1; i < n; i++)
			sb.append(",?");
		return sb.toString();
	}

	private static Object[] args(List first, Object... more) {
		List<Object> all = new ArrayList<Object>(first);
		Collections.addAll(all, more);
		return all.toArray();
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> ints(String sql, Object... args) {
		return jdbc().queryForList(sql, args, Integer.class);
	}

	/**
	 * The ids related to fromId by the relationship type.
	 */
	private static List<Integer> children(int fromId, int type) {
		return ints("SELECT toId FROM vmware_relationships WHERE fromId = ? AND type = ? ORDER BY toId", fromId, type);
	}

	private static List<Integer> children(List<Integer> fromIds, int type) {
		return ints("SELECT DISTINCT toId FROM vmware_relationships WHERE type = ? AND fromId IN (" + placeholders(fromIds.size())
				+ ") ORDER BY toId", args(Collections.singletonList(type), fromIds.toArray()));
	}

	/**
	 * The relationship type of a filter such as "type = 4".
	 */
	private static int relationType(String relation) {
		return Integer.parseInt(relation.replaceAll("[^0-9]", ""));
	}

	/**
	 * The ESX hosts of a VMware entity of the given type: those of a VC, data center, cluster or
	 * ESX group, an ESX host itself or the host of a virtual machine.
	 */
	private static List<Integer> hostsOf(int id, String type) {
		if (AgentTypeConstants.VMWARE_VC_AGENT.equalsIgnoreCase(type))
			return children(id, VC_TO_ESX);
		if (AgentTypeConstants.VMWARE_DC.equalsIgnoreCase(type))
			return children(id, DC_TO_ESX);
		if (AgentTypeConstants.VMWARE_CS.equalsIgnoreCase(type))
			return children(id, CLUSTER_TO_ESX);
		if ("ESX Group".equalsIgnoreCase(type))
			return children(id, ESX_GROUP_TO_ESX);
		if (AgentTypeConstants.VMWARE_VM.equalsIgnoreCase(type))
			return ints("SELECT fromId FROM vmware_relationships WHERE toId = ? AND type = ?", id, ESX_TO_VM);
		return new ArrayList<Integer>(Collections.singletonList(id));
	}

	private static int statusCode(String overallStatus) {
		if (overallStatus == null)
			return STATUS_NOT_COLLECTED;
		if (overallStatus.equalsIgnoreCase("green"))
			return STATUS_OK;
		if (overallStatus.equalsIgnoreCase("yellow"))
			return STATUS_WARNING;
		if (overallStatus.equalsIgnoreCase("red"))
			return STATUS_CRITICAL;
		return STATUS_UNKNOWN;
	}

	private static String statusDescription(int code) {
		switch (code) {
		case STATUS_OK: return "OK";
		case STATUS_WARNING: return "Warning";
		case STATUS_CRITICAL: return "Critical";
		case STATUS_NOT_COLLECTED: return "Not collected yet";
		default: return "Unknown";
		}
	}

	/**
	 * Totals of the hosts: hostCount, vmCount, datastoreCount, cpuTotalMhz, cpuUsedMhz,
	 * memoryTotalMB, memoryUsedMB, storageTotalGB and storageUsedGB.
	 */
	private static Map<String, Object> totals(List<Integer> hosts) {
		final Map<String, Object> m = new LinkedHashMap<String, Object>();
		Object[] ids = hosts.toArray();
		String in = placeholders(hosts.size());
		jdbc().query("SELECT COUNT(*), COALESCE(SUM(cpuMhz), 0), COALESCE(SUM(cpuUsageMhz), 0), COALESCE(SUM(memoryMB), 0), "
				+ "COALESCE(SUM(memoryUsageMB), 0) FROM vmware_stats_host_current WHERE deviceId IN (" + in + ")", ids, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				m.put("cpuTotalMhz", rs.getLong(2));
				m.put("cpuUsedMhz", rs.getLong(3));
				m.put("memoryTotalMB", rs.getLong(4));
				m.put("memoryUsedMB", rs.getLong(5));
				return null;
			}
		});
		m.put("hostCount", hosts.size());
		m.put("vmCount", jdbc().queryForInt("SELECT COUNT(DISTINCT toId) FROM vmware_relationships WHERE type = ? AND fromId IN (" + in + ")",
				args(Collections.singletonList(ESX_TO_VM), ids)));
		jdbc().query("SELECT COUNT(*), COALESCE(SUM(capacity_in_bytes), 0), COALESCE(SUM(capacity_in_bytes - freespace_in_bytes), 0) "
				+ "FROM vmware_datastore_current WHERE dataStoreId IN (SELECT toId FROM vmware_relationships WHERE type = ? AND fromId IN (" + in + "))",
				args(Collections.singletonList(ESX_TO_DATASTORE), ids), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				m.put("datastoreCount", rs.getInt(1));
				m.put("storageTotalGB", rs.getLong(2) / GB);
				m.put("storageUsedGB", rs.getLong(3) / GB);
				return null;
			}
		});
		return m;
	}

	private static double num(Map<String, Object> m, String key) {
		return ((Number) m.get(key)).doubleValue();
	}

	private static double percent(double part, double whole) {
		return whole > 0 ? part * 100.0 / whole : 0;
	}

	private static ESXInfo esxInfo(int deviceId, String hostName, String status, Map<String, Object> t) {
		ESXInfo info = new ESXInfo();
		info.setDeviceId(deviceId);
		info.setHostName(hostName);
		info.setStatus(status);
		info.setVmCount(((Number) t.get("vmCount")).intValue());
		info.setCpuUsagePercent(percent(num(t, "cpuUsedMhz"), num(t, "cpuTotalMhz")));
		info.setMemoryUsagePercent(percent(num(t, "memoryUsedMB"), num(t, "memoryTotalMB")));
		info.setStorageUsedGb(num(t, "storageUsedGB"));
		info.setStorageTotalGb(num(t, "storageTotalGB"));
		return info;
	}

	/**
	 * The status code of each host (STATUS_NOT_COLLECTED without a stats row).
	 */
	private static Map<Integer, Integer> hostStatus(List<Integer> hosts) {
		final Map<Integer, Integer> status = new HashMap<Integer, Integer>();
		for (Integer h : hosts)
			status.put(h, STATUS_NOT_COLLECTED);
		jdbc().query("SELECT deviceId, overallStatus FROM vmware_stats_host_current WHERE deviceId IN (" + placeholders(hosts.size()) + ")",
				hosts.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				status.put(rs.getInt(1), statusCode(rs.getString(2)));
				return null;
			}
		});
		return status;
	}

	/**
	 * The VMware hierarchy: per relationship type (as a String key) a HashMap from the parent id
	 * to the List of its child ids (Strings), e.g. "2" maps each VC to its data centers and "21"
	 * each ESX group to its hosts. Children that are retired devices are left out.
	 */
	public static Map getTree() {
		final Map<String, HashMap<String, List<String>>> tree = new HashMap<String, HashMap<String, List<String>>>();
		jdbc().query("SELECT r.type, r.fromId, r.toId FROM vmware_relationships r LEFT JOIN devices d ON d.DeviceId = r.toId "
				+ "WHERE r.type = ? OR d.Retire <> 1 ORDER BY r.type, r.fromId, d.DeviceHostName", new Object[] { ESX_TO_DATASTORE }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				String type = rs.getString(1);
				String from = rs.getString(2);
				if (!tree.containsKey(type))
					tree.put(type, new LinkedHashMap<String, List<String>>());
				if (!tree.get(type).containsKey(from))
					tree.get(type).put(from, new ArrayList<String>());
				tree.get(type).get(from).add(rs.getString(3));
				return null;
			}
		});
		return tree;
	}

	/**
	 * The datastores of every ESX host, rows (Map) of deviceId, hostName, dataStoreId, name,
	 * capacityGB and freeGB, by host and datastore name.
	 */
	public static List getDataStoreMap() {
		return jdbc().queryForList("SELECT r.fromId AS deviceId, d.DeviceHostName AS hostName, ds.dataStoreId, ds.Name AS name, "
				+ "ds.capacity_in_bytes / ? AS capacityGB, ds.freespace_in_bytes / ? AS freeGB FROM vmware_relationships r "
				+ "INNER JOIN vmware_datastore_current ds ON ds.dataStoreId = r.toId INNER JOIN devices d ON d.DeviceId = r.fromId "
				+ "WHERE r.type = ? AND d.Retire <> 1 ORDER BY d.DeviceHostName, ds.Name", GB, GB, ESX_TO_DATASTORE);
	}

	/**
	 * The ESX host as it is ([0]) and with noOfVM more virtual machines of ramSizeMB memory,
	 * diskSizeGB storage and cpuMhz CPU each (0: the host's current average per virtual
	 * machine) ([1]). Storage is that of the named datastore of the host, or of all its datastores.
	 */
	public static ESXInfo[] getLoadSimulator(int esxDeviceId, String datastore, int noOfVM, long ramSizeMB, float diskSizeGB, int cpuMhz) {
		return simulate(esxDeviceId, datastore, noOfVM, ramSizeMB, diskSizeGB, cpuMhz);
	}

	/**
	 * The ESX host as it is ([0]) and with the physical host virtualized onto it ([1]): the
	 * memory and CPU it uses (newest asset and real-time rows) and its used file system space.
	 */
	public static ESXInfo[] getP2VSimulator(int esxDeviceId, String datastore, int physicalDeviceId) {
		double memoryMB = 0, cpuCores = 0;
		List<Map<String, Object>> asset = jdbc().queryForList("SELECT a.physicalMemoryMB, a.processorCount, COALESCE(s.memoryPercent, 100) AS memoryPercent, "
				+ "COALESCE(s.cpuPercent, 100) AS cpuPercent FROM ent_asset_info a LEFT JOIN agent_rt_stats s ON s.DeviceId = a.DeviceId "
				+ "AND s.Time = (SELECT MAX(t.Time) FROM agent_rt_stats t WHERE t.DeviceId = a.DeviceId) WHERE a.DeviceId = ? "
				+ "ORDER BY a.Time DESC LIMIT 1", physicalDeviceId);
		if (!asset.isEmpty()) {
			Map<String, Object> a = asset.get(0);
			memoryMB = num(a, "physicalMemoryMB") * num(a, "memoryPercent") / 100;
			cpuCores = num(a, "processorCount") * num(a, "cpuPercent") / 100;
		}
		double diskGB = jdbc().queryForObject("SELECT COALESCE(SUM(UsedMB), 0) FROM ent_host_disk_usage_current WHERE DeviceId = ? AND spType = 'FS'",
				new Object[] { physicalDeviceId }, Double.class) / 1024;
		List<Map<String, Object>> esx = jdbc().queryForList("SELECT cpuMhz, numCpu FROM vmware_stats_host_current WHERE deviceId = ?", esxDeviceId);
		double mhzPerCore = esx.isEmpty() || num(esx.get(0), "numCpu") <= 0 ? 0 : num(esx.get(0), "cpuMhz") / num(esx.get(0), "numCpu");
		return simulate(esxDeviceId, datastore, 1, memoryMB, diskGB, cpuCores * mhzPerCore);
	}

	private static ESXInfo[] simulate(int esxDeviceId, String datastore, int vms, double ramMBPerVm, double diskGBPerVm, double cpuMhzPerVm) {
		Device esx = DeviceMetaData.getDevice(esxDeviceId);
		String name = esx == null ? String.valueOf(esxDeviceId) : esx.getHostName();
		List<Integer> host = Collections.singletonList(esxDeviceId);
		Map<String, Object> t = totals(host);
		List<Map<String, Object>> ds = jdbc().queryForList("SELECT capacity_in_bytes / ? AS total, (capacity_in_bytes - freespace_in_bytes) / ? AS used "
				+ "FROM vmware_datastore_current WHERE Name = ? AND dataStoreId IN (SELECT toId FROM vmware_relationships WHERE fromId = ? AND type = ?)",
				GB, GB, datastore, esxDeviceId, ESX_TO_DATASTORE);
		if (!ds.isEmpty()) {
			t.put("storageTotalGB", ds.get(0).get("total"));
			t.put("storageUsedGB", ds.get(0).get("used"));
		}
		String status = statusDescription(hostStatus(host).get(esxDeviceId));
		ESXInfo current = esxInfo(esxDeviceId, name, status, t);
		int vmCount = ((Number) t.get("vmCount")).intValue();
		double perVmMhz = cpuMhzPerVm > 0 ? cpuMhzPerVm : vmCount > 0 ? num(t, "cpuUsedMhz") / vmCount : 0;
		t.put("vmCount", vmCount + vms);
		t.put("cpuUsedMhz", num(t, "cpuUsedMhz") + vms * perVmMhz);
		t.put("memoryUsedMB", num(t, "memoryUsedMB") + vms * ramMBPerVm);
		t.put("storageUsedGB", num(t, "storageUsedGB") + vms * diskGBPerVm);
		return new ESXInfo[] { current, esxInfo(esxDeviceId, name, status, t) };
	}

	private static void sortByCpu(List<ESXInfo> list, final boolean ascending) {
		Collections.sort(list, new Comparator<ESXInfo>() {
			public int compare(ESXInfo a, ESXInfo b) {
				int c = Double.compare(a.getCpuUsagePercent(), b.getCpuUsagePercent());
				return ascending ? c : -c;
			}
		});
	}

	/**
	 * ESXInfo of every cluster of the VC or data center parentId (all clusters for -1) with the
	 * totals of its hosts and its worst host status, by CPU usage (descending unless ascending),
	 * at most limit of them (all for 0).
	 */
	public static List getClusterSummaryInfo(int parentId, int limit, boolean ascending) {
		List<Integer> clusters = parentId == -1
				? ints("SELECT DeviceId FROM devices WHERE HostOS = ? AND Retire <> 1", AgentTypeConstants.VMWARE_CS)
				: ints("SELECT toId FROM vmware_relationships WHERE fromId = ? AND type IN (?, ?)", parentId, VC_TO_CLUSTER, DC_TO_CLUSTER);
		List<ESXInfo> result = new ArrayList<ESXInfo>();
		for (Integer id : clusters) {
			Device cluster = DeviceMetaData.getDevice(id, false);
			if (cluster == null)
				continue;
			List<Integer> hosts = children(id, CLUSTER_TO_ESX);
			int worst = hosts.isEmpty() ? STATUS_NOT_COLLECTED : STATUS_OK;
			for (Integer code : hostStatus(hosts).values())
				if (code != STATUS_OK && (worst == STATUS_OK || code == STATUS_CRITICAL))
					worst = code;
			result.add(esxInfo(id, cluster.getHostName(), statusDescription(worst), totals(hosts)));
		}
		sortByCpu(result, ascending);
		return limit > 0 && result.size() > limit ? new ArrayList<ESXInfo>(result.subList(0, limit)) : result;
	}

	/**
	 * ESXInfo of every ESX host related to fromId by the relationship type (to any parent for
	 * -1), by CPU usage (descending unless ascending).
	 */
	public static List getESXInfoforType(int fromId, int type, boolean ascending) {
		List<Integer> hosts = fromId == -1 ? ints("SELECT DISTINCT toId FROM vmware_relationships WHERE type = ?", type) : children(fromId, type);
		Map<Integer, Integer> status = hostStatus(hosts);
		List<ESXInfo> result = new ArrayList<ESXInfo>();
		for (Integer id : hosts) {
			Device esx = DeviceMetaData.getDevice(id, false);
			if (esx != null)
				result.add(esxInfo(id, esx.getHostName(), statusDescription(status.get(id)), totals(Collections.singletonList(id))));
		}
		sortByCpu(result, ascending);
		return result;
	}

	/**
	 * Asset summary of a VMware entity (type "VMware VC", "VMware DC", "VMware CLUSTER",
	 * "VMware ESX", "VMware VM" or "ESX Group"): the totals of its hosts, dcCount and
	 * clusterCount where it has them, the virtual machine's own figures for a virtual machine,
	 * and for an entity of several hosts "individulStatus": per status code (String) the List of
	 * its host Devices.
	 */
	public static Map getAssetInfo(int id, String type) {
		List<Integer> hosts = hostsOf(id, type);
		Map<String, Object> m = totals(hosts);
		if (AgentTypeConstants.VMWARE_VC_AGENT.equalsIgnoreCase(type)) {
			m.put("dcCount", children(id, VC_TO_DC).size());
			m.put("clusterCount", children(id, VC_TO_CLUSTER).size());
		} else if (AgentTypeConstants.VMWARE_DC.equalsIgnoreCase(type)) {
			m.put("clusterCount", children(id, DC_TO_CLUSTER).size());
		}
		if (AgentTypeConstants.VMWARE_VM.equalsIgnoreCase(type)) {
			List<Map<String, Object>> vm = jdbc().queryForList("SELECT * FROM vmware_virtual_machines WHERE deviceId = ?", id);
			if (!vm.isEmpty())
				m.putAll(vm.get(0));
		} else if (!AgentTypeConstants.VMWARE_ESX_AGENT.equalsIgnoreCase(type)) {
			Map<String, List<Device>> byStatus = new HashMap<String, List<Device>>();
			for (Map.Entry<Integer, Integer> e : hostStatus(hosts).entrySet()) {
				Device d = DeviceMetaData.getDevice(e.getKey(), false);
				if (d == null)
					continue;
				d.setStatusCode(e.getValue());
				d.setStatusDescription(statusDescription(e.getValue()));
				String key = String.valueOf(e.getValue());
				if (!byStatus.containsKey(key))
					byStatus.put(key, new ArrayList<Device>());
				byStatus.get(key).add(d);
			}
			m.put("individulStatus", byStatus);
		}
		return m;
	}

	private static List top(String sql, String order, int limit, Object... args) {
		List<Object> all = new ArrayList<Object>();
		Collections.addAll(all, args);
		all.add(limit > 0 ? limit : Integer.MAX_VALUE);
		return jdbc().query(sql + " ORDER BY value " + ("ASC".equalsIgnoreCase(order) ? "ASC" : "DESC") + " LIMIT ?", all.toArray(),
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new TopTenTemplate(rs.getString(1), rs.getDouble(2));
					}
				});
	}

	/**
	 * The top ESX hosts related to id by the relation ("type = N") by "CPU" or "RAM" usage
	 * (percent), or their datastores by used percent ("DS"), or their virtual machines by
	 * committed storage in GB ("VMDK"), as TopTenTemplate. For "type = 4" id is an ESX host or
	 * a virtual machine.
	 */
	public static List getUsageBy(int id, String by, String order, int limit, String relation) {
		int type = relationType(relation);
		List<Integer> hosts = type == ESX_TO_VM ? Collections.singletonList(id) : children(id, type);
		List<Integer> vms = children(hosts, ESX_TO_VM);
		if (type == ESX_TO_VM && vms.isEmpty())
			vms = Collections.singletonList(id);
		String hostIn = placeholders(hosts.size());
		if ("CPU".equalsIgnoreCase(by) || "RAM".equalsIgnoreCase(by)) {
			String value = "CPU".equalsIgnoreCase(by) ? "s.cpuUsageMhz * 100 / s.cpuMhz" : "s.memoryUsageMB * 100 / s.memoryMB";
			return top("SELECT d.DeviceHostName, " + value + " AS value FROM vmware_stats_host_current s INNER JOIN devices d ON d.DeviceId = s.deviceId "
					+ "WHERE s.deviceId IN (" + hostIn + ") AND d.Retire <> 1", order, limit, hosts.toArray());
		}
		if ("DS".equalsIgnoreCase(by))
			return top("SELECT ds.Name, (ds.capacity_in_bytes - ds.freespace_in_bytes) * 100 / ds.capacity_in_bytes AS value FROM vmware_datastore_current ds "
					+ "WHERE ds.dataStoreId IN (SELECT toId FROM vmware_relationships WHERE type = ? AND fromId IN (" + hostIn + ")) "
					+ "OR ds.dataStoreId IN (SELECT datastoreid FROM vmware_datastore_file_info WHERE virtualmachineid IN (" + placeholders(vms.size()) + "))",
					order, limit, args(Arrays.asList(args(Collections.singletonList(ESX_TO_DATASTORE), hosts.toArray())), vms.toArray()));
		return vmTop(vms, "VMDK", order, limit);
	}

	/**
	 * The top virtual machines related to id by the relation ("type = 4": those of an ESX host;
	 * the virtual machine id itself when it has none) by "CPU" or "RAM" usage (percent), or by
	 * committed storage in GB ("DS", "VMDK"), as TopTenTemplate.
	 */
	public static List getVMUsageBy(int id, String by, String order, int limit, String relation) {
		List<Integer> vms = children(id, relationType(relation));
		if (vms.isEmpty())
			vms = Collections.singletonList(id);
		return vmTop(vms, by, order, limit);
	}

	private static List vmTop(List<Integer> vms, String by, String order, int limit) {
		String value = "CPU".equalsIgnoreCase(by) ? "vm.cpuUsagePercent" : "RAM".equalsIgnoreCase(by) ? "vm.memUsagePercent"
				: "vm.committed_in_bytes / " + GB;
		return top("SELECT d.DeviceHostName, " + value + " AS value FROM vmware_virtual_machines vm INNER JOIN devices d ON d.DeviceId = vm.deviceId "
				+ "WHERE vm.deviceId IN (" + placeholders(vms.size()) + ") AND d.Retire <> 1", order, limit, vms.toArray());
	}

	/**
	 * The device related to deviceId as its parent by the relationship type (e.g. 4: the ESX
	 * host of a virtual machine, 12: the cluster of an ESX host), null if none.
	 */
	public static Device getPredecessorHost(int deviceId, int type) {
		List<Integer> parents = ints("SELECT fromId FROM vmware_relationships WHERE toId = ? AND type = ? ORDER BY fromId", deviceId, type);
		return parents.isEmpty() ? null : DeviceMetaData.getDevice(parents.get(0));
	}

	/**
	 * Per day of the last days (oldest first), as VMWareTrendingChartTag draws it: the running and
	 * the not running virtual machines of the entity (type "VMware Group": the VMs of the device
	 * group id; otherwise as getAssetInfo) that existed then, by when their host first reported
	 * them, and the end of the day (ms). A machine runs while its overallStatus is green, yellow or
	 * red.
	 */
	public static long[][] getTrendingData(int days, int id, String type) {
		List<Integer> vms = "VMware Group".equalsIgnoreCase(type)
				? ints("SELECT d.DeviceId FROM devices d INNER JOIN devicetogroups dg ON dg.DeviceId = d.DeviceId WHERE dg.GroupId = ? AND d.HostOS = ? AND d.Retire <> 1",
						id, AgentTypeConstants.VMWARE_VM)
				: children(hostsOf(id, type), ESX_TO_VM);
		List<Map<String, Object>> firstSeen = jdbc().queryForList("SELECT MIN(r.Time) AS since, MAX(m.overallStatus IN ('green', 'yellow', 'red')) AS running"
				+ " FROM vmware_relationships r LEFT JOIN vmware_virtual_machines m ON m.deviceId = r.toId WHERE r.type = ? AND r.toId IN ("
				+ placeholders(vms.size()) + ") GROUP BY r.toId", args(Collections.singletonList(ESX_TO_VM), vms.toArray()));
		long[][] trend = new long[days][3];
		long now = System.currentTimeMillis();
		for (int i = 0; i < days; i++) {
			trend[i][2] = now - (days - 1 - i) * DAY;
			for (Map<String, Object> vm : firstSeen) {
				Number since = (Number) vm.get("since");
				Number running = (Number) vm.get("running");
				if (since != null && since.longValue() <= trend[i][2])
					trend[i][running != null && running.intValue() == 1 ? 0 : 1]++;
			}
		}
		return trend;
	}

	/**
	 * ESX hosts that belong to no VC, data center or cluster, by name.
	 */
	public static List getUnassignedESX() {
		List<Device> result = new ArrayList<Device>();
		for (Integer id : ints("SELECT DeviceId FROM devices WHERE HostOS = ? AND Retire <> 1 AND DeviceId NOT IN "
				+ "(SELECT toId FROM vmware_relationships WHERE type IN (?, ?, ?)) ORDER BY DeviceHostName",
				AgentTypeConstants.VMWARE_ESX_AGENT, VC_TO_ESX, DC_TO_ESX, CLUSTER_TO_ESX)) {
			Device d = DeviceMetaData.getDevice(id);
			if (d != null)
				result.add(d);
		}
		return result;
	}

	/**
	 * The virtual machines of the devices (VMInfo), by name.
	 */
	public static VMGroupInfo getVMGroupSummaryInfo(List devices) {
		List<Object> ids = new ArrayList<Object>();
		for (Iterator it = devices.iterator(); it.hasNext();)
			ids.add(((Device) it.next()).getDeviceId());
		List vms = jdbc().query("SELECT vm.*, d.DeviceHostName FROM vmware_virtual_machines vm INNER JOIN devices d ON d.DeviceId = vm.deviceId "
				+ "WHERE vm.deviceId IN (" + placeholders(ids.size()) + ") ORDER BY d.DeviceHostName", ids.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				VMInfo vm = new VMInfo();
				vm.setDeviceId(rs.getInt("deviceId"));
				vm.setHostName(rs.getString("DeviceHostName"));
				String os = rs.getString("guestOs");
				String lower = os == null ? "" : os.toLowerCase();
				vm.setGuestOs(os);
				vm.setOsCategory(lower.contains("windows") ? 1 : lower.contains("linux") ? 2 : lower.contains("solaris") ? 3 : 4);
				vm.setNumCpu(rs.getInt("numCpu"));
				vm.setMemoryMB(rs.getLong("memoryMB"));
				long committed = rs.getLong("committed_in_bytes");
				long provisioned = committed + rs.getLong("uncommitted_in_bytes");
				vm.setStorageBytes(provisioned);
				vm.setCpuUsage(rs.getDouble("cpuUsagePercent"));
				vm.setMemUsage(rs.getDouble("memUsagePercent"));
				vm.setVmdkUsage(percent(committed, provisioned));
				vm.setStatus(statusDescription(statusCode(rs.getString("overallStatus"))));
				return vm;
			}
		});
		return new VMGroupInfo(vms);
	}

	/**
	 * The ESX hosts of the VC and their virtual machines.
	 */
	public static List<Integer> getChildDevicesForVC(int vcDeviceId) {
		List<Integer> hosts = children(vcDeviceId, VC_TO_ESX);
		List<Integer> result = new ArrayList<Integer>(hosts);
		result.addAll(children(hosts, ESX_TO_VM));
		return result;
	}

	/**
	 * The agents that collect the VC and its child devices: each device's proxy agent (parent
	 * device), or the device itself when it has none, except for a virtual machine.
	 */
	public static List<Integer> getAgentDeviceIdForVCAndChildDevices(List<Integer> childDeviceIds, int vcDeviceId) {
		List<Integer> ids = new ArrayList<Integer>(childDeviceIds);
		ids.add(vcDeviceId);
		return ints("SELECT DISTINCT IF(parentDeviceId > 0, parentDeviceId, DeviceId) FROM devices WHERE DeviceId IN (" + placeholders(ids.size())
				+ ") AND Retire <> 1 AND (parentDeviceId > 0 OR HostOS <> ?)", args(ids, AgentTypeConstants.VMWARE_VM));
	}

	/**
	 * Recomputes the age category of every virtual machine from the categories (day thresholds)
	 * of the server setup value type: for "vmAgeCategories" by how long ago its host first
	 * reported it (vmware_age_category_relationship), for "vmAgeCategoriesByLastAccessTime" by
	 * the newest access time of its files (vmware_age_category_access_time).
	 */
	public static void updateVMAgeCategoryData(String type) {
		boolean byAccess = "vmAgeCategoriesByLastAccessTime".equalsIgnoreCase(type);
		String table = byAccess ? "vmware_age_category_access_time" : "vmware_age_category_relationship";
		String since = byAccess ? "(SELECT MAX(f.access_time) FROM vmware_datastore_file_info f WHERE f.virtualmachineid = r.toId)" : "MIN(r.Time)";
		List<Object> args = new ArrayList<Object>();
		StringBuilder category = new StringBuilder("0");
		StringTokenizer st = new StringTokenizer(String.valueOf(ServerSetupMetaData.getSSPValue(type)), ",");
		long now = System.currentTimeMillis();
		while (st.hasMoreTokens()) {
			String days = st.nextToken().trim();
			if (days.matches("[0-9]+")) {
				category.append(" + (COALESCE(").append(since).append(", ?) <= ?)");
				args.add(now);
				args.add(now - Long.parseLong(days) * DAY);
			}
		}
		args.add(ESX_TO_VM);
		JdbcTemplate jdbc = jdbc();
		jdbc.update("DELETE FROM " + table);
		int rows = jdbc.update("INSERT INTO " + table + " (virtualMachineId, deviceId, categoryId) SELECT r.toId, r.toId, " + category
				+ " FROM vmware_relationships r WHERE r.type = ? GROUP BY r.toId", args.toArray());
		LOG.info("VM age categories (" + type + ") recomputed for " + rows + " virtual machines");
	}
}
