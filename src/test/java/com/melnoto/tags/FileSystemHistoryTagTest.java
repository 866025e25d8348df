package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The 30 day size history of a file analysis target, drawn as a chart image.
 */
public class FileSystemHistoryTagTest {

	private File output;

	@Before
	public void setUp() throws Exception {
		output = TagHarness.useScratchWebapp();
	}

	@After
	public void tearDown() throws Exception {
		TagHarness.restoreWebapp(output);
	}

	private void assertImageWritten(String html) {
		Matcher m = Pattern.compile("<img src=\"/app/output/([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		assertTrue(html, new File(output, m.group(1)).length() > 0);
	}

	@Test
	public void drawsTheHistoryOfAFileSystem() throws Exception {
		long now = System.currentTimeMillis();
		List history = new ArrayList();
		history.add(new Object[] { BigInteger.valueOf(now - 2 * 86400000L), Double.valueOf(512) });
		history.add(new Object[] { BigInteger.valueOf(now - 86400000L), Double.valueOf(640) });
		TagHarness page = new TagHarness();
		FileSystemHistoryTag tag = page.attach(new FileSystemHistoryTag());
		tag.setHistoryDetails(history);
		tag.setTargetType(Integer.valueOf(0));
		tag.doStartTag();
		assertImageWritten(page.output());
	}
}
