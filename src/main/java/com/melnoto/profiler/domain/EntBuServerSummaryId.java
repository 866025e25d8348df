/*
 * Holds the three parts that together identify one summary row. Each part is set separately, and
 * nothing checks that any of them is present.
 */
package com.melnoto.profiler.domain;

/**
 * Key of a row of ent_bu_server_summary: device, time and summary unit.
 */
public class EntBuServerSummaryId implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int deviceId;
	private long time;
	/**
	 * Kept as the string given. A null unit is accepted like any other value.
	 */
	private String summaryUnit;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getSummaryUnit() {
		return summaryUnit;
	}

	public void setSummaryUnit(String summaryUnit) {
		this.summaryUnit = summaryUnit;
	}
}
