/*
 * Runs the status servlet through the shared get helper of ConsoleHostFrameServletTest and checks
 * the licence details it puts on the request and the dismiss action's JSON reply.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The status page: an administrator sees the licences found; dismissing the licence messages is
 * stored and answered in JSON.
 */
public class EnterpriseStatusServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Test
	public void showsTheLicencesToAnAdministrator() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/EnterpriseStatusServlet");
		assertEquals("/jsp/EnterpriseStatus.jsp", ConsoleHostFrameServletTest.get(new EnterpriseStatusServlet(), request).getForwardedUrl());
		Map licenses = (Map) request.getAttribute("licenseInfo");
		assertNotNull(licenses);
		// The commercial licence list is present but empty in the test database, and no
		// maintenance warning is raised.
		assertTrue(((List) licenses.get("commercial")).isEmpty());
		assertEquals(Boolean.FALSE, request.getAttribute("maintWarning"));
	}

	@Test
	public void dismissingTheMessagesIsStored() throws Exception {
		// Snapshots the two dismissal settings so the finally block can delete whatever the
		// servlet wrote and put back exactly the rows that were there, none if there were none.
		List before = jdbc.queryForList("SELECT ssName, ssValue FROM server_setup WHERE ssName IN ('licEvalMessageDismissed', 'licExpMessageDismissed')");
		try {
			MockHttpServletResponse response = ConsoleHostFrameServletTest.get(new EnterpriseStatusServlet(),
					new MockHttpServletRequest("GET", "/app/EnterpriseStatusServlet"), "state", "dismiss");
			// The dismiss state answers with a JSON body instead of a forward, and it stores true
			// for the evaluation message.
			assertEquals("{\"result\":\"success\"}", response.getContentAsString());
			assertEquals("true", ServerSetupMetaData.getSSPValue("licEvalMessageDismissed"));
		} finally {
			jdbc.update("DELETE FROM server_setup WHERE ssName IN ('licEvalMessageDismissed', 'licExpMessageDismissed')");
			for (Object row : before) {
				jdbc.update("INSERT INTO server_setup (ssName, ssValue) VALUES (?, ?)", ((Map) row).get("ssName"), ((Map) row).get("ssValue"));
			}
		}
	}
}
