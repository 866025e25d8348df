/*
 * Inserts a NetApp filer with one aggregate and two volumes mapped to it, then renders the thin
 * provisioning chart. It checks the linked stacked-chart image and its file name, and that a
 * device with no rows gets the no-data image.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * The thin provisioning of a NetApp filer's aggregates: used, free and overcommitted space per
 * aggregate, labelled with the provisioned percentage.
 */
public class ThinProvisioningTagTest {

	/**
	 * A fixed device id shared by every row inserted and deleted here.
	 */
	private static final int FILER = 991301;
	private File output;
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void aggregates() throws Exception {
		output = TagHarness.useScratchWebapp();
		// Clears rows left by an earlier run before inserting, so the inserts cannot collide with
		// them.
		deleteRows();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (?, 'test-thin', '127.12.1.91', 'NetApp')", FILER);
		// The aggregate aggr12 is 1024 MB. Its two volumes are 1024 MB each, one half used and one
		// empty, so 2048 MB are provisioned on 1024.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, Time, FreeMB, UsedMB, TotalMB) VALUES "
				+ "(?, 'aggr12', 'Aggregate', 1, 0, 0, 1024), (?, '/vol/t1', 'FS', 1, 512, 512, 1024), (?, '/vol/t2', 'FS', 1, 1024, 0, 1024)", FILER, FILER, FILER);
		// The online mapping rows tie both volumes to aggr12.
		jdbc.update("INSERT INTO netapp_volumes_to_aggregates_current (DeviceId, FileSystemId, AggregateName, VolumeState) VALUES (?, '/vol/t1', 'aggr12', 'online'), (?, '/vol/t2', 'aggr12', 'online')", FILER, FILER);
	}

	@After
	public void clean() throws Exception {
		deleteRows();
		TagHarness.restoreWebapp(output);
	}

	private void deleteRows() {
		jdbc.update("DELETE FROM netapp_volumes_to_aggregates_current WHERE DeviceId = ?", FILER);
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE DeviceId = ?", FILER);
		jdbc.update("DELETE FROM devices WHERE DeviceId = ?", FILER);
	}

	/**
	 * Draws the chart for the given device with template 12 and a fixed link, and returns the
	 * markup.
	 */
	private static String draw(int deviceId) throws Exception {
		TagHarness page = new TagHarness();
		ThinProvisioningTag tag = page.attach(new ThinProvisioningTag());
		tag.setDeviceId(deviceId);
		tag.setTemplateId(12);
		tag.setLink("ReportServlet");
		tag.doStartTag();
		return page.output();
	}

	@Test
	public void chartsTheAggregatesOrShowsNoData() throws Exception {
		String html = draw(FILER);
		assertTrue(html, html.startsWith("<a href=\"ReportServlet\" target=\"text\"><img src=\"/app/output/") && html.contains("height=\"90\" width=\"800\""));
		// The file name ends with the template id 12 followed by "_stackChart.png".
		assertTrue(output.list()[0].endsWith("_12_stackChart.png"));
		// FILER + 1 has no rows, so the tag falls back to the no-data image.
		assertTrue(draw(FILER + 1).contains("/images/graph_no_data.jpg"));
	}
}
