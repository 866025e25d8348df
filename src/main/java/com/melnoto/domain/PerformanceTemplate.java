package com.melnoto.domain;

import com.melnoto.domain.reportScheduling.TimePeriodTemplate;

import java.util.List;

/**
 * One performance series of a device: values and their sample times (same index, same sample)
 * over a time period.
 */
public class PerformanceTemplate {

	private int deviceId;
	private List values;
	private List times;
	private TimePeriodTemplate timePeriod;

	public PerformanceTemplate(int deviceId, List values, List times, TimePeriodTemplate timePeriod) {
		this.deviceId = deviceId;
		this.values = values;
		this.times = times;
		this.timePeriod = timePeriod;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public List getValues() {
		return values;
	}

	public List getTimes() {
		return times;
	}

	public TimePeriodTemplate getTimePeriod() {
		return timePeriod;
	}
}
