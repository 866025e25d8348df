/*
 * Seeds a group, a member user and five devices, then drives the search controller's getDevices
 * action with paging, sort and query parameters and reads the JSON it writes. setUp calls tearDown
 * first, so rows with these fixed ids left by an aborted run are removed before insertion.
 */
package com.melnoto.profiler.managers;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The device search pages through the devices a user may see whose host name or address matches,
 * in the order asked for; the total counts every match.
 */
public class DeviceManagerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO groups (groupId, groupName) VALUES (345141, 'test search')");
		jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (345208, 'testsearcher', 5)");
		jdbc.update("INSERT INTO usertogroups (userId, groupId) VALUES (345208, 345141)");
		// 345054 is outside the group and 345055 is in it but retired, so each case below tests
		// one exclusion.
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS, Retire) VALUES (345051, 'test-srch-a', '127.0.3.1', 'Linux', 0),"
				+ " (345052, 'test-srch-b', '127.0.3.3', 'Windows', 0), (345053, 'test-srch-c', '127.0.3.2', 'AIX', 0),"
				+ " (345054, 'test-srch-out', '127.0.3.4', 'Linux', 0), (345055, 'test-srch-gone', '127.0.3.5', 'Linux', 1)");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (345051, 345141), (345052, 345141), (345053, 345141), (345055, 345141)");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId = 345141");
		jdbc.update("DELETE FROM usertogroups WHERE userId = 345208");
		jdbc.update("DELETE FROM users WHERE userId = 345208");
		jdbc.update("DELETE FROM groups WHERE groupId = 345141");
		jdbc.update("DELETE FROM devices WHERE DeviceId BETWEEN 345051 AND 345055");
	}

	/**
	 * Parameters come as name-value pairs; an odd count throws ArrayIndexOutOfBoundsException at
	 * params[i + 1].
	 */
	private static JSONObject search(int userId, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/SearchDevices.do");
		request.addParameter("actionName", "getDevices");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		// The controller runs as whichever user this session attribute holds.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
		MockHttpServletResponse response = new MockHttpServletResponse();
		((Controller) WebAppContext.web().getBean("/SearchDevices.do")).handleRequest(request, response);
		return JSONObject.fromObject(response.getContentAsString());
	}

	@Test
	public void pagesTheMatchingDevicesAUserMaySee() throws Exception {
		// The member sees a, b and c only; by address descending they order b (.3), c (.2), a
		// (.1), and startIndex 1 with one result returns c.
		JSONObject page = search(345208, "startIndex", "1", "results", "1", "sort", "deviceIpAddress", "dir", "desc", "query", "test-srch");
		assertEquals(3, page.getInt("totalRecords"));
		assertEquals(1, page.getInt("recordsReturned"));
		assertEquals("test-srch-c", page.getJSONArray("resultList").getJSONObject(0).getString("deviceHostName"));

		// The wildcard query matches on address; by host OS ascending the three sort AIX, Linux,
		// Windows.
		page = search(345208, "startIndex", "0", "results", "10", "sort", "hostOs", "dir", "asc", "query", "127.0.3.*");
		assertEquals(3, page.getInt("totalRecords"));
		assertEquals("AIX", page.getJSONArray("resultList").getJSONObject(0).getString("hostOs"));
		assertEquals("Windows", page.getJSONArray("resultList").getJSONObject(2).getString("hostOs"));

		// User 1 gets four matches without being in the group, still without the retired device;
		// by name ascending they run a, b, c, out, so index 3 is test-srch-out.
		page = search(1, "startIndex", "3", "results", "10", "sort", "deviceHostName", "dir", "asc", "query", "test-srch");
		assertEquals(4, page.getInt("totalRecords"));
		assertEquals("test-srch-out", page.getJSONArray("resultList").getJSONObject(0).getString("deviceHostName"));
	}
}
