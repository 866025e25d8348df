package com.melnoto.profiler.managers;

import com.melnoto.domain.NetworkSwitchNetworkInfoTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.profiler.domain.Mib2System;
import com.melnoto.profiler.managers.support.HourlySeries;
import com.melnoto.spring.SpringApplicationContext;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * Reads the collected data of network switches for their console page.
 */
public class NetworkSwitchManager {

	/**
	 * @return the latest MIB-II system row of the switch, or null when none was collected
	 */
	public Mib2System getConsoleStatusInfo(Integer deviceId) {
		List rows = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT * FROM mib2_system WHERE DeviceId = ? ORDER BY Time DESC LIMIT 1",
				new Object[] {deviceId}, new BeanPropertyRowMapper(Mib2System.class));
		return rows.isEmpty() ? null : (Mib2System) rows.get(0);
	}

	/**
	 * @return the hourly Mb and packets per second of the switch within the period
	 */
	public NetworkSwitchNetworkInfoTemplate getNetworkInfo(Integer deviceId, TimePeriodTemplate timePeriod) {
		List[] series = HourlySeries.read("switch_sum_perf", "NetworkMbPerSec, NetworkPacketsPerSec", deviceId, timePeriod);
		return new NetworkSwitchNetworkInfoTemplate(series[0], series[1], series[2]);
	}
}
