package com.melnoto.profiler.managers;

import com.melnoto.domain.IsilonCPUInfoTemplate;
import com.melnoto.domain.IsilonClusterUsageTemplate;
import com.melnoto.domain.IsilonThroughPutTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.IsilonClusterStatus;
import com.melnoto.profiler.domain.IsilonClusterStatusId;
import com.melnoto.profiler.managers.support.HourlySeries;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the collected data of Isilon clusters for their console page.
 */
public class IsilonManager {

	/**
	 * @return one Object[] {IsilonClusterStatus, Device} per cluster status row of the device
	 */
	public List getIsilonClusterStatus(String deviceId) {
		final Device device = ((DeviceManager) SpringApplicationContext.getBean("deviceManager")).findById(Integer.parseInt(deviceId));
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT DeviceId, ClusterName, Time, ClusterGUID, ClusterHealth FROM isilon_cluster_status WHERE DeviceId = ? ORDER BY Time ASC",
				new Object[] {new Integer(deviceId)}, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						IsilonClusterStatusId id = new IsilonClusterStatusId();
						id.setDeviceId(rs.getInt(1));
						id.setClusterName(rs.getString(2));
						IsilonClusterStatus status = new IsilonClusterStatus();
						status.setId(id);
						status.setTime(rs.getLong(3));
						status.setClusterGUID(rs.getString(4));
						status.setClusterHealth(rs.getString(5));
						return new Object[] {status, device};
					}
				});
	}

	/**
	 * @return capacity, used and available MB of the cluster as last collected (all 0 when none was)
	 */
	public IsilonClusterUsageTemplate getClusterUsage(Integer deviceId) {
		List rows = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT CapacityMB, UsedMB, AvailableMB FROM isilon_cluster_usage WHERE DeviceId = ? ORDER BY Time DESC LIMIT 1",
				new Object[] {deviceId}, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new IsilonClusterUsageTemplate(rs.getDouble(1), rs.getDouble(2), rs.getDouble(3));
					}
				});
		return rows.isEmpty() ? new IsilonClusterUsageTemplate(0, 0, 0) : (IsilonClusterUsageTemplate) rows.get(0);
	}

	/**
	 * @return the hourly CPU busy percentages of the cluster within the period
	 */
	public IsilonCPUInfoTemplate getCPUBusy(String deviceId, TimePeriodTemplate timePeriod) {
		List[] series = HourlySeries.read("isilon_sum_perf", "CpuBusy", new Integer(deviceId), timePeriod);
		return new IsilonCPUInfoTemplate(series[0], series[1]);
	}

	/**
	 * @return the hourly inbound throughput of the cluster in MB per second within the period
	 */
	public IsilonThroughPutTemplate getThroughPutMBPerSecIn(String deviceId, TimePeriodTemplate timePeriod) {
		List[] series = HourlySeries.read("isilon_sum_perf", "ThroughPutMBSecIn", new Integer(deviceId), timePeriod);
		return new IsilonThroughPutTemplate(series[0], series[1]);
	}

	/**
	 * @return the hourly outbound throughput of the cluster in MB per second within the period
	 */
	public IsilonThroughPutTemplate getThroughPutMBPerSecOut(String deviceId, TimePeriodTemplate timePeriod) {
		List[] series = HourlySeries.read("isilon_sum_perf", "ThroughPutMBSecOut", new Integer(deviceId), timePeriod);
		return new IsilonThroughPutTemplate(series[0], series[1]);
	}
}
