/*
 * Pure string checks of StringUtils: case-blind replace and search, list building and splitting,
 * version comparison, and the e-mail, input, device code and link rules.
 */
package com.melnoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * String replacement and the list, version and address rules the pages and workers use.
 */
public class StringUtilsTest {

	@Test
	public void replacesListsAndCompares() {
		assertEquals("a%26b%26C", StringUtils.replaceStringIgnoreCase("a&b&C", "&", "%26"));
		// "xABy-abX" matches at "AB" and "ab", which gives x-y--X.
		assertEquals("x-y--X", StringUtils.replaceStringIgnoreCase("xABy-abX", "ab", "-"));
		// The search starts at index 2, and "report " is seven characters long, so "Device" is
		// found at 7.
		assertEquals(7, StringUtils.indexOfIgnoreCase("report Device 1", "DEVICE", 2));

		// The single quote in O'Brien is doubled inside the SQL quotes.
		assertEquals("'Windows','O''Brien'", StringUtils.commaSeparatedListWithQuotes(Arrays.asList("Windows", "O'Brien")));
		// Items are trimmed and empty ones are dropped.
		assertEquals(Arrays.asList("a", "b c"), StringUtils.getListFromDelimString(" a ;; b c ;", ";"));
		assertEquals(Arrays.asList("x", "y"), StringUtils.getListFromDelimString("x|y", "|"));

		// Versions are compared part by part as numbers, so 12 > 8. A missing part counts as 0,
		// which makes 4.8 equal to 4.8.0.
		assertTrue(StringUtils.compareVersions("4.12", "4.8") > 0);
		assertTrue(StringUtils.compareVersions("4.8", "4.8.0") == 0);
		assertTrue(StringUtils.compareVersions("4.7.9", "4.8") < 0);

		assertTrue(StringUtils.validateEMail("ann@example.com"));
		assertFalse(StringUtils.validateEMail("ann@example.com, bob@example.com"));
		assertFalse(StringUtils.validateInput("a<b", "<>\""));
		assertEquals("storagearrayemcvnxclariion", StringUtils.getDeviceCode("Storage Array EMC VNX/CLARiiON"));
		assertEquals("<p>see Disks here</p>", StringUtils.removeHTMLLinksFromString("<p>see <A HREF=\"/x\">Disks</a> here<img src=\"i.png\"></p>", true));
	}
}
