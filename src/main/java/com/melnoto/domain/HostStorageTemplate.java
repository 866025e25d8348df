package com.melnoto.domain;

/**
 * Storage totals of one host OS: host count, local MB and SAN MB.
 */
public class HostStorageTemplate {

	private String os;
	private int hostCount;
	private double localMb;
	private double sanMb;

	public HostStorageTemplate(String os, int hostCount, double localMb, double sanMb) {
		this.os = os;
		this.hostCount = hostCount;
		this.localMb = localMb;
		this.sanMb = sanMb;
	}

	public String getOs() {
		return os;
	}

	public int getHostCount() {
		return hostCount;
	}

	public double getLocalMb() {
		return localMb;
	}

	public double getSanMb() {
		return sanMb;
	}

	/** Local plus SAN MB. */
	public double getTotalMb() {
		return localMb + sanMb;
	}
}
