/*
 * Builds an enterprise, one trap definition and two events that share its OID directly through
 * JDBC, posts an edit of one event to the /Event.do controller bean, then reads the tables back.
 * The assertions check that the JSON reply has no errors and carries the saved message. They also
 * check that the trap definition in snmptraps took the new description and severity, and that both
 * events changed, not only the posted one. Every row is found through the shared OID, which
 * tearDown also uses to remove them.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.Controller;

import net.sf.json.JSONObject;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Editing an event: the new text goes into the trap's default definition and into its events.
 */
public class EventControllerTest {

	/**
	 * Every row made here hangs off this enterprise OID, so it is both the lookup key in the test
	 * and the only filter tearDown uses.
	 */
	private static final String OID = "1.3.6.1.4.1.99999.10";
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		// Order matters: the snmptraps delete finds its rows by joining to trapsenterprise, so the
		// enterprise row has to be deleted last or the traps would be left behind.
		jdbc.update("DELETE FROM trapsinfo WHERE enterpriseOID = ?", OID);
		jdbc.update("DELETE s FROM snmptraps s INNER JOIN trapsenterprise e ON e.enterpriseEntryID = s.enterpriseEntryID WHERE e.enterpriseOID = ?", OID);
		jdbc.update("DELETE FROM trapsenterprise WHERE enterpriseOID = ?", OID);
	}

	@Test
	public void savesTheDefaultDefinitionAndItsEvents() throws Exception {
		jdbc.update("INSERT INTO trapsenterprise (enterpriseOID, enterpriseName) VALUES (?, 'test')", OID);
		int entry = jdbc.queryForInt("SELECT enterpriseEntryID FROM trapsenterprise WHERE enterpriseOID = ?", OID);
		jdbc.update("INSERT INTO snmptraps (enterpriseEntryID, genTrapType, spTrapType, trapName, severity, description) VALUES (?, 6, 7, 'testTrap', 4, 'old')", entry);
		// Only one trap is inserted for this enterprise entry, so the single-value query finds
		// exactly its id.
		int trapId = jdbc.queryForInt("SELECT trapID FROM snmptraps WHERE enterpriseEntryID = ?", entry);
		for (int i = 0; i < 2; i++)
			jdbc.update("INSERT INTO trapsinfo (trapID, enterpriseOID, genTrapType, spTrapType, severity, description) VALUES (?, ?, 6, 7, 4, 'old')", trapId, OID);
		// MIN picks the first of the two events; the other one is never named in the request, so
		// finding it updated later shows the edit reached every event of the trap.
		int trapEntryId = jdbc.queryForInt("SELECT MIN(trapEntryId) FROM trapsinfo WHERE enterpriseOID = ?", OID);

		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/Event.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("trapEntryId", String.valueOf(trapEntryId));
		request.addParameter("severity", "1");
		request.addParameter("description", "test new text");
		request.addParameter("detailedDesc", "details");
		request.addParameter("suggCorrectiveAction", "replace it");
		request.addParameter("trapDefOverrideActionChoice", "0");
		MockHttpServletResponse response = new MockHttpServletResponse();
		((Controller) WebAppContext.web().getBean("/Event.do")).handleRequest(request, response);

		JSONObject result = JSONObject.fromObject(response.getContentAsString());
		assertEquals(0, result.getJSONArray("errors").size());
		assertEquals("The event definition was saved.", result.getJSONArray("messages").get(0));
		assertEquals("test new text", jdbc.queryForObject("SELECT description FROM snmptraps WHERE trapID = ?", String.class, trapId));
		assertEquals(1, jdbc.queryForInt("SELECT severity FROM snmptraps WHERE trapID = ?", trapId));
		// The expected count is 2 because both events, the posted one and the other, must now hold
		// the new text and severity 1.
		assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM trapsinfo WHERE enterpriseOID = ? AND description = 'test new text' AND severity = 1", OID));
	}
}
