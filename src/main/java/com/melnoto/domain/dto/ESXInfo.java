/*
 * A plain data holder for one host's figures: every field has a getter and setter, nothing is
 * derived or checked, and unset numbers read as 0 and unset strings as null.
 */
package com.melnoto.domain.dto;

/**
 * Summary of a VMware ESX host for the virtual center console.
 */
public class ESXInfo {

	private int deviceId;
	private String hostName;
	private String status;
	private int vmCount;
	private double cpuUsagePercent;
	private double memoryUsagePercent;
	/**
	 * Used and total storage are kept as separate values; no ratio is computed here, and nothing
	 * ties used to stay at or below total.
	 */
	private double storageUsedGb;
	private double storageTotalGb;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getVmCount() {
		return vmCount;
	}

	public void setVmCount(int vmCount) {
		this.vmCount = vmCount;
	}

	public double getCpuUsagePercent() {
		return cpuUsagePercent;
	}

	public void setCpuUsagePercent(double cpuUsagePercent) {
		this.cpuUsagePercent = cpuUsagePercent;
	}

	public double getMemoryUsagePercent() {
		return memoryUsagePercent;
	}

	public void setMemoryUsagePercent(double memoryUsagePercent) {
		this.memoryUsagePercent = memoryUsagePercent;
	}

	public double getStorageUsedGb() {
		return storageUsedGb;
	}

	public void setStorageUsedGb(double storageUsedGb) {
		this.storageUsedGb = storageUsedGb;
	}

	public double getStorageTotalGb() {
		return storageTotalGb;
	}

	public void setStorageTotalGb(double storageTotalGb) {
		this.storageTotalGb = storageTotalGb;
	}
}
