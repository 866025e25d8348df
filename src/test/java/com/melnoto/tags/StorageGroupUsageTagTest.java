/*
 * Renders the storage group usage table and the storage group pie from the same three groups, one
 * of them the Unassigned group with id 0. It checks escaping, the fullness colours, which groups
 * are left out and the pie's percentage shares. The pie is also drawn when no Unassigned group is
 * present.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melnoto.domain.StorageGroupSummaryTemplate;

/**
 * The storage groups of the management console: a pie of their sizes with a legend, and a table
 * of their usage with a bar coloured by how full they are.
 */
public class StorageGroupUsageTagTest {

	private File output;

	@Before
	public void setUp() throws Exception {
		output = TagHarness.useScratchWebapp();
	}

	@After
	public void tearDown() throws Exception {
		TagHarness.restoreWebapp(output);
	}

	/**
	 * The first name contains angle brackets so escaping can be checked. The last group, id 0 and
	 * named Unassigned, is the one both tags are expected to treat apart.
	 */
	private static List groups() {
		return Arrays.asList(new StorageGroupSummaryTemplate(12, "test-<gold>", "CC-12", 3072, 2900, Arrays.asList("/a", "/b"), 10),
				new StorageGroupSummaryTemplate(13, "test-silver", "CC-13", 1024, 100, Collections.singletonList("/c"), 2.5),
				new StorageGroupSummaryTemplate(0, "Unassigned", "", 2048, 10, Collections.singletonList("/d"), 1));
	}

	@Test
	public void drawsTheGroupUsageAndShares() throws Exception {
		TagHarness page = new TagHarness();
		StorageGroupUsageTag usage = page.attach(new StorageGroupUsageTag());
		usage.setGroups(groups());
		usage.doStartTag();
		String html = page.output();
		// The name is HTML-escaped, 3072 appears as 3.00 (3072 / 1024), and both the red and the
		// green colour appear in the bars.
		assertTrue(html, html.contains("test-&lt;gold&gt;") && html.contains("> 3.00</td>") && html.contains("#e50000") && html.contains("#2BAA2B"));
		// The Unassigned group does not appear in the usage table.
		assertTrue(html, !html.contains("Unassigned"));

		page = new TagHarness();
		StorageGroupPieChartTag pie = page.attach(new StorageGroupPieChartTag());
		pie.setGroups(groups());
		pie.setType("Volumes");
		pie.doStartTag();
		html = page.output();
		// Shares of 75% and 25% come from 3072 and 1024 out of 4096. If Unassigned's 2048 were
		// included, the first group would be 3072 / 6144 = 50%.
		assertTrue(html, html.contains("/app/output/") && html.contains("75.00%") && html.contains("25.00%") && html.contains("spacer_red.gif") && html.contains("spacer_orange.gif"));
		// One pie writes one image into the output folder.
		assertTrue(output.list().length == 1);
	}

	@Test
	public void chartsGroupsWhenNoneIsUnassigned() throws Exception {
		TagHarness page = new TagHarness();
		StorageGroupPieChartTag pie = page.attach(new StorageGroupPieChartTag());
		pie.setGroups(Arrays.asList(new StorageGroupSummaryTemplate(12, "test-gold", "CC-12", 3072, 2900, Arrays.asList("/a", "/b"), 10),
				new StorageGroupSummaryTemplate(13, "test-silver", "CC-13", 1024, 100, Collections.singletonList("/c"), 2.5)));
		pie.setType("Volumes");
		pie.doStartTag();
		String html = page.output();
		assertTrue(html, html.contains("/app/output/") && html.contains("75.00%") && html.contains("25.00%"));
	}
}
