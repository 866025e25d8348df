package com.melnoto.profiler.managers;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.spring.SpringApplicationContext;

import java.util.List;

/**
 * Checks of the diagnostics page: whether the collector and the agents answer, as their last
 * status refresh recorded in sys_agent_modstatus.
 */
public class DiagnosticManager {

	/**
	 * @return the device id of the collector (the device on this server), 0 when there is none
	 */
	public int getCollectorDeviceId() {
		return Math.max(DeviceMetaData.getCollectorDeviceId(), 0);
	}

	public boolean getCollectorStatus(int collectorDeviceId) {
		return isAgentReachable(collectorDeviceId);
	}

	public boolean getAgentStatus(String deviceId) {
		return isAgentReachable(Integer.parseInt(deviceId));
	}

	/**
	 * @return true when the agent reported its modules and no "could not connect" row ('NA')
	 */
	private boolean isAgentReachable(int deviceId) {
		List<String> names = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT name FROM sys_agent_modstatus WHERE deviceId = ?", String.class, deviceId);
		return !names.isEmpty() && !names.contains("NA");
	}
}
