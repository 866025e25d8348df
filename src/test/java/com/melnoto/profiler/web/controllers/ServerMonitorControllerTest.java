/*
 * Seeds two active Linux servers, test-srv-busy at 97% CPU and test-srv-calm at 5%, each with one
 * agent_rt_stats sample stamped now. It then reads the getEvents JSON of /ServerMonitor.do as user
 * 1. hostsOf keeps only the test hosts from resultList, in response order, so other devices in the
 * database do not affect the checks. The tests cover default and sorted order, the severity
 * filters, when a VM is included, and the main page.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;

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
 * The server monitor: the status of the user's servers from their latest real-time samples, as
 * JSON, filtered by severity and sorted.
 */
public class ServerMonitorControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/ServerMonitor.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		// Clears rows from any earlier run before seeding.
		tearDown();
		// One timestamp serves as both the device's LastCollectTime and the sample's Time.
		long now = System.currentTimeMillis();
		for (String[] host : new String[][] { { "test-srv-busy", "97" }, { "test-srv-calm", "5" } }) {
			jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, LastCollectTime) VALUES (?, '127.0.0.1', 'Linux', 1, 0, ?)", host[0], now);
			// The INSERT ... SELECT takes the DeviceId assigned by the devices insert. Memory and
			// disk are fixed at 10, so CPU is the only figure that differs between the hosts.
			jdbc.update("INSERT INTO agent_rt_stats (DeviceId, Time, cpuPercent, memoryPercent, diskPercent) SELECT DeviceId, ?, ?, 10, 10 FROM devices WHERE DeviceHostName = ?",
					now, Double.valueOf(host[1]), host[0]);
		}
	}

	@After
	public void tearDown() {
		// Samples are found through a subquery on devices, so this delete must run before the
		// devices delete.
		jdbc.update("DELETE FROM agent_rt_stats WHERE DeviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'test-srv-%')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-srv-%'");
	}

	private MockHttpServletRequest request(String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ServerMonitor.do");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return request;
	}

	private String hostsOf(String... params) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// getEvents writes its JSON straight to the response and returns a null ModelAndView.
		assertNull(controller.handleRequest(request(params), response));
		JSONArray rows = JSONObject.fromObject(response.getContentAsString()).getJSONArray("resultList");
		StringBuilder hosts = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			String host = rows.getJSONObject(i).getString("hostName");
			if (host.startsWith("test-srv-")) {
				hosts.append(host).append(' ');
			}
		}
		// Joins the names with spaces, e.g. "test-srv-busy test-srv-calm"; trim drops the trailing
		// space. No match gives "".
		return hosts.toString().trim();
	}

	@Test
	public void listsTheServersWithTheirStatusAsJson() throws Exception {
		// Without a sort, busy comes before calm.
		assertEquals("test-srv-busy test-srv-calm", hostsOf("actionName", "getEvents", "onlyPhysicalServers", "true"));
		// Sorted by cpuStatus ascending, calm at 5% comes first.
		assertEquals("test-srv-calm test-srv-busy", hostsOf("actionName", "getEvents", "onlyPhysicalServers", "true", "sort", "cpuStatus", "dir", "asc"));

		ModelAndView mav = controller.handleRequest(request("actionName", "main"), new MockHttpServletResponse());
		assertEquals("ServerMonitor", mav.getViewName());
		// The main page model holds at least one group.
		assertFalse(((List) mav.getModel().get("groups")).isEmpty());
	}

	@Test
	public void theSeverityFilterKeepsOnlyMatchingServers() throws Exception {
		// The expected split: busy at 97% counts both as an error and as a problem, while calm at
		// 5% is the only normal host.
		assertEquals("test-srv-busy", hostsOf("actionName", "getEvents", "onlyPhysicalServers", "true", "severity", "allErrors"));
		assertEquals("test-srv-busy", hostsOf("actionName", "getEvents", "onlyPhysicalServers", "true", "severity", "allProblems"));
		assertEquals("test-srv-calm", hostsOf("actionName", "getEvents", "onlyPhysicalServers", "true", "severity", "allNormal"));
	}

	@Test
	public void virtualMachinesJoinTheListUnlessOnlyPhysicalServersAreAsked() throws Exception {
		// The VM has no stats sample and no LastCollectTime.
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-srv-vm', '127.0.0.1', 'VMware VM', 1, 0)");
		// deviceType 1 is expected to list the VM and leave out the two Linux servers.
		assertEquals("test-srv-vm", hostsOf("actionName", "getEvents", "deviceType", "1"));
		String all = hostsOf("actionName", "getEvents");
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is how
		// often the VM name occurs; two is expected. The whole list is the failure message.
		assertEquals(all, 2, all.split("test-srv-vm", -1).length - 1);
	}
}
