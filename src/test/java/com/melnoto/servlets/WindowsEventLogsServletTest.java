/*
 * Drives WindowsEventLogsServlet through one shared mock session. A create_rule request fills the
 * cascading log, source and event id lists, and a save_rule request stores the rule and forwards
 * to the rules list. Repeating the same save is rejected as a duplicate name, and edit_rule loads
 * the stored rule back. Each request builds a new servlet over the shared application context, and
 * tearDown deletes the rows by rule name from both rule tables.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.wineventlogs.WindowsEventLogMetaData;
import com.melnoto.domain.rule.wineventlogs.WindowsEventLogRule;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Windows event log rules: the cascading log, source and event id lists, saving a rule and
 * opening it again.
 */
public class WindowsEventLogsServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * One session for the whole test, so the "rule" attribute and the current user carry from one
	 * request to the next as they would in a browser.
	 */
	private final MockHttpSession session = new MockHttpSession();

	@After
	public void tearDown() {
		// Rows are matched only by the test's rule name, and because this runs after every test, a
		// failed run leaves nothing behind.
		jdbc.update("DELETE FROM wel_rules WHERE ruleName = 'test shutdowns'");
		jdbc.update("DELETE FROM sys_rules WHERE ruleName = 'test shutdowns'");
	}

	/**
	 * Parameters come in name/value pairs, so an odd count throws on the last name. The call fails
	 * unless the servlet forwarded to exactly the expected URL without any include, and it returns
	 * the request so the caller can read the attributes the servlet set.
	 */
	private MockHttpServletRequest run(String forward, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/WindowsEventLogsServlet");
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		// The user is set again on every call, before service runs.
		session.setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		WindowsEventLogsServlet servlet = new WindowsEventLogsServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertEquals(forward, response.getForwardedUrl());
		return request;
	}

	@Test
	public void savesARuleForAnEventAndOpensItAgain() throws Exception {
		// An empty Rule is put in the session before the create request.
		session.setAttribute("rule", new Rule());
		MockHttpServletRequest request = run("/jsp/WindowsEventLogs.jsp", "state", "create_rule", "winEventLog", "System", "winEventSource", "EventLog");
		assertTrue(((List) request.getAttribute("winEventLogList")).contains("System"));
		// Index 0 of the source list is the "Choose a Source" prompt, ahead of the sources of the
		// chosen log.
		assertEquals("Choose a Source", ((List) request.getAttribute("winEventSourceList")).get(0));
		assertTrue(((List) request.getAttribute("winEventIdList")).contains("6008"));

		// Only the record and notify error boxes are sent as "on". The row read below has
		// recordEventError 1 and notifyEventWarning 0, so a box that is not sent is stored as 0.
		String[] save = { "state", "save_rule", "rule_internal_state", "create_rule", "ruleName", "test shutdowns", "winEventLog", "System",
				"winEventSource", "EventLog", "winEventId", "6008", "winEventRecordError", "on", "winEventNotifyError", "on" };
		run("/RulesServlet?state=rules_list", save);
		Map rule = jdbc.queryForMap("SELECT w.ruleId, w.eventId, w.recordEventError, w.notifyEventWarning, r.typeId, r.classId FROM wel_rules w "
				+ "INNER JOIN sys_rules r ON r.ruleId = w.ruleId WHERE w.ruleName = 'test shutdowns'");
		assertEquals("6008", rule.get("eventId"));
		assertEquals(1, ((Number) rule.get("recordEventError")).intValue());
		assertEquals(0, ((Number) rule.get("notifyEventWarning")).intValue());
		assertEquals(2, ((Number) rule.get("typeId")).intValue());
		assertEquals(WindowsEventLogMetaData.WELCLASSID, ((Number) rule.get("classId")).intValue());

		// The session rule is reset so that the repeated save runs as a new rule. Because the name
		// is already stored, the servlet stays on the form and sets DuplicateException.
		session.setAttribute("rule", new Rule());
		request = run("/jsp/WindowsEventLogs.jsp", save);
		assertEquals("Rule Name 'test shutdowns' is already in use!", request.getAttribute("DuplicateException"));

		// The ruleId comes from the joined row above. getNotifyEventError is 1 because
		// winEventNotifyError was sent as "on" in the save.
		request = run("/jsp/WindowsEventLogs.jsp", "state", "edit_rule", "ruleId", rule.get("ruleId").toString());
		assertEquals("test shutdowns", request.getAttribute("ruleName"));
		assertEquals(1, ((WindowsEventLogRule) request.getAttribute("winEventObject")).getNotifyEventError());
	}
}
