package com.melnoto.utils.os;

/**
 * Tells which operating system the server runs on.
 */
public class OSUtils {

	/**
	 * @return true when the os.name system property contains the given type, e.g. "win"
	 */
	public static boolean isOSType(String type) {
		return System.getProperty("os.name").toLowerCase().contains(type.toLowerCase());
	}

	/**
	 * @return true on Unix-like systems (Linux, Mac OS, Solaris, AIX, HP-UX, BSD)
	 */
	public static boolean isOSUnix() {
		return !isOSType("win");
	}
}
