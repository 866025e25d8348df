package com.melnoto.utils;

/**
 * An IP address range held as the numeric values of its start and end addresses (both inclusive).
 */
public class IPAddressRangeAsLong {

	private long startIPAddress;

	private long endIPAddress;

	public IPAddressRangeAsLong(long startIPAddress, long endIPAddress) {
		this.startIPAddress = startIPAddress;
		this.endIPAddress = endIPAddress;
	}

	/**
	 * @return true if the dotted address lies within this range
	 */
	public boolean isIPAddressWithinRange(String ipAddress) {
		long value = IPAddressUtils.convertStringIPAddressToLong(ipAddress);
		return value >= startIPAddress && value <= endIPAddress;
	}
}
