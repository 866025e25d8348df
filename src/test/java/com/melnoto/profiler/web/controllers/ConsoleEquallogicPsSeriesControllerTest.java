/*
 * Seeds one EqualLogic PS series device and its asset, member, status, pool, volume and hourly
 * performance rows under a fixed device id. It then opens the /ConsoleEquallogicPsSeries.do
 * console and checks that the model shows only the newest rows, summed pool usage, the ten fullest
 * volumes and two rendered charts. The manager is also called directly to check the 24-hour
 * latency series and the null answer for an unknown device. The static console() and assertChart()
 * helpers are reused by the other console tests. The same delete runs before setup and after each
 * test.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.EqlGroupUsageTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodConstants;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.profiler.domain.EqlStorageGroupAsset;
import com.melnoto.profiler.domain.EqlStorageGroupStatusConfig;
import com.melnoto.profiler.managers.EquallogicPsSeriesManager;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * The EqualLogic PS series console shows the group's collected asset, status, pools, volumes and
 * performance.
 */
public class ConsoleEquallogicPsSeriesControllerTest {

	private static final int DEVICE = 991201;
	/**
	 * Every table here is keyed by a DeviceId column, which lets clean() delete with one statement
	 * per table.
	 */
	private static final String[] TABLES = {"eql_group_asset", "eql_members", "eql_group_status_config", "eql_storage_pools", "eql_volumes", "eql_sum_perf", "devices"};

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void group() {
		clean();
		// All seeded times are offsets from this moment, so the 'latest row' and 'last 24 hours'
		// checks hold whenever the test runs.
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS, LastCollectTime) VALUES (?, 'test-eql', '127.12.1.1', 'EqualLogic PS Series', ?)", DEVICE, now);
		// The 'old' asset row is two hours older (7,200,000 ms), so the console must pick
		// 'test-group' with its 2 members.
		jdbc.update("INSERT INTO eql_group_asset (DeviceId, Time, GroupName, FirmwareVersion, TotalMembers) VALUES (?, ?, 'old', 'V4', 1), (?, ?, 'test-group', 'V5', 2)", DEVICE, now - 7200000L, DEVICE, now);
		jdbc.update("INSERT INTO eql_members (DeviceId, MemberName) VALUES (?, 'm1'), (?, 'm2')", DEVICE, DEVICE);
		jdbc.update("INSERT INTO eql_group_status_config (DeviceId, Time, GroupStatus, VolumeCount) VALUES (?, ?, 'online', 11)", DEVICE, now);
		// Pool totals sum to 1000 + 500 = 1500 MB and used space to 600 + 100 = 700 MB, the
		// figures asserted on the usage template.
		jdbc.update("INSERT INTO eql_storage_pools (DeviceId, PoolName, TotalMB, UsedMB, FreeMB) VALUES (?, 'default', 1000, 600, 400), (?, 'fast', 500, 100, 400)", DEVICE, DEVICE);
		// Volume i uses i * 5 MB, so by usage the order runs vol12 (60 MB) down to vol1 (5 MB).
		for (int i = 1; i <= 12; i++)
			jdbc.update("INSERT INTO eql_volumes (DeviceId, VolumeName, PoolName, SizeMB, UsedMB) VALUES (?, ?, 'default', 100, ?)", DEVICE, "vol" + i, i * 5);
		// Only the first two rows are Hourly and within the last day; the Daily row and the Hourly
		// row three days back both carry 99 and must be left out, giving latency [4.0, 6.0].
		jdbc.update("INSERT INTO eql_sum_perf (DeviceId, Time, SummaryUnit, TotalLatency, TotalOpsPerSec) VALUES (?, ?, 'Hourly', 4, 100), (?, ?, 'Hourly', 6, 300), (?, ?, 'Daily', 99, 99), (?, ?, 'Hourly', 99, 99)",
				DEVICE, now - 7200000L, DEVICE, now - 3600000L, DEVICE, now - 3600000L, DEVICE, now - 3 * 86400000L);
	}

	@After
	public void clean() {
		for (String table : TABLES)
			jdbc.update("DELETE FROM " + table + " WHERE DeviceId = ?", DEVICE);
	}

	/**
	 * Runs the controller bean registered under the URL with user 1 in session and name/value
	 * pairs as parameters, returning its ModelAndView.
	 */
	static ModelAndView console(String url, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", url);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return ((Controller) WebAppContext.web().getBean(url)).handleRequest(request, new MockHttpServletResponse());
	}

	/**
	 * File.length() is 0 for a missing file, so the assertion fails whether the chart is absent or
	 * empty; the file is deleted afterwards so the output path does not fill with images.
	 */
	static void assertChart(Object imageName) {
		File image = new File(PathUtils.getOutputPath(), (String) imageName);
		assertTrue(image.getName(), image.length() > 0);
		image.delete();
	}

	@Test
	public void showsTheGroupConsole() throws Exception {
		ModelAndView mav = console("/ConsoleEquallogicPsSeries.do", "DeviceId", String.valueOf(DEVICE));
		assertEquals("ConsoleEquallogicPsSeries", mav.getViewName());
		Map model = mav.getModel();
		// Index 1 of 'hostStatus' holds the device host name.
		assertEquals("test-eql", ((String[]) model.get("hostStatus"))[1]);
		// With no 'eventLimit' parameter the model falls back to "50".
		assertEquals("50", model.get("eventLimit"));
		EqlStorageGroupAsset asset = (EqlStorageGroupAsset) model.get("consoleStatusGroupAssetInfo");
		assertEquals("test-group", asset.getGroupName());
		assertEquals(2, asset.getTotalMembers());
		assertEquals(11, ((EqlStorageGroupStatusConfig) model.get("consoleStatusGroupConfigInfo")).getVolumeCount());
		EqlGroupUsageTemplate usage = (EqlGroupUsageTemplate) model.get("consoleGroupUsageInfo");
		assertEquals(1500.0, usage.getTotalMB(), 0.001);
		assertEquals(700.0, usage.getUsedMB(), 0.001);
		assertEquals(2, ((List) model.get("poolList")).size());
		assertChart(model.get("totalLatencyImagePath"));
		assertChart(model.get("totalOpsPerSecImagePath"));
	}

	@Test
	public void readsOnlyTheLatestRowsAndTheHourlyPerformanceOfTheLastDay() throws Exception {
		Map model = console("/ConsoleEquallogicPsSeries.do", "DeviceId", String.valueOf(DEVICE), "eventLimit", "20").getModel();
		assertEquals("20", model.get("eventLimit"));
		assertChart(model.get("totalLatencyImagePath"));
		assertChart(model.get("totalOpsPerSecImagePath"));
		List volumes = (List) model.get("volumeList");
		// Only ten of the twelve volumes are listed, fullest first: vol12 down to vol3, with vol2
		// and vol1 dropped.
		assertEquals(10, volumes.size());
		assertEquals("vol12", ((Map) volumes.get(0)).get("VolumeName"));
		assertEquals("vol3", ((Map) volumes.get(9)).get("VolumeName"));

		EquallogicPsSeriesManager manager = (EquallogicPsSeriesManager) SpringApplicationContext.getBean("equallogicPsSeriesManager");
		assertEquals("[4.0, 6.0]", manager.getNetworkInfo(new Integer(DEVICE), TimePeriodMetaData.getTimePeriod(TimePeriodConstants.TP_LAST_24_HOURS)).getLatencyValues().toString());
		assertEquals(2, manager.getTotalMembersFromDevices(DEVICE));
		// An id with no asset rows yields null rather than an empty object.
		assertNull(manager.getConsoleStatusGroupAssetInfo(new Integer(DEVICE + 1)));
		try {
			// Without DeviceId the controller fails parsing the id and the NumberFormatException
			// reaches the caller.
			console("/ConsoleEquallogicPsSeries.do");
			fail("no DeviceId");
		} catch (NumberFormatException expected) {
		}
	}
}
