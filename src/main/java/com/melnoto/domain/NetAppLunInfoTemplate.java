/*
 * Carries a filer's LUN totals, which getNetAppLUNsInfoForDevice fills through the full
 * constructor from one aggregate query over the current LUN rows; a filer without LUNs gets zeros,
 * not nulls.
 */
package com.melnoto.domain;

/**
 * LUN totals of a NetApp filer in MB.
 */
public class NetAppLunInfoTemplate {

	private int deviceId;
	private int lunCount;
	private double totalMb;
	/**
	 * Size of the LUNs flagged as mapped only, e.g. a mapped 100 MB LUN and an unmapped 50 MB LUN
	 * give totalMb 150 and mappedMb 100.
	 */
	private double mappedMb;
	private int onlineCount;

	public NetAppLunInfoTemplate() {
	}

	public NetAppLunInfoTemplate(int deviceId, int lunCount, double totalMb, double mappedMb, int onlineCount) {
		this.deviceId = deviceId;
		this.lunCount = lunCount;
		this.totalMb = totalMb;
		this.mappedMb = mappedMb;
		this.onlineCount = onlineCount;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getLunCount() {
		return lunCount;
	}

	public void setLunCount(int lunCount) {
		this.lunCount = lunCount;
	}

	public double getTotalMb() {
		return totalMb;
	}

	public void setTotalMb(double totalMb) {
		this.totalMb = totalMb;
	}

	public double getMappedMb() {
		return mappedMb;
	}

	public void setMappedMb(double mappedMb) {
		this.mappedMb = mappedMb;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}
}
