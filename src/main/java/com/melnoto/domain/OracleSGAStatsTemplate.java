package com.melnoto.domain;

/**
 * SGA statistics of one Oracle server: free server memory and SQL area, both in MB.
 */
public class OracleSGAStatsTemplate {

	private int deviceId;
	private double serverFreeMemoryMb;
	private double sqlAreaMb;

	public OracleSGAStatsTemplate(int deviceId, double serverFreeMemoryMb, double sqlAreaMb) {
		this.deviceId = deviceId;
		this.serverFreeMemoryMb = serverFreeMemoryMb;
		this.sqlAreaMb = sqlAreaMb;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public double getServerFreeMemoryMb() {
		return serverFreeMemoryMb;
	}

	public double getSqlAreaMb() {
		return sqlAreaMb;
	}
}
