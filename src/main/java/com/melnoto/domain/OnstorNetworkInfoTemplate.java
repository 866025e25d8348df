package com.melnoto.domain;

import java.util.List;

/**
 * Hourly network traffic of an ONStor filer in MB per second, with the times they belong to.
 */
public class OnstorNetworkInfoTemplate {

	private List networkValues;
	private List timeValues;

	public OnstorNetworkInfoTemplate(List networkValues, List timeValues) {
		this.networkValues = networkValues;
		this.timeValues = timeValues;
	}

	public List getNetworkValues() {
		return networkValues;
	}

	public List getTimeValues() {
		return timeValues;
	}

}
