package com.melnoto.utils;

/**
 * String helpers used by the servlets, controllers and domain classes.
 */
public class StringUtils {

	/**
	 * Replaces every occurrence of target in source, matching without regard to case.
	 */
	public static String replaceStringIgnoreCase(String source, String target, String replacement) {
		if (source == null || target == null || target.length() == 0) {
			return source;
		}
		StringBuilder sb = new StringBuilder();
		String lowerSource = source.toLowerCase();
		String lowerTarget = target.toLowerCase();
		int start = 0;
		int index;
		while ((index = lowerSource.indexOf(lowerTarget, start)) >= 0) {
			sb.append(source, start, index).append(replacement);
			start = index + target.length();
		}
		return sb.append(source.substring(start)).toString();
	}
}
