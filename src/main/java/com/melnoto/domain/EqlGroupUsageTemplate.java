package com.melnoto.domain;

/**
 * Space of an EqualLogic group, summed over its storage pools, in MB.
 */
public class EqlGroupUsageTemplate {

	private double totalMB;
	private double usedMB;
	private double freeMB;

	public EqlGroupUsageTemplate(double totalMB, double usedMB, double freeMB) {
		this.totalMB = totalMB;
		this.usedMB = usedMB;
		this.freeMB = freeMB;
	}

	public double getTotalMB() {
		return totalMB;
	}

	public double getUsedMB() {
		return usedMB;
	}

	public double getFreeMB() {
		return freeMB;
	}

}
