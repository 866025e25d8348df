/*
 * Immutable holder for three MB figures; the constructor stores them as given and checks no
 * relation between total, available and used.
 */
package com.melnoto.domain;

/**
 * Disk usage of a Celerra data mover in MB.
 */
public class DataMoverDiskUsageTemplate {

	private double totalMb;
	private double availMb;
	private double usedMb;

	public DataMoverDiskUsageTemplate(double totalMb, double availMb, double usedMb) {
		this.totalMb = totalMb;
		this.availMb = availMb;
		this.usedMb = usedMb;
	}

	public double getTotalMb() {
		return totalMb;
	}

	public double getAvailMb() {
		return availMb;
	}

	public double getUsedMb() {
		return usedMb;
	}
}
