/*
 * Seeds one group, one member user and two devices, only the first in the group. The grouped
 * device gets a recent and a two-day-old event, and the other device gets one recent event. One
 * test counts open events by severity through the trapsManager bean; the others call the event
 * monitor controller with a session user and read its JSON or model. setUp runs tearDown first so
 * rows left by an aborted run do not skew counts.
 */
package com.melnoto.profiler.managers;

import static org.junit.Assert.assertEquals;

import java.util.List;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.Group;
import com.melnoto.profiler.managers.support.TrapCount;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.support.WebAppContext;

/**
 * Open events are counted by severity; the event monitor shows a user the events of the devices of
 * its groups, narrowed by age, severity, group or device.
 */
public class TrapsManagerTest {

	private static final int USER = 345209;

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO groups (groupId, groupName) VALUES (345151, 'test events')");
		jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (345209, 'testwatcher', 5)");
		jdbc.update("INSERT INTO usertogroups (userId, groupId) VALUES (345209, 345151)");
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, HostOS) VALUES (345071, 'test-ev-in', 'Linux'), (345072, 'test-ev-out', 'Linux')");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (345071, 345151)");
		long now = System.currentTimeMillis();
		// 2 * 86400000 ms is two days, which places "test old" outside a one-day window.
		jdbc.update("INSERT INTO trapsinfo (deviceId, hostName, severity, description, lastTimeStamp) VALUES (345071, 'test-ev-in', 2, 'test new', ?),"
				+ " (345071, 'test-ev-in', 3, 'test old', ?), (345072, 'test-ev-out', 2, 'test other', ?)", now, now - 2 * 86400000L, now);
	}

	@After
	public void tearDown() {
		// The hostName pattern also removes the 'test-ev-count' rows from the count test, which
		// carry no deviceId.
		jdbc.update("DELETE FROM trapsinfo WHERE hostName LIKE 'test-ev%'");
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId = 345151");
		jdbc.update("DELETE FROM usertogroups WHERE userId = 345209");
		jdbc.update("DELETE FROM users WHERE userId = 345209");
		jdbc.update("DELETE FROM groups WHERE groupId = 345151");
		jdbc.update("DELETE FROM devices WHERE DeviceId IN (345071, 345072)");
	}

	@Test
	public void countsTheOpenEventsOfEachSeverity() {
		TrapsManager manager = (TrapsManager) SpringApplicationContext.getBean("trapsManager");
		// Taking counts before and after makes the check independent of other events already in
		// trapsinfo.
		TrapCount before = manager.countEvents();
		// Seven rows, one per severity 0 to 6, then an eighth at severity 5; the five counters
		// checked rise by six in total, debug by two and each other by one.
		for (int severity = 0; severity <= 6; severity++)
			jdbc.update("INSERT INTO trapsinfo (hostName, severity) VALUES ('test-ev-count', ?)", severity);
		jdbc.update("INSERT INTO trapsinfo (hostName, severity) VALUES ('test-ev-count', 5)");
		TrapCount after = manager.countEvents();
		assertEquals(1, after.getCritical() - before.getCritical());
		assertEquals(1, after.getError() - before.getError());
		assertEquals(1, after.getWarning() - before.getWarning());
		assertEquals(1, after.getInformation() - before.getInformation());
		assertEquals(2, after.getDebug() - before.getDebug());
	}

	private static JSONObject events(int userId, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/EventMonitor.do");
		request.addParameter("actionName", "getEvents");
		// Sort is always sent; callers add filters, dir and paging on top.
		request.addParameter("sort", "resultList.hostName");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
		MockHttpServletResponse response = new MockHttpServletResponse();
		((Controller) WebAppContext.web().getBean("/EventMonitor.do")).handleRequest(request, response);
		return JSONObject.fromObject(response.getContentAsString());
	}

	@Test
	public void showsAUserTheEventsOfItsGroupsDevices() throws Exception {
		// The member sees both events of its grouped device and none from the other.
		assertEquals(2, events(USER).getInt("totalRecords"));
		// 86400000 ms is one day; each resultList entry is an array whose first element is the
		// event.
		JSONObject recent = events(USER, "time", "86400000");
		assertEquals(1, recent.getInt("totalRecords"));
		assertEquals("test new", recent.getJSONArray("resultList").getJSONArray(0).getJSONObject(0).getString("description"));
		// Severity 3 leaves only the old event; device 345072 lies outside the member's group, so
		// that device filter finds nothing.
		assertEquals(1, events(USER, "severity", "3").getInt("totalRecords"));
		assertEquals(0, events(USER, "deviceId", "345072").getInt("totalRecords"));

		// User 1 may see the ungrouped device, and the group filter returns both grouped events.
		assertEquals(1, events(1, "deviceId", "345072").getInt("totalRecords"));
		assertEquals(2, events(1, "groupId", "345151").getInt("totalRecords"));
		// Both recent severity-2 events, sorted by host name descending; 500 results keep them on
		// one page.
		JSONObject page = events(1, "severity", "2", "time", "86400000", "dir", "desc", "startIndex", "0", "results", "500");
		int in = -1, out = -1;
		for (int i = 0; i < page.getJSONArray("resultList").size(); i++) {
			String host = page.getJSONArray("resultList").getJSONArray(i).getJSONObject(0).getString("hostName");
			in = host.equals("test-ev-in") ? i : in;
			out = host.equals("test-ev-out") ? i : out;
		}
		// In descending order "test-ev-out" sorts just ahead of "test-ev-in", so out must be the
		// index right before in.
		assertEquals(in - 1, out);
	}

	@Test
	public void offersAUserOnlyItsGroups() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/EventMonitor.do");
		request.addParameter("actionName", "main");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(USER));
		List<?> groups = (List<?>) ((Controller) WebAppContext.web().getBean("/EventMonitor.do")).handleRequest(request, new MockHttpServletResponse())
				.getModel().get("groups");
		assertEquals(1, groups.size());
		// Only the user's own group is offered.
		assertEquals("test events", ((Group) groups.get(0)).getGroupName());
	}
}
