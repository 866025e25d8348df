package com.melnoto.snmp.utils;

import com.melnoto.utils.ReplaceString;

/**
 * String helpers of the SNMP and agent setup pages.
 */
public class StringUtils {

	/**
	 * Escapes backslashes and quotes so the value can stand in a quoted SQL or script string.
	 */
	public static String replaceSpclSQLChars(String value) {
		return ReplaceString.replaceSpclSQLChars(value);
	}
}
