package com.melnoto.domain;

/**
 * Space of the file system volumes of an HP PolyServe cluster, in MB.
 */
public class HpPolyServeVolumeUsageTemplate {

	private double totalMB;
	private double usedMB;
	private double freeMB;

	public HpPolyServeVolumeUsageTemplate(double totalMB, double usedMB, double freeMB) {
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
