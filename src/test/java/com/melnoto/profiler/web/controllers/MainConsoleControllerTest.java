/*
 * Drives /MainConsole.do as user 1, or as a newly inserted user with no devices, and checks its
 * LUN top-ten lists, its usable-storage chart and the startup-help redirect. setUp clears old
 * rows, inserts one active host, reads its generated DeviceId into deviceId, and adds two LUN rows
 * and one disk-usage row for it. tearDown also removes the user testviewer, which only the last
 * test creates. get adds name/value parameters and puts the given user in the session.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.domain.UsableStorageTemplate;
import com.melnoto.domain.dto.LUNRankingTopTenViews;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The main console, the start page after login: storage, health and the LUN top ten lists over the
 * data collected from the user's devices.
 */
public class MainConsoleControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/MainConsole.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Generated by the database in setUp and read back, so the seeded rows and the ranking request
	 * can refer to it.
	 */
	private int deviceId;

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, LastCollectTime) VALUES ('test-main-host', '127.0.0.1', 'test OS', 1, 0, ?)",
				System.currentTimeMillis());
		deviceId = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-main-host'");
		// The numbers are chosen so that each LUN heads one ranking: test-lun-a has 9999999 total
		// IO/s, and test-lun-b has 9999999 ms latency.
		jdbc.update("INSERT INTO lun_performance_current (DeviceId, lunName, Time, avgTotalIOPerSec, avgLatencyMs, avgReadIOPerSec, avgWriteIOPerSec) VALUES (?, 'test-lun-a', 1, 9999999, 1, 2, 3)", deviceId);
		jdbc.update("INSERT INTO lun_performance_current (DeviceId, lunName, Time, avgTotalIOPerSec, avgLatencyMs, avgReadIOPerSec, avgWriteIOPerSec) VALUES (?, 'test-lun-b', 1, 5, 9999999, 2, 3)", deviceId);
		// The row has 4096 MB total, with 3072 MB used and 1024 MB free. At 1024 MB per GB that is
		// 3 GB used and 1 GB free.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, '/test', 'FS', 1024, 3072, 4096, 1)", deviceId);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM lun_performance_current WHERE lunName LIKE 'test-lun-%'");
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE FileSystemId = '/test'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-main-host'");
		jdbc.update("DELETE FROM users WHERE loginName = 'testviewer'");
	}

	private ModelAndView get(int userId, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/MainConsole.do");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void showsTheStorageAndTheTopLunsOfTheUsersDevices() throws Exception {
		ModelAndView mav = get(1, "actionName", "showConsole");
		assertEquals("MainConsole", mav.getViewName());
		// userDeviceIds holds device ids as strings, hence String.valueOf.
		assertTrue(((List) mav.getModel().get("userDeviceIds")).contains(String.valueOf(deviceId)));

		LUNRankingTopTenViews top = (LUNRankingTopTenViews) ((List) mav.getModel().get("averageTotalIOPerSecList")).get(0);
		assertEquals("test-lun-a", top.getElementName());
		assertEquals("test-main-host", top.getDeviceName());
		// Values are strings of a double, so 9999999 shows as 9999999.0.
		assertEquals("9999999.0", top.getValue());
		top = (LUNRankingTopTenViews) ((List) mav.getModel().get("avgLatencyMsList")).get(0);
		assertEquals("test-lun-b", top.getElementName());

		UsableStorageTemplate usable = (UsableStorageTemplate) ((Map) mav.getModel().get("mainConsoleCharts")).get("usableStrg");
		// The chart keeps parallel lists, so the index of the 'test OS' label also picks its used
		// and free values.
		int i = usable.getLabels().indexOf("test OS");
		assertEquals(3.0, ((Number) usable.getUsedGb().get(i)).doubleValue(), 0.001);
		assertEquals(1.0, ((Number) usable.getFreeGb().get(i)).doubleValue(), 0.001);
	}

	@Test
	public void ranksTheLunsOfOneArray() throws Exception {
		// Scoped to one DeviceId, the ranking holds just the two seeded LUNs.
		ModelAndView mav = get(1, "actionName", "showLUNRankingViews", "DeviceId", String.valueOf(deviceId));
		assertEquals("LUNRankingArrayPerfViews", mav.getViewName());
		List write = (List) mav.getModel().get("avgWriteIOPerSecList");
		assertEquals(2, write.size());
		// Both LUNs have avgWriteIOPerSec 3, so the first entry is 3.0 whichever LUN comes first.
		assertEquals("3.0", ((LUNRankingTopTenViews) write.get(0)).getValue());
	}

	@Test
	public void aUserWithoutDevicesGetsTheStartupHelp() throws Exception {
		// The new user has no devices assigned, so the console redirects to the startup help
		// instead of rendering.
		jdbc.update("INSERT INTO users (loginName, userName, password, isAdmin) VALUES ('testviewer', 'Viewer', 'x', 5)");
		int userId = jdbc.queryForInt("SELECT userId FROM users WHERE loginName = 'testviewer'");
		ModelAndView mav = get(userId, "actionName", "showConsole");
		assertEquals("help/userstartup.jsp", ((RedirectView) mav.getView()).getUrl());
	}
}
