/*
 * Drives the retention policy controller with a GET that reads the form and a POST that changes
 * one value, then checks the stored value in the database. Each request runs as user 1, placed in
 * the session. The original events/history value is read before the POST and written back in a
 * finally block, so the shared table is restored even when an assertion fails.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.profiler.domain.DrpValues;
import com.melnoto.profiler.web.command.DrpValuesCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The data retention policy form: it leaves out the Orion audit trail and stores the chosen values.
 */
public class DataRetentionPolicyFormControllerTest {

	/**
	 * Puts user 1 in the session under the current-user key, then fetches the controller by its
	 * URL bean name and calls it directly.
	 */
	private static ModelAndView run(MockHttpServletRequest request) throws Exception {
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return ((Controller) WebAppContext.web().getBean("/DataRetentionPolicy.do")).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void showsAndSavesTheRetentionValues() throws Exception {
		JdbcTemplate jdbc = WebAppContext.jdbc();
		ModelAndView form = run(new MockHttpServletRequest("GET", "/DataRetentionPolicy.do"));
		assertEquals("DataRetentionPolicy", form.getViewName());
		List<DrpValues> values = ((DrpValuesCommand) form.getModel().get("drpValues")).getDrpValuesList();
		for (DrpValues v : values)
			assertTrue(!"orion".equals(v.getId().getCategory()));
		assertTrue(((java.util.Map) form.getModel().get("optionsMap")).containsKey("30"));

		// The POST addresses a row by its list position, so the index must match the order of the
		// list the form returned.
		int index = -1;
		for (int i = 0; i < values.size(); i++)
			if ("events".equals(values.get(i).getId().getCategory()) && "history".equals(values.get(i).getId().getType()))
				index = i;
		int before = jdbc.queryForInt("SELECT value FROM drp_values WHERE category = 'events' AND type = 'history'");
		try {
			MockHttpServletRequest post = new MockHttpServletRequest("POST", "/DataRetentionPolicy.do");
			post.addParameter("drpValuesList[" + index + "].value", "90");
			// A successful save redirects back to the form instead of rendering a view.
			assertEquals("redirect:DataRetentionPolicy.do", run(post).getViewName());
			assertEquals(90, jdbc.queryForInt("SELECT value FROM drp_values WHERE category = 'events' AND type = 'history'"));
		} finally {
			jdbc.update("UPDATE drp_values SET value = ? WHERE category = 'events' AND type = 'history'", before);
		}
	}
}
