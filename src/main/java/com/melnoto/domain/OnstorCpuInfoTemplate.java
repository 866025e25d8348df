package com.melnoto.domain;

import java.util.List;

/**
 * Hourly CPU busy percentages of an ONStor filer, with the times they belong to.
 */
public class OnstorCpuInfoTemplate {

	private List cpuValues;
	private List timeValues;

	public OnstorCpuInfoTemplate(List cpuValues, List timeValues) {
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
