/*
 * Holds host-discovery form input: included and excluded address lists, a range start and end, and
 * a single address, kept as raw lists and strings. Getters and setters store and return the values
 * unchanged, with no parsing or validation of the address text.
 */
package com.melnoto.profiler.web.command;

import java.util.List;

public class HostDiscoveryConfigCommand {

	private List includedIpAddresses;
	/**
	 * Unlike the other fields, this one is public, so it can be changed directly as well as
	 * through setExcludedIpAddresses.
	 */
	public List excludedIpAddresses;
	private String ipAddressRangeEnd;
	private String ipAddressRangeStart;
	private String ipAddress;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddressRangeStart() {
		return ipAddressRangeStart;
	}

	public void setIpAddressRangeStart(String ipAddressRangeStart) {
		this.ipAddressRangeStart = ipAddressRangeStart;
	}

	public String getIpAddressRangeEnd() {
		return ipAddressRangeEnd;
	}

	public void setIpAddressRangeEnd(String ipAddressRangeEnd) {
		this.ipAddressRangeEnd = ipAddressRangeEnd;
	}

	public List getIncludedIpAddresses() {
		return includedIpAddresses;
	}

	public void setIncludedIpAddresses(List includedIpAddresses) {
		this.includedIpAddresses = includedIpAddresses;
	}

	public List getExcludedIpAddresses() {
		return excludedIpAddresses;
	}

	public void setExcludedIpAddresses(List excludedIpAddresses) {
		this.excludedIpAddresses = excludedIpAddresses;
	}
}
