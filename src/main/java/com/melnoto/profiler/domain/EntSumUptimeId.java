package com.melnoto.profiler.domain;

/**
 * Key of a row of ent_sum_uptime: device and time.
 */
public class EntSumUptimeId {

	private int deviceId;
	private long time;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
