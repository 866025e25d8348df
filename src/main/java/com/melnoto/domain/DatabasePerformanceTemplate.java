/*
 * Immutable set of parallel hourly series for one database server over a time period, all passed
 * in through the constructor.
 */
package com.melnoto.domain;

import com.melnoto.domain.reportScheduling.TimePeriodTemplate;

import java.util.List;

/**
 * Hourly performance series of a database server; index i of every list belongs to the same hour.
 */
public class DatabasePerformanceTemplate {

	private int deviceId;
	private List cpuValues;
	private List diskValues;
	private List memValues;
	private List hitRatioValues;
	/**
	 * Each entry names the hour that the entries at the same index in the cpu, disk, memory and
	 * hit ratio lists belong to.
	 */
	private List timeValues;
	private TimePeriodTemplate timePeriod;

	/**
	 * The lists are stored by reference and their lengths are not checked; a caller must give
	 * equal lengths, or reading index i from every list can fail.
	 */
	public DatabasePerformanceTemplate(int deviceId, List cpuValues, List diskValues, List memValues, List hitRatioValues, List timeValues, TimePeriodTemplate timePeriod) {
		this.deviceId = deviceId;
		this.cpuValues = cpuValues;
		this.diskValues = diskValues;
		this.memValues = memValues;
		this.hitRatioValues = hitRatioValues;
		this.timeValues = timeValues;
		this.timePeriod = timePeriod;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public List getCpuValues() {
		return cpuValues;
	}

	public List getDiskValues() {
		return diskValues;
	}

	public List getMemValues() {
		return memValues;
	}

	public List getHitRatioValues() {
		return hitRatioValues;
	}

	public List getTimeValues() {
		return timeValues;
	}

	public TimePeriodTemplate getTimePeriod() {
		return timePeriod;
	}
}
