/*
 * Checks /SearchDevices.do as user 1. The search action returns the results page with a table
 * template whose data URL is built from the context path. getDevices writes JSON for a wildcard
 * name query with paging and sorting. Devices named test-search* are removed before and after the
 * test.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.profiler.web.support.SearchTemplate;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The resource search: the page's table template and the results for a name with wildcards.
 */
public class SearchDeviceControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	/**
	 * Both annotations run the same delete, so rows left by a crashed run cannot skew the counts.
	 */
	@Before
	@After
	public void clean() {
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-search%'");
	}

	/**
	 * getDevices writes into this response and returns nothing to check, so the test reads the
	 * content from here after the call.
	 */
	private MockHttpServletResponse response = new MockHttpServletResponse();

	private ModelAndView call(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/SearchDevices.do");
		// "/app" becomes the prefix of the template URL checked below.
		request.setContextPath("/app");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return ((Controller) WebAppContext.web().getBean("/SearchDevices.do")).handleRequest(request, response);
	}

	@Test
	public void findsResourcesByNameWithWildcards() throws Exception {
		ModelAndView mav = call("actionName", "search");
		assertEquals("SearchResults", mav.getViewName());
		SearchTemplate template = (SearchTemplate) mav.getModel().get("searchTemplate");
		assertEquals("/app/SearchDevices.do?actionName=getDevices&", template.getUrl());
		// The template defines three table columns.
		assertEquals(3, template.getColumnDefs().size());

		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Retire) VALUES ('test-search-b', '127.0.0.31', 'Windows', 0),"
				+ " ('test-search-a', '127.0.0.32', 'Linux', 0), ('test-search-gone', '127.0.0.33', 'Linux', 1)");
		// Asks for one result from index 0, sorted by host name ascending. "test-sea*" matches all
		// three inserted names.
		call("actionName", "getDevices", "startIndex", "0", "results", "1", "sort", "deviceHostName", "dir", "asc", "query", "test-sea*");
		JSONObject json = JSONObject.fromObject(response.getContentAsString());
		// The retired device (Retire 1) is expected to be left out, so totalRecords is 2 while the
		// page size caps recordsReturned at 1.
		assertEquals(2, json.getInt("totalRecords"));
		assertEquals(1, json.getInt("recordsReturned"));
		// Ascending order puts test-search-a first even though test-search-b was inserted before
		// it.
		assertEquals("test-search-a", json.getJSONArray("resultList").getJSONObject(0).getString("deviceHostName"));
		assertTrue(json.getJSONArray("resultList").getJSONObject(0).getBoolean("hasConsole"));
	}
}
