package com.melnoto.domain;

import java.util.List;

/**
 * Hourly throughput of an Isilon cluster in MB per second (in or out), with the times they belong to.
 */
public class IsilonThroughPutTemplate {

	private List throughPutValues;
	private List timeValues;

	public IsilonThroughPutTemplate(List throughPutValues, List timeValues) {
		this.throughPutValues = throughPutValues;
		this.timeValues = timeValues;
	}

	public List getThroughPutValues() {
		return throughPutValues;
	}

	public List getTimeValues() {
		return timeValues;
	}

}
