package com.melnoto.domain;

/**
 * Capacity of an Isilon cluster. The values are collected in MB; convertToGb turns them into GB.
 */
public class IsilonClusterUsageTemplate {

	private double capacity;
	private double used;
	private double available;

	public IsilonClusterUsageTemplate(double capacity, double used, double available) {
		this.capacity = capacity;
		this.used = used;
		this.available = available;
	}

	public double getCapacity() {
		return capacity;
	}

	public double getUsed() {
		return used;
	}

	public double getAvailable() {
		return available;
	}

	/**
	 * Converts capacity, used and available space from MB to GB.
	 */
	public void convertToGb() {
		capacity = capacity / 1024.0;
		used = used / 1024.0;
		available = available / 1024.0;
	}

}
