package com.melnoto.domain;

/**
 * Space of the volumes of an ONStor filer, in MB.
 */
public class OnstorVolumeUsageTemplate {

	private double totalMB;
	private double usedMB;
	private double freeMB;

	public OnstorVolumeUsageTemplate(double totalMB, double usedMB, double freeMB) {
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
