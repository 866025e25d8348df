/*
 * Carries the latest CPU, memory and disk use of one agent's host, with its disk forecast, as a
 * plain bean whose fields are only set and read through paired accessors.
 */
package com.melnoto.domain;

/**
 * Latest real-time statistics of an agent: CPU, memory and disk use and the disk forecast of its host.
 */
public class AgentMetrics {

	private int deviceId;
	private String hostName;
	private String agentType;
	/**
	 * The three percentages are plain doubles; the setters copy them unchanged and do not hold
	 * them to a 0 to 100 range.
	 */
	private double cpuPercent;
	private double memoryPercent;
	private double diskPercent;
	/**
	 * The forecast is kept as text rather than a number, so whatever format the caller gives is
	 * passed through as is.
	 */
	private String diskForecast;
	/**
	 * The time is stored as a long and returned unchanged; its unit depends on whoever fills the
	 * bean.
	 */
	private long time;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getAgentType() {
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public double getCpuPercent() {
		return cpuPercent;
	}

	public void setCpuPercent(double cpuPercent) {
		this.cpuPercent = cpuPercent;
	}

	public double getMemoryPercent() {
		return memoryPercent;
	}

	public void setMemoryPercent(double memoryPercent) {
		this.memoryPercent = memoryPercent;
	}

	public double getDiskPercent() {
		return diskPercent;
	}

	public void setDiskPercent(double diskPercent) {
		this.diskPercent = diskPercent;
	}

	public String getDiskForecast() {
		return diskForecast;
	}

	public void setDiskForecast(String diskForecast) {
		this.diskForecast = diskForecast;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
