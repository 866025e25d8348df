package com.melnoto.domain;

/**
 * Used and free space of a database server at its newest sample time.
 */
public class DatabaseUsageTemplate {

	private int deviceId;
	private double totalUsedMb;
	private double totalFreeMb;

	public DatabaseUsageTemplate(int deviceId, double totalUsedMb, double totalFreeMb) {
		this.deviceId = deviceId;
		this.totalUsedMb = totalUsedMb;
		this.totalFreeMb = totalFreeMb;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public double getTotalUsedMb() {
		return totalUsedMb;
	}

	public double getTotalFreeMb() {
		return totalFreeMb;
	}
}
