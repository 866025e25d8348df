package com.melnoto.domain;

import java.util.List;

/**
 * Hourly traffic of a network switch in Mb and packets per second, with the times they belong to.
 */
public class NetworkSwitchNetworkInfoTemplate {

	private List networkMbPerSecValues;
	private List networkPacketsPerSecValues;
	private List timeValues;

	public NetworkSwitchNetworkInfoTemplate(List networkMbPerSecValues, List networkPacketsPerSecValues, List timeValues) {
		this.networkMbPerSecValues = networkMbPerSecValues;
		this.networkPacketsPerSecValues = networkPacketsPerSecValues;
		this.timeValues = timeValues;
	}

	public List getNetworkMbPerSecValues() {
		return networkMbPerSecValues;
	}

	public List getNetworkPacketsPerSecValues() {
		return networkPacketsPerSecValues;
	}

	public List getTimeValues() {
		return timeValues;
	}

}
