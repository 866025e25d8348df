/*
 * Inserts a throwaway db_version row, renders the about dialog as user 1 and checks the view name
 * and model, removing the row in finally even when an assertion fails.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The about dialog: schema version and its patch history, database server version.
 */
public class AboutDisplayControllerTest {

	@Test
	public void showsTheNewestSchemaVersionAndItsHistory() throws Exception {
		Controller controller = (Controller) WebAppContext.web().getBean("/AboutDisplay.do");
		JdbcTemplate jdbc = WebAppContext.jdbc();
		// Removes a row left by an aborted run so the insert does not duplicate it.
		jdbc.update("DELETE FROM db_version WHERE version = 'test-about'");
		// A time far beyond real entries makes this the newest version the dialog reports.
		jdbc.update("INSERT INTO db_version (version, versionTime) VALUES ('test-about', ?)", Long.MAX_VALUE / 2);
		try {
			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/AboutDisplay.do");
			request.addParameter("actionName", "displayLicense");
			request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
			ModelAndView mav = controller.handleRequest(request, new MockHttpServletResponse());
			assertEquals("About", mav.getViewName());
			assertEquals("test-about", mav.getModel().get("dbVersion"));
			// patchHistoryInfoList maps each version to its time.
			assertEquals(Long.MAX_VALUE / 2, ((Map<?, ?>) mav.getModel().get("patchHistoryInfoList")).get("test-about"));
			// Only checks that the server version was found, not its value.
			assertFalse("N/A".equals(mav.getModel().get("dbServerVersion")));
			assertEquals("", mav.getModel().get("buildNumber"));
		} finally {
			jdbc.update("DELETE FROM db_version WHERE version = 'test-about'");
		}
	}
}
