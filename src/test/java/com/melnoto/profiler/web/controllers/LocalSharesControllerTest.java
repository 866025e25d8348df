/*
 * Reads the shares of device 990982 as JSON from /LocalShares.do, using the call helper of
 * ClusterAssignmentControllerTest. Three shares are seeded: E$ with selected 0, and F$ and G$ with
 * selected 1. The JSON therefore lists one available share and two selected ones.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * The local shares of a host as JSON, split into analysed and not analysed ones.
 */
public class LocalSharesControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void data() {
		clean();
		jdbc.update("INSERT INTO ent_fa_local_paths_assignment (deviceID, name, level, selected) VALUES (990982, 'E$', 0, 0), (990982, 'F$', 1, 1),"
				+ " (990982, 'G$', 1, 1)");
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM ent_fa_local_paths_assignment WHERE deviceID = 990982");
	}

	@Test
	public void listsTheSharesOfAHost() throws Exception {
		JSONObject json = JSONObject.fromObject(ClusterAssignmentControllerTest.call("/LocalShares.do", "localSharesByDevice", "selectedHostDeviceID", "990982")
				.getContentAsString());
		// The request parameter is spelled selectedHostDeviceID, while the JSON key is
		// selectedHostDeviceId.
		assertEquals(990982, json.getInt("selectedHostDeviceId"));
		assertEquals(1, json.getJSONArray("availableShares").size());
		assertEquals("E$", json.getJSONArray("availableShares").getJSONObject(0).getString("name"));
		assertEquals(2, json.getJSONArray("selectedShares").size());
	}
}
