/*
 * Walks the process list through its two servlets. ProcessesServlet handles create, save, edit and
 * delete by processState, while ProcessListServlet shows the list and forwards any processState on
 * to /ProcessesServlet. Each request goes through ConsoleHostFrameServletTest.get, and the
 * asserted forwarded URL tells which page the servlet chose. Rows are found by the name testproc
 * and removed after each test.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import com.melnoto.support.WebAppContext;

/**
 * The processes the agents watch for: listed, added (once per OS and name), described, removed.
 */
public class ProcessListServletTest {

	/**
	 * Rows are written and read straight through the shared JdbcTemplate so the checks do not
	 * depend on the servlet's own queries.
	 */
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		// Removes every testproc row, including the ones inserted directly by
		// theListPassesEditsOnToTheProcessesServlet.
		jdbc.update("DELETE FROM processes_list WHERE processName = 'testproc'");
	}

	/**
	 * Runs ProcessesServlet with the given name/value pairs, asserts the forwarded URL and returns
	 * the request so the caller can read the attributes the servlet set.
	 */
	private MockHttpServletRequest post(String forwardedUrl, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/ProcessListServlet");
		assertEquals(forwardedUrl, ConsoleHostFrameServletTest.get(new ProcessesServlet(), request, params).getForwardedUrl());
		return request;
	}

	@Test
	public void addsDescribesAndRemovesAProcess() throws Exception {
		MockHttpServletRequest request = post("/jsp/Processes.jsp", "processState", "createProcess");
		assertTrue(((List) request.getAttribute("AllProcessOs")).contains("Linux"));

		// A save whose internal state is createProcess inserts a new row and returns to the list
		// page.
		post("/jsp/ProcessList.jsp", "processState", "saveProcess", "processInternalState", "createProcess", "processOs", "Linux",
				"processName", "testproc", "processDesc", "watched");
		int id = jdbc.queryForInt("SELECT processId FROM processes_list WHERE processName = 'testproc'");

		// The same name in upper case under the same OS is refused, so the name check ignores
		// case; the servlet stays on the form and sets DuplicateException.
		request = post("/jsp/Processes.jsp", "processState", "saveProcess", "processInternalState", "createProcess", "processOs", "Linux",
				"processName", "TESTPROC", "processDesc", "again");
		assertEquals("Process Name already Exists", request.getAttribute("DuplicateException"));

		// editProcess loads the stored row back into request attributes, here the description
		// given at creation.
		request = post("/jsp/Processes.jsp", "processState", "editProcess", "processId", String.valueOf(id));
		assertEquals("watched", request.getAttribute("processDesc"));
		// Saving with internal state editProcess updates the description of that process id
		// instead of adding a row.
		post("/jsp/ProcessList.jsp", "processState", "saveProcess", "processInternalState", "editProcess", "processId", String.valueOf(id),
				"processDesc", "still watched");
		assertEquals("still watched", jdbc.queryForObject("SELECT description FROM processes_list WHERE processId = ?", String.class, id));

		post("/jsp/ProcessList.jsp", "processState", "deleteProcess", "processId", String.valueOf(id));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM processes_list WHERE processName = 'testproc'"));
	}

	@Test
	public void theListPassesEditsOnToTheProcessesServlet() throws Exception {
		// The row is inserted directly, so the list must show at least this one process.
		jdbc.update("INSERT INTO processes_list (os, processName, description) VALUES ('Linux', 'testproc', 'listed')");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ProcessListServlet");
		assertEquals("/jsp/ProcessList.jsp", ConsoleHostFrameServletTest.get(new ProcessListServlet(), request).getForwardedUrl());
		assertTrue(((List) request.getAttribute("allProcess")).size() >= 1);
		// A fresh request is used because a processState on the list servlet makes it forward to
		// /ProcessesServlet instead of showing the list.
		assertEquals("/ProcessesServlet", ConsoleHostFrameServletTest.get(new ProcessListServlet(),
				new MockHttpServletRequest("GET", "/app/ProcessListServlet"), "processState", "createProcess").getForwardedUrl());
	}
}
