/*
 * Drives the event endpoint beans of WEB-INF/ws-servlet.xml without HTTP: call builds a child
 * XmlWebApplicationContext of the root context once, invokes the named PayloadEndpoint on a string
 * payload and serialises its answer. setUp inserts one severity-1 trap for test-ws-host and
 * remembers its id. The single test counts, finds, edits, acknowledges and clears that trap in
 * that order, checking trapsinfo and trapsinfo_history after each change, and tearDown deletes the
 * host's rows from both tables.
 */
package com.melnoto.profiler.ws.endpoints.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.ws.server.endpoint.PayloadEndpoint;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

import com.melnoto.support.WebAppContext;

/**
 * The event web services of WEB-INF/ws-servlet.xml: counting, finding, editing, acknowledging and
 * clearing events.
 */
public class CountEventsEndpointTest {

	/**
	 * Built lazily by call and kept for the whole run; call is synchronized so two callers cannot
	 * both create it.
	 */
	private static XmlWebApplicationContext ws;
	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private int trapEntryId;

	private static synchronized String call(String bean, String payload) throws Exception {
		if (ws == null) {
			ws = new XmlWebApplicationContext();
			// The root context stored in the servlet context becomes the parent, so the endpoint
			// beans can resolve beans defined there.
			ws.setParent((WebApplicationContext) WebAppContext.servletContext().getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE));
			ws.setServletContext(WebAppContext.servletContext());
			ws.setConfigLocation("/WEB-INF/ws-servlet.xml");
			ws.refresh();
		}
		// The endpoint takes and returns an XML Source; a default Transformer copies the answer
		// into a string for substring checks.
		Source response = ((PayloadEndpoint) ws.getBean(bean)).invoke(new StringSource(payload));
		StringResult result = new StringResult();
		TransformerFactory.newInstance().newTransformer().transform(response, result);
		return result.toString();
	}

	@Before
	public void setUp() {
		// Running tearDown first removes rows an aborted run left, so the id query below finds
		// exactly one row, as queryForInt requires.
		tearDown();
		jdbc.update("INSERT INTO trapsinfo (hostName, severity, description, lastTimeStamp) VALUES ('test-ws-host', 1, 'test array down', ?)", System.currentTimeMillis());
		trapEntryId = jdbc.queryForInt("SELECT trapEntryId FROM trapsinfo WHERE hostName = 'test-ws-host'");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM trapsinfo WHERE hostName = 'test-ws-host'");
		jdbc.update("DELETE FROM trapsinfo_history WHERE hostName = 'test-ws-host'");
	}

	@Test
	public void countsFindsEditsAcknowledgesAndClearsEvents() throws Exception {
		// The expected count is read just before the call, so it covers other severity-1 rows as
		// well as the one inserted here.
		int critical = jdbc.queryForInt("SELECT COUNT(*) FROM trapsinfo WHERE severity = 1");
		String count = call("countEventsEndpoint", "<ns:countEvents xmlns:ns=\"http://traps/xsd/\"/>");
		// The count must be the text of the element closed by tt:critical.
		assertTrue(count, count.contains(">" + critical + "</tt:critical>"));
		// The search by severity 1 has to come before the edit, which moves the trap to severity
		// 2.
		String severe = call("findSevereEventsEndpoint", "<ns:findSevereEventsAsArray xmlns:ns=\"http://traps/xsd/\"><ns:maxResults>500</ns:maxResults><ns:severity>1</ns:severity></ns:findSevereEventsAsArray>");
		assertTrue(severe, severe.contains("test array down"));

		// Edit sets severity 2 and the taken corrective action, both checked from the table
		// afterwards.
		call("editEventEndpoint", "<ns:edit xmlns:ns=\"http://traps/xsd/\"><ns:trapEntryId>" + trapEntryId + "</ns:trapEntryId><ns:severity>2</ns:severity>"
				+ "<ns:description>test array degraded</ns:description><ns:detailedDescription>d</ns:detailedDescription>"
				+ "<ns:suggCorrectiveAction>s</ns:suggCorrectiveAction><ns:takenCorrectiveAction>replaced a disk</ns:takenCorrectiveAction></ns:edit>");
		assertEquals("replaced a disk", jdbc.queryForObject("SELECT takenCorrectiveAction FROM trapsinfo WHERE trapEntryId = ?", String.class, trapEntryId));
		assertEquals(2, jdbc.queryForInt("SELECT severity FROM trapsinfo WHERE trapEntryId = ?", trapEntryId));

		String ids = "<ns:trapEntryIds>" + trapEntryId + "</ns:trapEntryIds>";
		call("acknowledgeEventsEndpoint", "<ns:acknowledgeEvents xmlns:ns=\"http://traps/xsd/\">" + ids + "</ns:acknowledgeEvents>");
		// Acknowledging sets status 1 on the trap row.
		assertEquals(1, jdbc.queryForInt("SELECT status FROM trapsinfo WHERE trapEntryId = ?", trapEntryId));
		// Clearing is checked in trapsinfo_history, where the row carries the clearedBy name; this
		// is why tearDown deletes from both tables.
		call("clearEventsEndpoint", "<ns:clearEvents xmlns:ns=\"http://traps/xsd/\">" + ids + "<ns:clearedBy>test</ns:clearedBy><ns:comment>done</ns:comment></ns:clearEvents>");
		assertEquals("test", jdbc.queryForObject("SELECT clearedBy FROM trapsinfo_history WHERE trapEntryId = ?", String.class, trapEntryId));
	}
}
