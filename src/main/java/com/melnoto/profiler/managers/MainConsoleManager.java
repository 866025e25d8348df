package com.melnoto.profiler.managers;

import com.melnoto.domain.ClusterHostTemplate;
import com.melnoto.domain.DataUsageDistributionTemplate;
import com.melnoto.domain.RawStorageTemplate;
import com.melnoto.domain.UsableStorageTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Gathers the figures of the main console: storage summaries, virtual infrastructure health
 * and LUN top ten lists.
 */
public class MainConsoleManager {

	private static final long DAY_MS = 86400000L;

	/** The devices the user (two ? of the user id) may see: a root administrator sees every device. */
	private static final String USER_DEVICES = "SELECT ud.DeviceId FROM devices ud WHERE EXISTS (SELECT 1 FROM users au WHERE au.userId = ? AND au.isAdmin = 1)"
			+ " OR ud.DeviceId IN (SELECT dg.DeviceId FROM devicetogroups dg INNER JOIN usertogroups ug ON ug.groupId = dg.GroupId WHERE ug.userId = ?)";

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	private UsableStorageTemplate usable(String title, String categorySql, String where, Object[] args) {
		List rows = jdbcTemplate.queryForList("SELECT " + categorySql + " AS category, SUM(u.UsedMB)/1024 AS usedGb,"
				+ " SUM(u.FreeMB)/1024 AS freeGb FROM ent_host_disk_usage_current u INNER JOIN devices d ON d.DeviceId = u.DeviceId"
				+ " WHERE d.Retire <> 1 AND u.spType = 'FS'" + where + " GROUP BY category ORDER BY category", args);
		List labels = new ArrayList();
		List used = new ArrayList();
		List free = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			labels.add(row.get("category"));
			used.add(new Double(((Number) row.get("usedGb")).doubleValue()));
			free.add(new Double(((Number) row.get("freeGb")).doubleValue()));
		}
		return new UsableStorageTemplate(title, labels, used, free);
	}

	/**
	 * "usableStorage": used and free GB of the user's hosts by operating system; "rawStorage":
	 * allocated and unallocated GB of their SAN storage.
	 */
	public Map getExecutiveStorageSummary(int userId) {
		Map result = new HashMap();
		result.put("usableStorage", usable("Usable Storage", "d.HostOs", " AND d.DeviceId IN (" + USER_DEVICES + ")",
				new Object[] { userId, userId }));
		Map raw = jdbcTemplate.queryForMap("SELECT COALESCE(SUM(u.UsedMB), 0)/1024 AS allocated, COALESCE(SUM(u.FreeMB), 0)/1024 AS unallocated"
				+ " FROM ent_host_disk_usage_current u WHERE u.spType = 'SAN' AND u.DeviceId IN (" + USER_DEVICES + ")",
				new Object[] { userId, userId });
		result.put("rawStorage", new RawStorageTemplate(((Number) raw.get("allocated")).doubleValue(),
				((Number) raw.get("unallocated")).doubleValue()));
		return result;
	}

	private ClusterHostTemplate health(String title, String where, Object[] args) {
		Map row = jdbcTemplate.queryForMap("SELECT COALESCE(SUM(IF(LastCollectTime >= ?, 1, 0)), 0) AS up,"
				+ " COALESCE(SUM(IF(LastCollectTime < ? AND LastCollectTime >= ?, 1, 0)), 0) AS warning,"
				+ " COALESCE(SUM(IF(LastCollectTime < ? OR LastCollectTime IS NULL, 1, 0)), 0) AS error"
				+ " FROM devices WHERE Retire <> 1" + where, concat(healthArgs(), args));
		return new ClusterHostTemplate(title, ((Number) row.get("up")).intValue(), ((Number) row.get("warning")).intValue(),
				((Number) row.get("error")).intValue());
	}

	/**
	 * Thresholds of the health counts: collected within a day is up, within a week a warning, else an error.
	 */
	private Object[] healthArgs() {
		long now = System.currentTimeMillis();
		return new Object[] { now - DAY_MS, now - DAY_MS, now - 7 * DAY_MS, now - 7 * DAY_MS };
	}

	private static Object[] concat(Object[] a, Object[] b) {
		Object[] r = new Object[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * "storageByType": used and free GB of the VMware hosts by type; "clusterHostHealth": health of
	 * the VMware hosts; "dataUsageDistribution": used GB per VMware host type.
	 */
	public Map getVirtualInfrastructureData() {
		Map result = new HashMap();
		UsableStorageTemplate byType = usable("Storage by Type", "d.HostOs", " AND d.HostOs LIKE ?", new Object[] { "VMware%" });
		result.put("storageByType", byType);
		result.put("clusterHostHealth", health("Cluster/Host Health", " AND HostOs LIKE ?", new Object[] { "VMware%" }));
		Map distribution = new LinkedHashMap();
		for (int i = 0; i < byType.getLabels().size(); i++) {
			distribution.put(byType.getLabels().get(i), byType.getUsedGb().get(i));
		}
		result.put("dataUsageDistribution", new DataUsageDistributionTemplate("Data Usage Distribution", distribution));
		return result;
	}

	/**
	 * "serverVmHealth": health of the user's servers and virtual machines; "byStorage", "byCpu",
	 * "byMemory": the user's ten hosts with the highest disk, CPU and memory use.
	 */
	public Map gerServerVmHealth(int userId) {
		Map result = new HashMap();
		result.put("serverVmHealth", health("Server/VM Health", " AND DeviceId IN (" + USER_DEVICES + ")", new Object[] { userId, userId }));
		result.put("byStorage", topAgents("diskPercent", userId));
		result.put("byCpu", topAgents("cpuPercent", userId));
		result.put("byMemory", topAgents("memoryPercent", userId));
		return result;
	}

	private List topAgents(String column, int userId) {
		return jdbcTemplate.queryForList("SELECT d.DeviceId, d.DeviceHostName, a." + column + " AS value FROM agent_rt_stats a"
				+ " INNER JOIN devices d ON d.DeviceId = a.DeviceId WHERE a.Time = (SELECT MAX(t.Time) FROM agent_rt_stats t"
				+ " WHERE t.DeviceId = a.DeviceId) AND d.DeviceId IN (" + USER_DEVICES + ") ORDER BY value DESC LIMIT 10",
				new Object[] { userId, userId });
	}

	private static String lunColumn(String metric) {
		if (!metric.matches("avgTotalIOPerSec|avgLatencyMs|avgReadIOPerSec|avgWriteIOPerSec")) {
			throw new IllegalArgumentException("Unknown LUN metric: " + metric);
		}
		return metric;
	}

	@SuppressWarnings("unchecked")
	private List<Object[]> lunTopTen(String metric, String where, Object[] args) {
		return jdbcTemplate.query("SELECT l.DeviceId, l.lunName, l.avgTotalIOPerSec, l.avgLatencyMs, l.avgReadIOPerSec, l.avgWriteIOPerSec,"
				+ " d.DeviceHostName, d.DeviceIPAddress, d.HostOS FROM lun_performance_current l INNER JOIN devices d ON d.DeviceId = l.DeviceId"
				+ " WHERE d.Retire <> 1 AND " + where + " ORDER BY l." + lunColumn(metric) + " DESC LIMIT 10", args, LUNGroupManager.TOP_TEN_MAPPER);
	}

	/**
	 * The ten LUNs of the user's arrays highest in the metric, as { LUNTopTenViews, Device }.
	 */
	public List<Object[]> getLUNTopTenViews(String metric, int userId) {
		return lunTopTen(metric, "l.DeviceId IN (" + USER_DEVICES + ")", new Object[] { userId, userId });
	}

	/**
	 * The ten LUNs of the array highest in the metric, as { LUNTopTenViews, Device }.
	 */
	public List<Object[]> getLUNTopTenViews(String metric, String deviceId) {
		return lunTopTen(metric, "l.DeviceId = ?", new Object[] { Integer.valueOf(deviceId) });
	}
}
