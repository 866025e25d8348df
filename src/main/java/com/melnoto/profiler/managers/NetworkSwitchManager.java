package com.melnoto.profiler.managers;

import com.melnoto.domain.NetworkSwitchNetworkInfoTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.profiler.domain.Mib2System;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;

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
		final List mbPerSec = new ArrayList();
		final List packetsPerSec = new ArrayList();
		final List times = new ArrayList();
		SpringApplicationContext.createJdbcTemplate().query(
				"SELECT NetworkMbPerSec, NetworkPacketsPerSec, Time FROM switch_sum_perf WHERE DeviceId = ? AND Time > ? AND Time <= ? AND SummaryUnit = 'Hourly' ORDER BY Time ASC",
				new Object[] {deviceId, timePeriod.getStartTime(), timePeriod.getEndTime()}, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						mbPerSec.add(new Double(rs.getDouble(1)));
						packetsPerSec.add(new Double(rs.getDouble(2)));
						times.add(new Long(rs.getLong(3)));
						return null;
					}
				});
		return new NetworkSwitchNetworkInfoTemplate(mbPerSec, packetsPerSec, times);
	}
}
