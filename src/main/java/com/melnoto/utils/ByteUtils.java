package com.melnoto.utils;

/**
 * Byte array helpers.
 */
public class ByteUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @return the bytes as lowercase hex, two digits a byte
	 */
	public static String createHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
		}
		return sb.toString();
	}
}
