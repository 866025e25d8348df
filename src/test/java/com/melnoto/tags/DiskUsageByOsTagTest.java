/*
 * Builds a group template in memory with two OS entries, each holding one host with one file
 * system. It renders the tag and checks the visible text of each OS row and the total row. The
 * host details are expected in the page attribute "divBuffer4".
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

import com.melnoto.domain.DiskUsageByFileSystemTemplate;
import com.melnoto.domain.DiskUsageByGroupTemplate;
import com.melnoto.domain.DiskUsageByHostTemplate;

/**
 * The disk usage of a group per OS, with a total row whose percentage comes from the summed sizes.
 */
public class DiskUsageByOsTagTest {

	/**
	 * Each OS gets one host with a single "/test" file system of the given sizes in MB, and a
	 * file-system count of 1.
	 */
	private static DiskUsageByGroupTemplate os(String name, String host, double totalMb, double usedMb) {
		DiskUsageByGroupTemplate os = new DiskUsageByGroupTemplate();
		os.setGroupName(name);
		os.setHosts(Collections.singletonList(new DiskUsageByHostTemplate(1, host,
				Collections.singletonList(new DiskUsageByFileSystemTemplate("/test", totalMb, usedMb)))));
		os.setNumFileSystems(1);
		os.setTotalMb(totalMb);
		os.setUsedMb(usedMb);
		return os;
	}

	@Test
	public void totalsTheOsRowsFromTheirSizes() throws Exception {
		TreeMap byOs = new TreeMap();
		byOs.put("AIX", os("AIX", "test-aix", 2048, 1024));
		byOs.put("Linux", os("Linux", "test-linux", 1024, 1024));
		DiskUsageByGroupTemplate group = new DiskUsageByGroupTemplate();
		group.setGroupName("test group");
		group.setHostsByOs(byOs);
		group.setOsList(new ArrayList(Arrays.asList("AIX", "Linux")));
		TagHarness page = new TagHarness();
		DiskUsageByOsTag tag = page.attach(new DiskUsageByOsTag());
		tag.setTemplate(group);
		tag.doStartTag();
		// Tags become spaces, and runs of whitespace or &nbsp; collapse to one space, leaving only
		// the cell text.
		String html = page.output().replaceAll("<[^>]*>", " ").replaceAll("(\\s|&nbsp;)+", " ");
		// 2048 MB total shows as 2.0 GB, and 1024 used of 2048 shows as 50.0 %.
		assertTrue(html, html.contains("AIX 1 1 2.0 GB 50.0 %"));
		assertTrue(html, html.contains("Linux 1 1 1.0 GB 100.0 %"));
		// The total uses the summed sizes: 2048 used of 3072 MB is 66.7 %, not 75 %, the mean of
		// 50 and 100.
		assertTrue(html, html.contains("Total: 2 2 3.0 GB 66.7 %"));
		assertTrue(page.pageContext.getAttribute("divBuffer4").toString().contains("test-linux"));
	}
}
