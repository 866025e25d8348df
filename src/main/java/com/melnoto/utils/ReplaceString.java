package com.melnoto.utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Character replacements for values that pass between HTML pages, URLs and SQL text.
 */
public class ReplaceString {

	private static final Pattern DML = Pattern.compile(
			"(;|\\b(insert\\s+into|update\\s+\\w+\\s+set|delete\\s+from|drop|truncate|alter|create|replace\\s+into|grant|revoke)\\b)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Escapes quotes and backslashes so the value can stand in a quoted MySQL string.
	 */
	public static String replaceSpclSQLChars(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	/**
	 * Turns the HTML entities a value picked up on a page back into their characters.
	 */
	public static String replaceSpclHTMLChars(String value) {
		return value == null ? null : StringEscapeUtils.unescapeHtml(value);
	}

	/**
	 * Restores a value sent back from a report page (HTML entities and the %2B, %26 and %23
	 * left in encoded series names) to the value stored in the database.
	 */
	public static String replaceString(String value) {
		if (value == null) {
			return null;
		}
		return StringEscapeUtils.unescapeHtml(value.replace("%2B", "+").replace("%26", "&").replace("%23", "#"));
	}

	/**
	 * Escapes text for display in an HTML page.
	 */
	public static String cleanForHtml(String value) {
		return value == null ? null : StringEscapeUtils.escapeHtml(value);
	}

	/**
	 * Removes statement separators and data-changing SQL keywords from a filter string.
	 */
	public static String clearDMLStatementfromString(String value) {
		if (value == null) {
			return null;
		}
		return DML.matcher(value).replaceAll(" ");
	}

	/**
	 * Percent-encodes the characters of a URL that may not appear in one (blanks, quotes,
	 * angle brackets, non-ASCII), keeping its path and query structure.
	 */
	public static String encodeURL(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				try {
					byte[] bytes = String.valueOf(c).getBytes("UTF-8");
					for (int j = 0; j < bytes.length; j++) {
						sb.append('%').append(String.format("%02X", bytes[j] & 0xff));
					}
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return sb.toString();
	}
}
