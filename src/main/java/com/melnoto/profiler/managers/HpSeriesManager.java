package com.melnoto.profiler.managers;

import com.melnoto.domain.HpNetworkInfoTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.profiler.domain.HpClusterAsset;
import com.melnoto.profiler.domain.HpGroupInfoAsset;
import com.melnoto.profiler.managers.support.HourlySeries;
import com.melnoto.spring.SpringApplicationContext;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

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
		List[] series = HourlySeries.read("hp_sum_perf", "TotalLatency, TotalOpsPerSec", deviceId, timePeriod);
		return new HpNetworkInfoTemplate(series[0], series[1], series[2]);
	}
}
