/*
 * Calls the /LicenseManager.do controller as user 1 and checks both the page model and the JSON it
 * writes for activation, deactivation and reclaiming licences. call always posts with actionName
 * and returns the response, so json can parse its body. noIntegration deletes the integration row
 * after each test and is also called first in the display test. The reclaim test starts an
 * OrionStandIn, sets up the integration through its configure, sets the HTTP status it answers
 * with and reads the calls it recorded; stop runs in finally whatever the outcome.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import standins.OrionStandIn;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The licence manager: the installed licences (none: the licence store refuses every licence),
 * activation and deactivation failing as the store reports it, and reclaiming the licences from an
 * integrated Orion server.
 */
public class LicenseManagerControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/LicenseManager.do");
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void noIntegration() {
		jdbc.update("DELETE FROM orion_integration_config WHERE id = 'Orion'");
	}

	/**
	 * params are name/value pairs added after actionName.
	 */
	private MockHttpServletResponse call(String action, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/LicenseManager.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", action);
		for (int i = 0; i < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		controller.handleRequest(request, response);
		return response;
	}

	private JSONObject json(String action, String... params) throws Exception {
		// These actions answer with a JSON body written to the response, which is parsed instead
		// of reading a view.
		return JSONObject.fromObject(call(action, params).getContentAsString());
	}

	@Test
	public void showsNoLicenceAndRefusesActivation() throws Exception {
		// Deletes any integration row first, so isIntegrated below is FALSE.
		noIntegration();
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/LicenseManager.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", "showLicenseManager");
		ModelAndView page = controller.handleRequest(request, new MockHttpServletResponse());
		assertEquals("LicenseManager", page.getViewName());
		assertTrue(((List) page.getModel().get("commercial")).isEmpty());
		assertNotNull(page.getModel().get("uniqueMachineId"));
		assertEquals(Boolean.FALSE, page.getModel().get("isIntegrated"));
		// With no commercial licence installed, the licence info still carries an evaluation
		// entry.
		assertTrue(((Map) page.getModel().get("licenseInfo")).containsKey("evaluation"));

		// Contact fields sent with each activation; concat appends the licKey pair to them.
		String[] person = { "moduleName", "STM", "firstName", "Ann", "lastName", "Admin", "email", "ann@example.com", "phoneNum", "1" };
		// A key of a single space gets the invalid-key error, while AAAA-BBBB gets the refusal, so
		// the two cases report different messages.
		assertEquals("Activation failed: License key is invalid", json("activateLicense", concat(person, "licKey", " ")).getString("errors"));
		assertEquals("Activation failed: The licence server refused the activation",
				json("activateLicense", concat(person, "licKey", "AAAA-BBBB")).getString("errors"));
		// Deactivation fails because no STM licence is installed.
		assertEquals("Deactivation failed: No licence of STM is installed",
				json("deactivateLicense", "moduleName", "STM", "licKey", "AAAA-BBBB").getString("errors"));
	}

	@Test
	public void reclaimsTheLicencesFromTheIntegratedOrionServer() throws Exception {
		OrionStandIn orion = new OrionStandIn();
		try {
			// Before configure there is no integration, so reclaiming fails straight away.
			String noIntegration = json("reclaimLicenses").getString("errors");
			assertEquals("Reclaiming the licences failed: No Orion integration configured", noIntegration);

			orion.configure("orionadmin", "pa55");
			orion.status = 404;
			// A 404 answer ends the error message with the HTTP status in parentheses.
			assertTrue(json("reclaimLicenses").getString("errors").endsWith("(HTTP 404)."));

			orion.status = 200;
			assertFalse(json("reclaimLicenses").has("errors"));
			// The last request recorded by OrionStandIn must invoke RemoveSTMIntegration.
			assertTrue(orion.calls.get(orion.calls.size() - 1).contains("/Invoke/Orion.SRM.STMIntegration/RemoveSTMIntegration "));
			// A successful reclaim leaves no integration row at all.
			assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM orion_integration_config"));
		} finally {
			orion.stop();
		}
	}

	/**
	 * Returns a new array holding a's elements followed by b's; for example {x, y} and {k, v} give
	 * {x, y, k, v}.
	 */
	private static String[] concat(String[] a, String... b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
