/*
 * Checks the JSON that lists a NAS device's shares and those of its children, filtered by share
 * type and name pattern. It reuses NasSharesAssignmentControllerTest's fixture and adds one
 * assignment of tests2. Requests go through ClusterAssignmentControllerTest.call with the action
 * filterByNasDevice.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melnoto.support.WebAppContext;

/**
 * The shares of a NAS device and its children as JSON, by share type and name pattern.
 */
public class NasSharesControllerTest {

	@Before
	public void data() {
		NasSharesAssignmentControllerTest.nasWithShares();
		// tests2 is assigned to host 990993 at level 1, which is why it shows as the selected
		// value "990991|tests2|990993|1" and only tests1 and tests3 count as available.
		WebAppContext.jdbc().update("INSERT INTO remote_shares_assignment (deviceid, hostid, shareName, shareLevel) VALUES (990991, 990993, 'tests2', 1)");
	}

	@After
	public void clean() {
		NasSharesAssignmentControllerTest.cleanNas();
	}

	private static JSONObject filter(String... params) throws Exception {
		return JSONObject.fromObject(ClusterAssignmentControllerTest.call("/NasShares.do", "filterByNasDevice", params).getContentAsString());
	}

	@Test
	public void filtersTheSharesOfADevice() throws Exception {
		JSONObject json = filter("parentDeviceId", "990991", "shareType", "CIFS");
		JSONArray available = json.getJSONArray("availableShares");
		assertEquals(2, available.size());
		assertEquals("990991|tests1", available.getJSONObject(0).getString("value"));
		assertEquals("990992|tests3", available.getJSONObject(1).getString("value"));
		assertEquals("990991|tests2|990993|1", json.getJSONArray("selectedShares").getJSONObject(0).getString("value"));

		// S3$ matches tests3 only when case is ignored, so the same pattern finds one share by
		// default and none when caseSensitive is true.
		assertEquals(1, filter("parentDeviceId", "990991", "shareType", "CIFS", "regExp", "S3$").getJSONArray("availableShares").size());
		assertEquals(0, filter("parentDeviceId", "990991", "shareType", "CIFS", "regExp", "S3$", "caseSensitive", "true").getJSONArray("availableShares").size());
		assertEquals("990991|testn1", filter("parentDeviceId", "990991", "shareType", "NFS").getJSONArray("availableShares").getJSONObject(0).getString("value"));
		// Here the request has no shareType, and the test expects an empty availableHosts list.
		assertEquals(0, filter("parentDeviceId", "990991").getJSONArray("availableHosts").size());
	}
}
