/*
 * Checks /GettingStarted.do with the main and help actions. The count tests read each count from
 * the model before inserting devices and compare it afterwards, so rows already in the devices
 * table do not affect the result. The inserted rows are removed in finally blocks. The help test
 * checks that an os value is turned into a view name and that a missing or path-like value gets a
 * 404 with no view.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The getting started page: counts of the monitored resources by kind and the licence flags.
 */
public class GettingStartedControllerTest {

	/**
	 * Fetched once per test instance; every request goes through get, which adds the session user.
	 */
	private final Controller controller = (Controller) WebAppContext.web().getBean("/GettingStarted.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	private ModelAndView get(MockHttpServletRequest request, MockHttpServletResponse response) throws Exception {
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return controller.handleRequest(request, response);
	}

	private ModelAndView main() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/GettingStarted.do");
		request.addParameter("actionName", "main");
		return get(request, new MockHttpServletResponse());
	}

	@Test
	public void countsTheServersAndShowsTheUnlicensedState() throws Exception {
		// Leftovers from an earlier run are removed first; otherwise they would already be in the
		// before counts while still matching these host names.
		jdbc.update("DELETE FROM devices WHERE DeviceHostName IN ('test-started-host', 'test-started-array', 'gs-started-backup', 'gs-started-fc', 'gs-started-app')");
		// Counts come back as Long, so the casts and the before + 1 comparisons need long values.
		long before = (Long) main().getModel().get("usedServersCount");
		long arraysBefore = (Long) main().getModel().get("usedStorageCount");
		Map<String, Object> countsBefore = main().getModel();
		// Five devices with different HostOS values are inserted, and each is expected to raise
		// exactly one count by one.
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, SNMPPort, RMAgentport, Active, PollFlag, Retire, LastCollectTime)"
				+ " VALUES ('test-started-host', '127.0.0.1', 'Solaris', 161, 0, 1, 0, 0, 0), ('test-started-array', '127.0.0.1', 'Generic SAN', 161, 0, 1, 0, 0, 0),"
				+ " ('gs-started-backup', '127.0.0.1', 'NetBackup', 161, 0, 1, 0, 0, 0), ('gs-started-fc', '127.0.0.1', 'FibreChannel', 161, 0, 1, 0, 0, 0),"
				+ " ('gs-started-app', '127.0.0.1', 'Oracle', 161, 0, 1, 0, 0, 0)");
		try {
			ModelAndView mav = main();
			assertEquals("GettingStarted", mav.getViewName());
			assertEquals(before + 1, mav.getModel().get("usedServersCount"));
			assertEquals(arraysBefore + 1, mav.getModel().get("usedStorageCount"));
			for (String count : new String[] { "usedBackupCount", "usedFcCount", "usedAppsCount" })
				assertEquals(count, (Long) countsBefore.get(count) + 1, mav.getModel().get(count));
			// Both licence flags and the integration flag are false, which is the unlicensed
			// state.
			assertEquals(Boolean.FALSE, mav.getModel().get("serverValid"));
			assertEquals(Boolean.FALSE, mav.getModel().get("isVirtualEnabled"));
			assertEquals(false, mav.getModel().get("isOrionIntegrated"));
		} finally {
			jdbc.update("DELETE FROM devices WHERE DeviceHostName IN ('test-started-host', 'test-started-array', 'gs-started-backup', 'gs-started-fc', 'gs-started-app')");
		}
	}

	@Test
	public void countsTheHdsHpXpAndXiotechArraysAsStorageArrays() throws Exception {
		// Eight HostOS values, each inserted as its own row under one host name, so the storage
		// count must grow by eight and a single delete by name removes them all.
		String[] oses = { "Storage Array HDS", "Storage Array HP XP", "Emprise 5000", "Emprise 7000", "Magnitude 3D 3000", "Magnitude 3D 3100",
				"Magnitude 3D 4000", "Magnitude 750" };
		long before = (Long) main().getModel().get("usedStorageCount");
		try {
			for (String os : oses)
				jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-counted-array', '127.0.0.1', ?, 1, 0)", os);
			assertEquals(before + oses.length, main().getModel().get("usedStorageCount"));
		} finally {
			jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-counted-array'");
		}
	}

	@Test
	public void helpForwardsToTheViewOfTheOsAndRefusesPaths() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/GettingStarted.do");
		request.addParameter("actionName", "help");
		request.addParameter("os", "HP UX");
		// The os value becomes a view name, as the expected value shows.
		assertEquals("HP-UX", get(request, new MockHttpServletResponse()).getViewName());

		// A missing value, a relative path leaving the view folder, and a value with a colon must
		// each give no view and status 404.
		for (String os : new String[] { null, "../WEB-INF/web", "c:x" }) {
			request = new MockHttpServletRequest("GET", "/GettingStarted.do");
			request.addParameter("actionName", "help");
			if (os != null) {
				request.addParameter("os", os);
			}
			MockHttpServletResponse response = new MockHttpServletResponse();
			assertNull(get(request, response));
			assertEquals(404, response.getStatus());
		}
	}
}
