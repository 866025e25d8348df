package com.melnoto.profiler.managers;

import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.LUNTopTenViews;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * The LUNs of LUN groups (luns_allocation) with their current performance and capacity
 * (lun_performance_current). Group id "-1" stands for every LUN group.
 */
public class LUNGroupManager {

	private static final String METRICS = "avgTotalIOPerSec|avgLatencyMs|avgReadIOPerSec|avgWriteIOPerSec";

	static final RowMapper TOP_TEN_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			LUNTopTenViews view = new LUNTopTenViews();
			view.getId().setDeviceId(rs.getInt("DeviceId"));
			view.getId().setElementName(rs.getString("lunName"));
			view.setAvgTotalIOPerSec(rs.getDouble("avgTotalIOPerSec"));
			view.setAvgLatencyMs(rs.getDouble("avgLatencyMs"));
			view.setAvgReadIOPerSec(rs.getDouble("avgReadIOPerSec"));
			view.setAvgWriteIOPerSec(rs.getDouble("avgWriteIOPerSec"));
			Device device = new Device(rs.getInt("DeviceId"));
			device.setDeviceHostName(rs.getString("DeviceHostName"));
			device.setDeviceIpAddress(rs.getString("DeviceIPAddress"));
			device.setHostOs(rs.getString("HostOS"));
			return new Object[] { view, device };
		}
	};

	/**
	 * The ten LUNs of every LUN group highest in the metric, as { LUNTopTenViews, Device }.
	 */
	public List getLUNTopTenViews(String metric) {
		return getLUNTopTenViews(metric, "-1");
	}

	/**
	 * The ten LUNs of the group highest in the metric (avgTotalIOPerSec, avgLatencyMs,
	 * avgReadIOPerSec or avgWriteIOPerSec), as { LUNTopTenViews, Device }.
	 */
	public List getLUNTopTenViews(String metric, String groupId) {
		if (!metric.matches(METRICS))
			throw new IllegalArgumentException("Unknown LUN metric: " + metric);
		return SpringApplicationContext.createJdbcTemplate().query("SELECT l.DeviceId, l.lunName, l.avgTotalIOPerSec, l.avgLatencyMs,"
				+ " l.avgReadIOPerSec, l.avgWriteIOPerSec, d.DeviceHostName, d.DeviceIPAddress, d.HostOS FROM lun_performance_current l"
				+ " INNER JOIN devices d ON d.DeviceId = l.DeviceId WHERE d.Retire <> 1 AND EXISTS (SELECT 1 FROM luns_allocation a"
				+ " WHERE a.DeviceId = l.DeviceId AND a.LunName = l.lunName AND (a.GroupId = ? OR ? = -1)) ORDER BY l." + metric + " DESC LIMIT 10",
				new Object[] { Integer.valueOf(groupId), Integer.valueOf(groupId) }, TOP_TEN_MAPPER);
	}

	/**
	 * The capacity of the group's LUNs (every LUN group's, one row each, for "-1") as rows with
	 * groupId, groupName, lunCount, capacityGB and usedGB.
	 */
	public List<Map<String, Object>> getLUNGroupCapacity(String groupId) {
		return SpringApplicationContext.createJdbcTemplate().queryForList("SELECT g.groupId, g.groupName, COUNT(l.lunName) lunCount,"
				+ " COALESCE(SUM(l.capacityMB), 0) / 1024 capacityGB, COALESCE(SUM(l.usedMB), 0) / 1024 usedGB FROM groups g"
				+ " INNER JOIN luns_allocation a ON a.GroupId = g.groupId LEFT JOIN lun_performance_current l ON l.DeviceId = a.DeviceId AND l.lunName = a.LunName"
				+ " WHERE g.groupId = ? OR ? = -1 GROUP BY g.groupId, g.groupName ORDER BY g.groupName", Integer.valueOf(groupId), Integer.valueOf(groupId));
	}
}
