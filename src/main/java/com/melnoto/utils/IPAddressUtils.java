package com.melnoto.utils;

/**
 * Conversions between dotted IPv4 addresses and their numeric values.
 */
public class IPAddressUtils {

	/**
	 * Converts a dotted IPv4 address to its unsigned 32 bit value.
	 * @throws IllegalArgumentException if the address is not a dotted IPv4 address
	 */
	public static long convertStringIPAddressToLong(String ipAddress) {
		if (ipAddress == null) {
			throw new IllegalArgumentException("IP address is null");
		}
		String[] octets = ipAddress.trim().split("\\.");
		if (octets.length != 4) {
			throw new IllegalArgumentException("Not an IP address: " + ipAddress);
		}
		long value = 0;
		for (int i = 0; i < 4; i++) {
			int octet;
			try {
				octet = Integer.parseInt(octets[i]);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Not an IP address: " + ipAddress);
			}
			if (octet < 0 || octet > 255) {
				throw new IllegalArgumentException("Not an IP address: " + ipAddress);
			}
			value = (value << 8) | octet;
		}
		return value;
	}

	/**
	 * Converts an unsigned 32 bit value to a dotted IPv4 address.
	 * @throws IllegalArgumentException if the value is outside the IPv4 range
	 */
	public static String convertLongIPAddressToString(long ipAddress) {
		if (ipAddress < 0 || ipAddress > 0xFFFFFFFFL) {
			throw new IllegalArgumentException("Not an IP address: " + ipAddress);
		}
		return ((ipAddress >> 24) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "."
				+ ((ipAddress >> 8) & 0xFF) + "." + (ipAddress & 0xFF);
	}
}
