package com.melnoto.profiler.managers;

import com.melnoto.domain.EqlGroupUsageTemplate;
import com.melnoto.domain.EqlNetworkInfoTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.profiler.domain.EqlStorageGroupAsset;
import com.melnoto.profiler.domain.EqlStorageGroupStatusConfig;
import com.melnoto.profiler.managers.support.HourlySeries;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the collected data of EqualLogic PS series groups for their console page.
 */
public class EquallogicPsSeriesManager {

	/**
	 * @return the latest asset row of the group, or null when none was collected
	 */
	public EqlStorageGroupAsset getConsoleStatusGroupAssetInfo(Integer deviceId) {
		List rows = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT * FROM eql_group_asset WHERE DeviceId = ? ORDER BY Time DESC LIMIT 1",
				new Object[] {deviceId}, new BeanPropertyRowMapper(EqlStorageGroupAsset.class));
		return rows.isEmpty() ? null : (EqlStorageGroupAsset) rows.get(0);
	}

	/**
	 * @return the number of members of the group
	 */
	public int getTotalMembersFromDevices(int deviceId) {
		return SpringApplicationContext.createJdbcTemplate().queryForInt(
				"SELECT COUNT(*) FROM eql_members WHERE DeviceId = ?", new Object[] {new Integer(deviceId)});
	}

	/**
	 * @return the latest status and configuration row of the group, or null
	 */
	public EqlStorageGroupStatusConfig getConsoleStatusGroupConfigInfo(Integer deviceId) {
		List rows = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT * FROM eql_group_status_config WHERE DeviceId = ? ORDER BY Time DESC LIMIT 1",
				new Object[] {deviceId}, new BeanPropertyRowMapper(EqlStorageGroupStatusConfig.class));
		return rows.isEmpty() ? null : (EqlStorageGroupStatusConfig) rows.get(0);
	}

	/**
	 * @return total, used and free MB of the group, summed over its storage pools
	 */
	public EqlGroupUsageTemplate getGroupUsageInfo(Integer deviceId) {
		return (EqlGroupUsageTemplate) SpringApplicationContext.createJdbcTemplate().queryForObject(
				"SELECT COALESCE(SUM(TotalMB), 0), COALESCE(SUM(UsedMB), 0), COALESCE(SUM(FreeMB), 0) FROM eql_storage_pools WHERE DeviceId = ?",
				new Object[] {deviceId}, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new EqlGroupUsageTemplate(rs.getDouble(1), rs.getDouble(2), rs.getDouble(3));
					}
				});
	}

	/**
	 * @return the storage pools of the group as rows (column name to value), by name
	 */
	public List getStoragePoolsList(Integer deviceId) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT PoolName, TotalMB, UsedMB, FreeMB, MemberCount, VolumeCount FROM eql_storage_pools WHERE DeviceId = ? ORDER BY PoolName",
				new Object[] {deviceId});
	}

	/**
	 * @return the ten largest volumes of the group as rows (column name to value)
	 */
	public List getTopTenVolumesList(Integer deviceId) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT VolumeName, PoolName, SizeMB, UsedMB, Status FROM eql_volumes WHERE DeviceId = ? ORDER BY UsedMB DESC LIMIT 10",
				new Object[] {deviceId});
	}

	/**
	 * @return the hourly total latency and operations per second of the group within the period
	 */
	public EqlNetworkInfoTemplate getNetworkInfo(Integer deviceId, TimePeriodTemplate timePeriod) {
		List[] series = HourlySeries.read("eql_sum_perf", "TotalLatency, TotalOpsPerSec", deviceId, timePeriod);
		return new EqlNetworkInfoTemplate(series[0], series[1], series[2]);
	}
}
