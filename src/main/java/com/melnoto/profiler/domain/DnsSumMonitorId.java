package com.melnoto.profiler.domain;

/**
 * Key of a row of dns_sum_monitor: device and time.
 */
public class DnsSumMonitorId {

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
