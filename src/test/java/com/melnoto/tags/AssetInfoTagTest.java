/*
 * Draws AssetInfoTag for a fixed device id before and after two asset rows are seeded at Time 1
 * and Time 2, and checks that only the Time 2 row is shown. tearDown deletes that device's asset
 * rows.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * The asset table of a device from its newest asset information row.
 */
public class AssetInfoTagTest {

	private static final int DEVICE = 913101;
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_asset_info WHERE DeviceId = ?", DEVICE);
	}

	private String draw() throws Exception {
		TagHarness page = new TagHarness();
		AssetInfoTag tag = page.attach(new AssetInfoTag());
		tag.setDeviceId(String.valueOf(DEVICE));
		// doStartTag returns SKIP_BODY on every draw, with or without rows.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		return page.output();
	}

	@Test
	public void showsTheNewestAssetRowOnly() throws Exception {
		// With no asset rows, the tag writes nothing.
		assertEquals("", draw());
		jdbc.update("INSERT INTO ent_asset_info (DeviceId, Time, processorCount, processorType, physicalMemoryMB, swapSpaceMB, osVersion, systemModel, manufacturer, serialNumber)"
				+ " VALUES (?, 1, 2, 'x86', 4096, 1024, 'test old kernel', 'm', 'test maker', 'SN1'), (?, 2, 4, 'x86_64', 8192, 2048, 'test new kernel', 'm', 'test maker', 'SN2')",
				DEVICE, DEVICE);
		String html = draw();
		assertTrue(html, html.contains("test new kernel"));
		// The processor count and type are joined as "4 / x86_64", and memory and swap as "8192 /
		// 2048 MB".
		assertTrue(html, html.contains("4 / x86_64"));
		assertTrue(html, html.contains("8192 / 2048 MB"));
		assertFalse(html, html.contains("test old kernel"));
	}
}
