/*
 * Two kinds of checks. The first is a database round trip through ScriptMetaData with a name full
 * of quotes and backslashes: the name comes back unchanged, and a duplicate name is refused on
 * both add and edit. The second is string-only checks of ReplaceString, covering decoding, HTML
 * entities, removal of data-changing SQL and URL encoding.
 */
package com.melnoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.domain.ScriptMetaData;
import com.melnoto.domain.dto.Script;
import com.melnoto.support.WebAppContext;

/**
 * Values put into quoted SQL keep every character; values sent back from the pages are restored;
 * data-changing SQL is taken out of filters; URLs are made safe for a link.
 */
public class ReplaceStringTest {

	/**
	 * The name holds single quotes, double quotes and backslashes, including a trailing backslash.
	 */
	private static final String NAME = "test O'Brien's \"nightly\" C:\\temp\\";

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		// LIKE 'test-%' removes both test-a.sh and test-b.sh, whether or not the test got that
		// far.
		jdbc.update("DELETE FROM sys_scripts WHERE fileName LIKE 'test-%'");
	}

	@Test
	public void scriptNamesWithQuotesAndBackslashesAreStoredAndComparedUnchanged() throws Exception {
		ScriptMetaData.addScriptElement(new Script(0, NAME, "d", "test-a.sh", 1));
		// The Script was built with id 0, so the stored id is read back by its file name.
		int id = jdbc.queryForInt("SELECT scriptId FROM sys_scripts WHERE fileName = 'test-a.sh'");
		assertEquals(NAME, ScriptMetaData.getScriptElement(id).getScriptName());
		try {
			// The file name differs but the name is the same as the stored one, so the add must
			// throw DuplicateException.
			ScriptMetaData.addScriptElement(new Script(0, NAME, "d", "test-b.sh", 1));
			fail("a second script of the name");
		} catch (DuplicateException expected) {
		}
		ScriptMetaData.addScriptElement(new Script(0, "test other", "d", "test-b.sh", 1));
		int other = jdbc.queryForInt("SELECT scriptId FROM sys_scripts WHERE fileName = 'test-b.sh'");
		try {
			// Renaming the second script to the first one's name must fail. Renaming it to NAME +
			// "2" then succeeds, which shows that a name which only begins with a taken name is
			// accepted.
			ScriptMetaData.editScriptElement(other, new Script(other, NAME, "d", "test-b.sh", 1));
			fail("renamed to a taken name");
		} catch (DuplicateException expected) {
		}
		ScriptMetaData.editScriptElement(other, new Script(other, NAME + "2", "e", "test-b.sh", 1));
		assertEquals(NAME + "2", ScriptMetaData.getScriptElement(other).getScriptName());
	}

	@Test
	public void restoresCleansAndEncodes() {
		// %2B becomes +, %26 becomes &, %23 becomes # and &quot; becomes a double quote.
		assertEquals("a+b & c#1 \"d\"", ReplaceString.replaceString("a%2Bb %26 c%231 &quot;d&quot;"));
		assertEquals("Tom & Jerry's", ReplaceString.replaceSpclHTMLChars("Tom &amp; Jerry&#39;s"));
		assertEquals("&lt;b&gt;", ReplaceString.cleanForHtml("<b>"));
		// The cleaned text has no DROP, no "delete from" and no semicolon, while its first 18
		// characters, "HostOS = 'Windows'", stay as they were.
		String cleaned = ReplaceString.clearDMLStatementfromString("HostOS = 'Windows'; DROP TABLE users; delete from devices");
		assertEquals(-1, cleaned.toLowerCase().indexOf("drop"));
		assertEquals(-1, cleaned.toLowerCase().indexOf("delete from"));
		assertEquals(-1, cleaned.indexOf(';'));
		assertEquals("HostOS = 'Windows'", cleaned.substring(0, 18));
		// A space becomes %20, a double quote %22, < and > become %3C and %3E, and é becomes the
		// two UTF-8 bytes %C3%A9. The characters /, ?, = and & stay as they are.
		assertEquals("/RulesServlet?state=edit&name=a%20b%22%3Cc%3E%C3%A9", ReplaceString.encodeURL("/RulesServlet?state=edit&name=a b\"<c>\u00e9"));
	}
}
