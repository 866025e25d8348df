/*
 * Runs the /BackupDashboard.do controller against rows seeded by BackupFixture: one group with two
 * clients. At group level and at client level each row must carry eight daily statuses, the last
 * being today's. A user who is not in the group must get no rows. The getActivityFor actions must
 * write a ResultSet JSON document to the response instead of returning a view. JUnit builds a new
 * test instance per method, so the fixture is inserted before and deleted after every test, and
 * its ids stay valid throughout one test.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.reporter.data.DataObject;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.BackupFixture;
import com.melnoto.support.WebAppContext;

/**
 * The backup dashboard: the last eight backup cycles of each backup client group or client, and
 * the client backups of one cycle as JSON.
 */
public class BackupDashboardControllerTest {

	/**
	 * Looked up once per test instance; the same controller serves every request a test makes.
	 */
	private final Controller controller = (Controller) WebAppContext.web().getBean("/BackupDashboard.do");
	/**
	 * Holds the generated group id and the client constants that the assertions refer to.
	 */
	private final BackupFixture fixture = new BackupFixture();

	@Before
	public void setUp() {
		fixture.insert();
	}

	@After
	public void tearDown() {
		fixture.delete();
	}

	private ModelAndView get(MockHttpServletResponse response, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/BackupDashboard.do");
		request.setContextPath("/app");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return controller.handleRequest(request, response);
	}

	/**
	 * Each row's 'days' list holds eight entries oldest first, so index 7 is the latest day and
	 * index 6 the one before it.
	 */
	private static String today(Map row) {
		List days = (List) row.get("days");
		assertEquals(8, days.size());
		return (String) ((Map) days.get(7)).get("status");
	}

	@Test
	public void showsTheDailyStatusOfEachClientGroupAndClient() throws Exception {
		// Without 'dashboardLevel' the dashboard aggregates per group, so the single fixture group
		// yields one row whose status for today is Failed because one of its clients failed.
		ModelAndView mav = get(new MockHttpServletResponse(), "actionName", "showDashboard", "GroupId", String.valueOf(fixture.groupId));
		assertEquals("BackupDashboard", mav.getViewName());
		DataObject data = (DataObject) mav.getModel().get("dataObject");
		assertEquals(1, data.getRows().size());
		Map group = (Map) data.getRows().get(0);
		assertEquals(BackupFixture.GROUP, group.get("name"));
		assertEquals("Failed", today(group));
		assertEquals("None", ((Map) ((List) group.get("days")).get(6)).get("status"));
		// The page script must link each group to the JSON activity action under the context path.
		assertTrue(data.getJavaScript().contains("/app/BackupDashboard.do?actionName=getActivityForGroup&groupId="));

		// With dashboardLevel=client the same group expands to one row per client: client 1
		// succeeded today and client 2 failed.
		data = (DataObject) get(new MockHttpServletResponse(), "actionName", "showDashboard", "dashboardLevel", "client", "GroupId",
				String.valueOf(fixture.groupId)).getModel().get("dataObject");
		assertEquals(2, data.getRows().size());
		assertEquals("Successful", today((Map) data.getRows().get(0)));
		assertEquals("Failed", today((Map) data.getRows().get(1)));
	}

	@Test
	public void showsNoRowsOfAGroupTheUserIsNotIn() throws Exception {
		// A user with no membership in the fixture group; the finally block removes it even when
		// the assertion fails, so later runs can insert the same id again.
		fixture.jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (111199, 'testviewer', 5)");
		try {
			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/BackupDashboard.do");
			request.setContextPath("/app");
			request.addParameter("actionName", "showDashboard");
			request.addParameter("GroupId", String.valueOf(fixture.groupId));
			request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(111199));
			DataObject data = (DataObject) controller.handleRequest(request, new MockHttpServletResponse()).getModel().get("dataObject");
			assertEquals(0, data.getRows().size());
		} finally {
			fixture.jdbc.update("DELETE FROM users WHERE userId = 111199");
		}
	}

	@Test
	public void answersTheClientBackupsOfADayAsJson() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Day '0' is today; the action writes JSON to the response and returns no ModelAndView.
		assertNull(get(response, "actionName", "getActivityForGroup", "groupId", String.valueOf(fixture.groupId), "day", "0"));
		JSONArray result = JSONObject.fromObject(response.getContentAsString()).getJSONObject("ResultSet").getJSONArray("Result");
		assertEquals(2, result.size());
		assertEquals("test-client1", result.getJSONObject(0).getString("client"));
		// Each result row links to the client's console page, built from the context path and the
		// client device id.
		assertEquals("/app/ConsoleBackupClientServlet?DeviceId=" + BackupFixture.CLIENT1, result.getJSONObject(0).getString("ClickUrl"));

		response = new MockHttpServletResponse();
		get(response, "actionName", "getActivityForClient", "clientDevId", String.valueOf(BackupFixture.CLIENT2), "day", "1");
		assertEquals(0, JSONObject.fromObject(response.getContentAsString()).getJSONObject("ResultSet").getJSONArray("Result").size());
	}
}
