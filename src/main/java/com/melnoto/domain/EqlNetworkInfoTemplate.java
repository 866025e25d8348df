package com.melnoto.domain;

import java.util.List;

/**
 * Hourly total latency and total operations per second of an EqualLogic group, with the times they belong to.
 */
public class EqlNetworkInfoTemplate {

	private List latencyValues;
	private List totalOpsPerSecValues;
	private List timeValues;

	public EqlNetworkInfoTemplate(List latencyValues, List totalOpsPerSecValues, List timeValues) {
		this.latencyValues = latencyValues;
		this.totalOpsPerSecValues = totalOpsPerSecValues;
		this.timeValues = timeValues;
	}

	public List getLatencyValues() {
		return latencyValues;
	}

	public List getTotalOpsPerSecValues() {
		return totalOpsPerSecValues;
	}

	public List getTimeValues() {
		return timeValues;
	}

}
