/*
 * Tests the SmartFiler SRM controller against two filers. The fixture gives FILER two volumes, one
 * of them a .snapshot path, two volume-change rows and three file changes; OTHER gets one volume
 * and one change row. The tests read the console model, then the JSON actions for change
 * summaries, change details and volume lists, with sorting, paging and time filters. The last test
 * shows that a different user gets no change details.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The SmartFiler SRM page lists the SnapDiff volume changes and changed files of the user's
 * NetApp filers.
 */
public class NetAppSmartFilerSRMControllerTest {

	private static final int FILER = 991261;
	private static final int OTHER = 991262;
	/**
	 * Each table has a DeviceId column and is cleaned by both ids; devices comes last so dependent
	 * rows go first.
	 */
	private static final String[] TABLES = {"netapp_volumes_to_aggregates_current", "netapp_snapdiff_volume_changes", "netapp_snapdiff_file_changes", "devices"};

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private long changeTime;

	@Before
	public void filers() {
		clean();
		// Calendar.set leaves the milliseconds at their current value, so changeTime is not a
		// round number; the detail queries use changeTime ± 1000 ms, so the exact value does not
		// matter.
		Calendar c = Calendar.getInstance();
		c.set(2025, 4, 10, 12, 0, 0);
		changeTime = c.getTimeInMillis();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (?, 'test-filer', '127.12.1.61', 'NetApp'), (?, 'test-nseries', '127.12.1.62', 'IBM System Storage N Series')", FILER, OTHER);
		// The .snapshot volume on FILER must not show in the console's volume list.
		jdbc.update("INSERT INTO netapp_volumes_to_aggregates_current (DeviceId, FileSystemId, AggregateName, VolumeState) VALUES (?, '/vol/test_a', 'aggr0', 'online'), (?, '/vol/test_a/.snapshot', 'aggr0', 'online'), (?, '/vol/test_b', 'aggr1', 'online')",
				FILER, FILER, OTHER);
		// FILER has two changes one hour apart, 300 KB over (changeTime−1h, changeTime) and 100 KB
		// over (changeTime−2h, changeTime−1h); OTHER has 700 KB on /vol/test_b.
		jdbc.update("INSERT INTO netapp_snapdiff_volume_changes (DeviceId, VolumeName, BaseSnapshot, DiffSnapshot, StartTime, EndTime, FilesAdded, ChangedKB) VALUES "
				+ "(?, '/vol/test_a', 'hourly.1', 'hourly.0', ?, ?, 3, 300), (?, '/vol/test_a', 'hourly.2', 'hourly.1', ?, ?, 1, 100), (?, '/vol/test_b', 'nightly.1', 'nightly.0', ?, ?, 7, 700)",
				FILER, changeTime - 3600000L, changeTime, FILER, changeTime - 7200000L, changeTime - 3600000L, OTHER, changeTime - 3600000L, changeTime);
		// All three file changes fall at changeTime: two Added of 10 and 20 KB and one Deleted of
		// 5 KB, so the Added group below sums to 2 files and 30 KB.
		jdbc.update("INSERT INTO netapp_snapdiff_file_changes (DeviceId, VolumeName, Time, FileName, ChangeType, FileSizeKB, Owner) VALUES "
				+ "(?, '/vol/test_a', ?, '/a.txt', 'Added', 10, 'root'), (?, '/vol/test_a', ?, '/b.txt', 'Added', 20, 'root'), (?, '/vol/test_a', ?, '/c.txt', 'Deleted', 5, 'bob')",
				FILER, changeTime, FILER, changeTime, FILER, changeTime);
	}

	@After
	public void clean() {
		for (String table : TABLES)
			jdbc.update("DELETE FROM " + table + " WHERE DeviceId IN (?, ?)", FILER, OTHER);
		jdbc.update("DELETE FROM users WHERE userId = 990993");
	}

	/**
	 * Returns the response rather than the ModelAndView because the JSON actions write their
	 * result to the body.
	 */
	private static MockHttpServletResponse call(String action, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/SmartFilerSRM.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", action);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		((Controller) WebAppContext.web().getBean("/SmartFilerSRM.do")).handleRequest(request, response);
		return response;
	}

	@Test
	public void listsTheVolumeChangesOfTheFilers() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/SmartFilerSRM.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", "viewSnapDiffConsole");
		ModelAndView mav = ((Controller) WebAppContext.web().getBean("/SmartFilerSRM.do")).handleRequest(request, new MockHttpServletResponse());
		assertEquals("SmartFilerSRM", mav.getViewName());
		Map model = (Map) mav.getModel().get("SmartFilerSRM");
		List volumes = (List) model.get("FilerVolumes");
		assertTrue(volumes.toString(), volumes.contains("/vol/test_a") && volumes.contains("/vol/test_b") && !volumes.contains("/vol/test_a/.snapshot"));
		assertTrue(JSONArray.fromObject(model.get("FilersForUser")).toString().contains("test-nseries"));

		// Sorting by ChangedKB ascending puts the 100 KB row first; totalRecords is 2 because only
		// FILER's rows match.
		JSONObject summary = JSONObject.fromObject(call("getVolumeChangeSummary", "deviceId", String.valueOf(FILER), "volumeName", "ALL",
				"startTime", "4-10-2025-0-0", "endTime", "4-10-2025-23-59", "sort", "ChangedKB", "dir", "asc").getContentAsString());
		assertEquals(2, summary.getInt("totalRecords"));
		JSONArray rows = summary.getJSONArray("resultsList");
		assertEquals(100, rows.getJSONObject(0).getInt("ChangedKB"));
		assertEquals("test-filer", rows.getJSONObject(1).getString("DeviceHostName"));

		JSONObject details = JSONObject.fromObject(call("getChangeDetails", "deviceId", String.valueOf(FILER), "volume", "/vol/test_a",
				"startTime", String.valueOf(changeTime - 1000), "endTime", String.valueOf(changeTime + 1000), "results", "2", "sort", "FileName", "dir", "asc").getContentAsString());
		assertEquals(3, details.getInt("totalRecords"));
		assertEquals(2, details.getJSONArray("snapShotDetails").size());
		assertEquals("/a.txt", details.getJSONArray("snapShotDetails").getJSONObject(0).getString("FileName"));
		JSONObject added = details.getJSONArray("changeDetails").getJSONObject(0);
		assertEquals("Added", added.getString("ChangeType"));
		assertEquals(2, added.getInt("Files"));
		assertEquals(30, added.getInt("SizeKB"));
	}

	@Test
	public void filtersByFilerVolumeAndTimeRange() throws Exception {
		// OTHER has a single volume, so one entry is expected.
		JSONArray snapShots = JSONObject.fromObject(call("getVolumesForFiler", "deviceId", String.valueOf(OTHER), "groupId", "ALL").getContentAsString()).getJSONArray("snapShots");
		assertEquals(1, snapShots.size());
		assertEquals("/vol/test_b", snapShots.getJSONObject(0).getString("snapshot"));

		JSONObject header = JSONObject.fromObject(call("getFilersAndVolumes", "groupId", "all").getContentAsString());
		assertTrue(header.toString(), header.getJSONArray("header").getJSONObject(0).getJSONArray("filers").toString().contains("test-filer"));

		// deviceId ALL with /vol/test_b matches only OTHER's single row.
		assertEquals(1, JSONObject.fromObject(call("getVolumeChangeSummary", "deviceId", "ALL", "volumeName", "/vol/test_b",
				"startTime", "4-10-2025-0-0", "endTime", "4-10-2025-23-59").getContentAsString()).getInt("totalRecords"));
		// A range on a later day than the seeded changes returns no rows.
		assertEquals(0, JSONObject.fromObject(call("getVolumeChangeSummary", "deviceId", String.valueOf(FILER), "volumeName", "/vol/test_a",
				"startTime", "4-11-2025-0-0", "endTime", "4-12-2025-0-0").getContentAsString()).getInt("totalRecords"));
		// startIndex 1 over FILER's two rows leaves one row, even though results allows up to 5.
		assertEquals(1, JSONObject.fromObject(call("getVolumeChangeSummary", "deviceId", String.valueOf(FILER), "volumeName", "/vol/test_a",
				"startTime", "4-10-2025-0-0", "endTime", "4-10-2025-23-59", "startIndex", "1", "results", "5").getContentAsString()).getJSONArray("resultsList").size());
	}

	@Test
	public void theChangedFilesOfAFilerAreForItsUsers() throws Exception {
		// This user, not user 1, is expected to get no change details for FILER, giving
		// totalRecords 0 below.
		jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (990993, 'testsrmuser', 5)");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/SmartFilerSRM.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(990993));
		String[] params = { "actionName", "getChangeDetails", "deviceId", String.valueOf(FILER), "volume", "/vol/test_a", "startTime",
				String.valueOf(changeTime - 1000), "endTime", String.valueOf(changeTime + 1000) };
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		((Controller) WebAppContext.web().getBean("/SmartFilerSRM.do")).handleRequest(request, response);
		assertEquals(0, JSONObject.fromObject(response.getContentAsString()).getInt("totalRecords"));
	}
}
