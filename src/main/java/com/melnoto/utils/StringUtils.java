package com.melnoto.utils;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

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

	/**
	 * Replaces every occurrence of target in source.
	 */
	public static String replaceString(String source, String target, String replacement) {
		return (source == null || target == null || target.length() == 0) ? source : source.replace(target, replacement);
	}

	/**
	 * @return the index of search in source at or after fromIndex, ignoring case; -1 if absent
	 */
	public static int indexOfIgnoreCase(String source, String search, int fromIndex) {
		return source.toLowerCase().indexOf(search.toLowerCase(), fromIndex);
	}

	/**
	 * Doubles the single quotes of a value put in quotes into SQL.
	 */
	public static String changeQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * @return the items of the list quoted and separated by commas, e.g. 'a','b'
	 */
	public static String commaSeparatedListWithQuotes(Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> it = items.iterator(); it.hasNext();) {
			sb.append('\'').append(changeQuote(String.valueOf(it.next()))).append('\'');
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		return sb.toString();
	}

	/**
	 * @return the trimmed, non-empty parts of the string between the delimiters
	 */
	public static List<String> getListFromDelimString(String source, String delimiter) {
		List<String> list = new ArrayList<String>();
		if (source != null) {
			for (String part : source.split(Pattern.quote(delimiter))) {
				if (part.trim().length() > 0) {
					list.add(part.trim());
				}
			}
		}
		return list;
	}

	/**
	 * Compares dotted version numbers part by part: negative, zero or positive as the first is
	 * lower, equal or higher.
	 */
	public static int compareVersions(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			int part1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
			int part2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
			if (part1 != part2) {
				return part1 < part2 ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * @return the value URL-encoded in UTF-8
	 */
	public static String encodeURL(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encodes the characters that would end an HTML attribute or tag, so a URL can be written
	 * into a page.
	 */
	public static String normalizeString(String value) {
		return value == null ? null : value.replace("\"", "%22").replace("'", "%27").replace("<", "%3C")
				.replace(">", "%3E");
	}

	/**
	 * @return false when the value holds any of the given characters
	 */
	public static boolean validateInput(String value, String invalidCharacters) {
		for (char c : invalidCharacters.toCharArray()) {
			if (value.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true for a single address of the form name@domain.tld
	 */
	public static boolean validateEMail(String email) {
		return email.matches("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+");
	}

	/**
	 * @return the code of a device type as the message keys name it: lower case letters and
	 *         digits only
	 */
	public static String getDeviceCode(String deviceType) {
		return deviceType == null ? "" : deviceType.toLowerCase().replaceAll("[^a-z0-9]", "");
	}

	/**
	 * Removes the links of an HTML page, keeping their text, and its images when asked to.
	 */
	public static String removeHTMLLinksFromString(String html, boolean removeImages) {
		String result = html.replaceAll("(?is)<a\\s[^>]*>|</a\\s*>", "");
		return removeImages ? result.replaceAll("(?is)<img\\s[^>]*>", "") : result;
	}

	/**
	 * Removes the floating divisions (menus and hover boxes) from a page that is printed or
	 * mailed.
	 */
	public static StringBuffer removeFloatingDivFromHtml(StringBuffer html) {
		return new StringBuffer(html.toString().replaceAll("(?is)<div[^>]*float[^>]*>.*?</div\\s*>", ""));
	}

	/**
	 * @return the XML indented for reading
	 */
	public static String formatXml(String xml) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		StringWriter writer = new StringWriter();
		transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
		return writer.toString();
	}
}
