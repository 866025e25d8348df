/*
 * Drives the controller bean mapped to /HealthStatusOverview.do through mock GET requests and
 * checks the model it builds over rows seeded into devices and collector_jobs. setUp first runs
 * tearDown, so rows left by an aborted run cannot inflate the counts. It then inserts two active
 * devices of one OS, one collected now and one with LastCollectTime 0, plus a failed job for the
 * first device. Every request goes through get, which sets actionName and puts user 1 into the
 * session.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.melnoto.domain.DatabaseConfig;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The health of the server itself: its database, the devices collected, the jobs.
 */
public class HealthStatusOverviewControllerTest {

	/**
	 * Looked up from the shared web context when the class is instantiated, and JUnit 4 creates a
	 * new instance for each test method.
	 */
	private final Controller controller = (Controller) WebAppContext.web().getBean("/HealthStatusOverview.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, LastCollectTime) VALUES ('test-health-a', '127.0.0.1', 'test Health OS', 1, 0, ?)", now);
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, LastCollectTime) VALUES ('test-health-b', '127.0.0.1', 'test Health OS', 1, 0, 0)");
		// The INSERT ... SELECT takes DeviceId from the device inserted just above, so it adds no
		// row if that device is missing. Start and end times are both set one day (86400000 ms)
		// after now.
		jdbc.update("INSERT INTO collector_jobs (DeviceId, jobName, startTime, endTime, status) SELECT DeviceId, 'test failed job', ?, ?, 'Failed' FROM devices WHERE DeviceHostName = 'test-health-a'",
				now + 86400000L, now + 86400000L);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM collector_jobs WHERE jobName = 'test failed job'");
		// The LIKE pattern matches both seeded host names, test-health-a and test-health-b.
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-health-%'");
	}

	private ModelAndView get(String action) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/HealthStatusOverview.do");
		request.addParameter("actionName", action);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void showsTheDatabaseDevicesAndJobs() throws Exception {
		ModelAndView mav = get("showHealthStatusOverview");
		assertEquals("HealthStatusOverview", mav.getViewName());
		DatabaseConfig db = (DatabaseConfig) mav.getModel().get("databaseConfig");
		assertTrue(db.getTableCount() > 0);
		// devicesCount is keyed by HostOS. For 'test Health OS' the first slot is the total of the
		// 2 seeded devices, and the next two slots each count 1 of them as split by the
		// controller.
		int[] counts = ((Map<String, int[]>) mav.getModel().get("devicesCount")).get("test Health OS");
		assertEquals(2, counts[0]);
		assertEquals(1, counts[1]);
		assertEquals(1, counts[2]);
		Map failed = (Map) ((List) mav.getModel().get("lastTenFailedJobs")).get(0);
		assertEquals("test failed job", failed.get("jobName"));
		assertEquals("test-health-a", failed.get("DeviceHostName"));
		assertNotNull(mav.getModel().get("critical"));
	}

	@Test
	public void listsTheCrashedTablesAndTheDatabaseProcesses() throws Exception {
		// getDatabaseDetails and showFullProcessList are two actions on the same bean. The
		// crashed-table list must be empty on the test database, while the process list must have
		// at least one entry.
		ModelAndView mav = get("getDatabaseDetails");
		assertEquals("CrashedTablesList", mav.getViewName());
		assertTrue(((List) mav.getModel().get("crashedTables")).isEmpty());
		mav = get("showFullProcessList");
		assertEquals("ShowFullProcessList", mav.getViewName());
		assertTrue(((List) mav.getModel().get("processList")).size() > 0);
	}
}
