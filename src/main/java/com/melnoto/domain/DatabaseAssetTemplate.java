package com.melnoto.domain;

/**
 * CPU and memory of a database server (physical memory in MB).
 */
public class DatabaseAssetTemplate {

	private int cpuCount;
	private int cpuCores;
	private double physicalMemory;

	public DatabaseAssetTemplate(int cpuCount, int cpuCores, double physicalMemory) {
		this.cpuCount = cpuCount;
		this.cpuCores = cpuCores;
		this.physicalMemory = physicalMemory;
	}

	public int getCpuCount() {
		return cpuCount;
	}

	public int getCpuCores() {
		return cpuCores;
	}

	public double getPhysicalMemory() {
		return physicalMemory;
	}
}
