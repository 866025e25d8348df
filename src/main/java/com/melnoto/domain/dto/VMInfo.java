/*
 * A plain data holder for one virtual machine. VMGroupInfo.value reads deviceId, numCpu, memoryMB,
 * storageBytes, the three usage figures and osCategory as doubles when it summarises a group, so
 * hostName, guestOs and status take part in no summary.
 */
package com.melnoto.domain.dto;

/**
 * A VMware virtual machine of a VM group: its configuration, usage (percent) and guest OS
 * category (1 Windows, 2 Linux, 3 Solaris, 4 others).
 */
public class VMInfo {

	private int deviceId;
	private String hostName;
	private String guestOs;
	/**
	 * Nothing here checks that the code lies in 1 to 4; VMGroupInfo field 10 counts whatever value
	 * is set as its own distinct key.
	 */
	private int osCategory;
	private int numCpu;
	private long memoryMB;
	private long storageBytes;
	/**
	 * When VMGroupInfo counts distinct values it casts these usages to long, so 42.9 and 42.1 both
	 * count under 42.
	 */
	private double cpuUsage;
	private double memUsage;
	private double vmdkUsage;
	private String status;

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

	public String getGuestOs() {
		return guestOs;
	}

	public void setGuestOs(String guestOs) {
		this.guestOs = guestOs;
	}

	public int getOsCategory() {
		return osCategory;
	}

	public void setOsCategory(int osCategory) {
		this.osCategory = osCategory;
	}

	public int getNumCpu() {
		return numCpu;
	}

	public void setNumCpu(int numCpu) {
		this.numCpu = numCpu;
	}

	public long getMemoryMB() {
		return memoryMB;
	}

	public void setMemoryMB(long memoryMB) {
		this.memoryMB = memoryMB;
	}

	/** Provisioned storage (committed and uncommitted) in bytes. */
	public long getStorageBytes() {
		return storageBytes;
	}

	public void setStorageBytes(long storageBytes) {
		this.storageBytes = storageBytes;
	}

	public double getCpuUsage() {
		return cpuUsage;
	}

	public void setCpuUsage(double cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public double getMemUsage() {
		return memUsage;
	}

	public void setMemUsage(double memUsage) {
		this.memUsage = memUsage;
	}

	/** Committed share of the provisioned storage in percent. */
	public double getVmdkUsage() {
		return vmdkUsage;
	}

	public void setVmdkUsage(double vmdkUsage) {
		this.vmdkUsage = vmdkUsage;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
