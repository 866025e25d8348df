package com.melnoto.domain;

import java.util.List;

/**
 * Hourly CPU busy percentages of an Isilon cluster, with the times they belong to.
 */
public class IsilonCPUInfoTemplate {

	private List cpuValues;
	private List timeValues;

	public IsilonCPUInfoTemplate(List cpuValues, List timeValues) {
		this.cpuValues = cpuValues;
		this.timeValues = timeValues;
	}

	public List getCpuValues() {
		return cpuValues;
	}

	public List getTimeValues() {
		return timeValues;
	}

}
