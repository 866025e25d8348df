package com.melnoto.profiler.managers;

import com.melnoto.domain.HpNetworkInfoTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.profiler.domain.HpClusterAsset;
import com.melnoto.profiler.domain.HpGroupInfoAsset;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the collected data of HP storage clusters for their console page.
 */
public class HpSeriesManager {

	/**
	 * @return the latest cluster asset row of the device, or null when none was collected
	 */
	public HpClusterAsset getConsoleStatusClusterAssetInfo(Integer deviceId) {
		List rows = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT * FROM hp_cluster_asset WHERE DeviceId = ? ORDER BY Time DESC LIMIT 1",
				new Object[] {deviceId}, new BeanPropertyRowMapper(HpClusterAsset.class));
		return rows.isEmpty() ? null : (HpClusterAsset) rows.get(0);
	}

	/**
	 * @return the latest management group row of the device, or null
	 */
	public HpGroupInfoAsset getConsoleStatusGroupAssetInfo(Integer deviceId) {
		List rows = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT * FROM hp_group_asset WHERE DeviceId = ? ORDER BY Time DESC LIMIT 1",
				new Object[] {deviceId}, new BeanPropertyRowMapper(HpGroupInfoAsset.class));
		return rows.isEmpty() ? null : (HpGroupInfoAsset) rows.get(0);
	}

	/**
	 * @return the ten largest volumes of the cluster as rows (column name to value)
	 */
	public List getTopTenVolumesList(Integer deviceId) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT VolumeName, ClusterName, SizeMB, UsedMB, Replication, Status FROM hp_volumes WHERE DeviceId = ? ORDER BY UsedMB DESC LIMIT 10",
				new Object[] {deviceId});
	}

	/**
	 * @return the hourly total latency and operations per second of the cluster within the period
	 */
	public HpNetworkInfoTemplate getNetworkInfo(Integer deviceId, TimePeriodTemplate timePeriod) {
		final List latency = new ArrayList();
		final List ops = new ArrayList();
		final List times = new ArrayList();
		SpringApplicationContext.createJdbcTemplate().query(
				"SELECT TotalLatency, TotalOpsPerSec, Time FROM hp_sum_perf WHERE DeviceId = ? AND Time > ? AND Time <= ? AND SummaryUnit = 'Hourly' ORDER BY Time ASC",
				new Object[] {deviceId, timePeriod.getStartTime(), timePeriod.getEndTime()}, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						latency.add(new Double(rs.getDouble(1)));
						ops.add(new Double(rs.getDouble(2)));
						times.add(new Long(rs.getLong(3)));
						return null;
					}
				});
		return new HpNetworkInfoTemplate(latency, ops, times);
	}
}
