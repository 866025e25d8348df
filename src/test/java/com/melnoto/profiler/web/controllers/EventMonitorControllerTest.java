/*
 * Seeds one event for a fixed host name, then drives the /EventMonitor.do controller through its
 * main page, the JSON event list, acknowledge and clear in one sequence, checking the database
 * after each change. The helper run builds each POST with the session user. When the controller
 * returns a view rather than writing JSON, run checks that it is the EventMonitor view.
 * Acknowledge has to come before clear, since clearing removes the event row that the status check
 * reads.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import net.sf.json.JSONObject;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The event monitor: its page, the events it lists and acknowledging and clearing them.
 */
public class EventMonitorControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private int trapEntryId;

	@Before
	public void setUp() {
		// Removing leftovers first stops rows from a run that stopped before its tearDown from
		// breaking the single-row lookup of trapEntryId below.
		tearDown();
		jdbc.update("INSERT INTO trapsinfo (hostName, severity, description, varBindings, lastTimeStamp) VALUES ('test-host', 2, 'test disk failed', 'a<br>b', ?)",
				System.currentTimeMillis());
		trapEntryId = jdbc.queryForInt("SELECT trapEntryId FROM trapsinfo WHERE hostName = 'test-host'");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM trapsinfo WHERE hostName = 'test-host'");
		jdbc.update("DELETE FROM trapsinfo_history WHERE hostName = 'test-host'");
	}

	/**
	 * Arguments are name, value pairs taken two at a time; an odd count would index past the end
	 * of the array.
	 */
	private static MockHttpServletResponse run(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/EventMonitor.do");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		ModelAndView mav = ((Controller) WebAppContext.web().getBean("/EventMonitor.do")).handleRequest(request, response);
		if (mav != null)
			assertEquals("EventMonitor", mav.getViewName());
		return response;
	}

	@Test
	public void listsAcknowledgesAndClearsEvents() throws Exception {
		run("actionName", "main");
		String id = String.valueOf(trapEntryId);
		JSONObject events = JSONObject.fromObject(run("actionName", "getEvents", "severity", "2", "sort", "lastTimeStamp", "dir", "desc").getContentAsString());
		// At least one, not exactly one, because other severity 2 events may already be in the
		// table.
		assertTrue(events.getInt("totalRecords") >= 1);
		assertTrue(events.toString().contains("\"description\":\"test disk failed\""));
		// The Java literal is the JSON escape of a newline, so the stored <br> must come back as a
		// line break.
		assertTrue(events.toString().contains("a\\nb"));

		JSONObject ack = JSONObject.fromObject(run("actionName", "acknowledge", "id", id).getContentAsString());
		assertEquals("The events were acknowledged.", ack.getJSONArray("messages").get(0));
		// Acknowledging sets the event's status to 1 but leaves the row in place.
		assertEquals(1, jdbc.queryForInt("SELECT status FROM trapsinfo WHERE trapEntryId = ?", trapEntryId));

		run("actionName", "clear", "id", id, "comment", "fixed");
		// Clearing moves the event: the row leaves trapsinfo and appears in trapsinfo_history
		// carrying the comment.
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM trapsinfo WHERE trapEntryId = ?", trapEntryId));
		assertEquals("fixed", jdbc.queryForObject("SELECT clearComment FROM trapsinfo_history WHERE trapEntryId = ?", String.class, trapEntryId));
	}
}
