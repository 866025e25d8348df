/*
 * Posts to FARepServlet with a "state" parameter and user 1 in the session. The test saves a
 * repository named "test share", saves it again to hit the duplicate-name refusal, and then
 * deletes it while a schedule still points at it. Afterwards the schedule's repository key must be
 * -1. tearDown removes the repository and the schedule by name, so a failed run leaves nothing
 * behind.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The repositories scheduled reports are published to: adding one, refusing a second of the same
 * name, and deleting it.
 */
public class FARepServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM faRepository WHERE name = 'test share'");
		jdbc.update("DELETE FROM reporter_schedules WHERE name = 'test published'");
	}

	/**
	 * Params are name/value pairs and no include is allowed. The forwarded URL is stored as the
	 * "forwardedUrl" request attribute, so callers get the URL and the servlet's attributes from
	 * one return value.
	 */
	private MockHttpServletRequest service(String state, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/FARepServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("state", state);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		FARepServlet servlet = new FARepServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		return request;
	}

	private MockHttpServletRequest save() throws Exception {
		// faExport is sent empty; the name, share and path are what the id lookup below matches
		// on.
		return service("saveFARep", "faRepName", "test share", "ipaddress", "127.0.0.1", "share", "reports", "faExport", "", "path", "weekly");
	}

	@Test
	public void addsRefusesDuplicatesAndDeletes() throws Exception {
		assertEquals("/jsp/faRepList.jsp", save().getAttribute("forwardedUrl"));
		int id = jdbc.queryForInt("SELECT id FROM faRepository WHERE name = 'test share' AND shareName = 'reports' AND path = 'weekly'");

		// The same name a second time is sent back to the add page with an error instead of being
		// saved.
		MockHttpServletRequest again = save();
		assertEquals("/jsp/faRepAdd.jsp", again.getAttribute("forwardedUrl"));
		assertTrue(((String) again.getAttribute("errorMsg")).contains("already taken"));

		// A schedule referencing the new id gives the delete a dependent row to update.
		jdbc.update("INSERT INTO reporter_schedules (name, userId, fkFarepositoryId) VALUES ('test published', 1, ?)", id);
		assertEquals("/jsp/faRepList.jsp", service("deleteFARep", "farepId", String.valueOf(id)).getAttribute("forwardedUrl"));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM faRepository WHERE name = 'test share'"));
		assertEquals("its schedules publish to the default place again", -1,
				jdbc.queryForInt("SELECT fkFarepositoryId FROM reporter_schedules WHERE name = 'test published'"));
	}
}
