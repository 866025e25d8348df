package com.melnoto.utils;

/**
 * An IP address range held as its dotted start and end addresses.
 */
public class IPAddressRangeAsStr {

	private String startIPAddress;

	private String endIPAddress;

	public IPAddressRangeAsStr(String startIPAddress, String endIPAddress) {
		this.startIPAddress = startIPAddress;
		this.endIPAddress = endIPAddress;
	}

	public String getStartIPAddress() {
		return startIPAddress;
	}

	public String getEndIPAddress() {
		return endIPAddress;
	}
}
