/*
 * Checks the settings page's model flags against two rows of server_setup. The test changes those
 * rows through JDBC, renders the page through the controller bean as user 1, and reads which flags
 * the model holds. The rows are set back to '0' in a finally block, so the shared database returns
 * to its first state even when an assertion fails.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The settings page shows its optional links by the server setup and the licences.
 */
public class SettingsControllerTest {

	/**
	 * The controller is taken from the shared web context under its URL name, so it runs with the
	 * application's own wiring and database.
	 */
	private final Controller controller = (Controller) WebAppContext.web().getBean("/Settings.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	private ModelAndView show() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/Settings.do");
		// Puts user 1 in the session under the attribute the controller reads the current user
		// from; each call gets a fresh response.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return controller.handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void linksFollowTheServerSetup() throws Exception {
		try {
			// With both settings at '0', the shares pre-selection flag is set and the host
			// discovery flag is absent from the model.
			jdbc.update("UPDATE server_setup SET ssValue = '0' WHERE ssName IN ('naNasSharesPreSelection', 'hostDiscoveryConfig')");
			ModelAndView page = show();
			assertEquals("Settings", page.getViewName());
			assertEquals(Boolean.TRUE, page.getModel().get("showPreSelectShares"));
			assertNull(page.getModel().get("showHostDiscovery"));
			assertEquals(Boolean.FALSE, page.getModel().get("isBackupEnabled"));
			assertEquals(Boolean.TRUE, page.getModel().get("showLicense"));

			// At '1' the two flags swap: pre-selection disappears and host discovery shows, so the
			// two settings act in opposite senses.
			jdbc.update("UPDATE server_setup SET ssValue = '1' WHERE ssName IN ('naNasSharesPreSelection', 'hostDiscoveryConfig')");
			page = show();
			assertNull(page.getModel().get("showPreSelectShares"));
			assertEquals(Boolean.TRUE, page.getModel().get("showHostDiscovery"));
		} finally {
			jdbc.update("UPDATE server_setup SET ssValue = '0' WHERE ssName IN ('naNasSharesPreSelection', 'hostDiscoveryConfig')");
		}
	}
}
