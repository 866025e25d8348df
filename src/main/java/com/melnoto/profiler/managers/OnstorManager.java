package com.melnoto.profiler.managers;

import com.melnoto.domain.OnstorCpuInfoTemplate;
import com.melnoto.domain.OnstorNetworkInfoTemplate;
import com.melnoto.domain.OnstorVolumeUsageTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.profiler.domain.OnstorProdInfoAsset;
import com.melnoto.profiler.managers.support.HourlySeries;
import com.melnoto.spring.SpringApplicationContext;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * Reads the collected data of ONStor filers for their console page.
 */
public class OnstorManager {

	/**
	 * @return the hourly CPU busy percentages of the filer within the period
	 */
	public OnstorCpuInfoTemplate getCpuInfo(Integer deviceId, TimePeriodTemplate timePeriod) {
		List[] series = HourlySeries.read("onstor_sum_perf", "CpuBusy", deviceId, timePeriod);
		return new OnstorCpuInfoTemplate(series[0], series[1]);
	}

	/**
	 * @return the hourly network MB per second of the filer within the period
	 */
	public OnstorNetworkInfoTemplate getNetworkInfo(Integer deviceId, TimePeriodTemplate timePeriod) {
		List[] series = HourlySeries.read("onstor_sum_perf", "NetworkMBPerSec", deviceId, timePeriod);
		return new OnstorNetworkInfoTemplate(series[0], series[1]);
	}

	/**
	 * @return the latest product information row of the filer, or null when none was collected
	 */
	public OnstorProdInfoAsset getConsoleStatusInfo(Integer deviceId) {
		List rows = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT * FROM onstor_prod_info_asset WHERE DeviceId = ? ORDER BY Time DESC LIMIT 1",
				new Object[] {deviceId}, new BeanPropertyRowMapper(OnstorProdInfoAsset.class));
		return rows.isEmpty() ? null : (OnstorProdInfoAsset) rows.get(0);
	}

	/**
	 * @return the virtual servers of the filer as rows (column name to value), by name
	 */
	public List getVsvrDeviceInfo(Integer deviceId) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT VsvrName, State, IpAddress, DomainName FROM onstor_vsvr WHERE DeviceId = ? ORDER BY VsvrName",
				new Object[] {deviceId});
	}

	/**
	 * @return total, used and free MB of the filer's volumes
	 */
	public OnstorVolumeUsageTemplate getVolumeUsage(Integer deviceId) {
		double[] usage = HpPolyServeManager.getFileSystemUsage(deviceId);
		return new OnstorVolumeUsageTemplate(usage[0], usage[1], usage[2]);
	}

	/**
	 * @return the ten fullest volumes of the filer (EntHostDiskUsageCurrent)
	 */
	public List getTopTenVolumesList(Integer deviceId) {
		return HpPolyServeManager.getTopTenFileSystems(deviceId);
	}
}
