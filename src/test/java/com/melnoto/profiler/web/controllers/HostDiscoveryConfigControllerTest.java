/*
 * Exercises the /HostDiscoveryConfig.do form: a GET shows the stored included addresses, and a
 * POST replaces the stored include and exclude entries with the submitted lists. clean runs before
 * and after each test and deletes only rows whose ipAddress starts with 127.8., so the checks look
 * only at that range. The call helper turns its varargs into name/value request parameters and
 * puts user 1 in the session.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.profiler.web.command.HostDiscoveryConfigCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The addresses host discovery pings and skips: the form and replacing them.
 */
public class HostDiscoveryConfigControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	@After
	public void clean() {
		jdbc.update("DELETE FROM host_discovery_config WHERE ipAddress LIKE '127.8.%'");
	}

	private ModelAndView call(String method, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/HostDiscoveryConfig.do");
		// params holds name/value pairs. An odd count fails with ArrayIndexOutOfBoundsException
		// when the last name is read without a value.
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return ((Controller) WebAppContext.web().getBean("/HostDiscoveryConfig.do")).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void replacesTheAddressesToDiscoverAndToSkip() throws Exception {
		jdbc.update("INSERT INTO host_discovery_config (ipAddress, include) VALUES ('127.8.0.99', 1)");
		ModelAndView mav = call("GET");
		assertEquals("HostDiscoveryConfig", mav.getViewName());
		HostDiscoveryConfigCommand form = (HostDiscoveryConfigCommand) mav.getModel().get("hostDiscoveryConfig");
		assertEquals(true, form.getIncludedIpAddresses().contains("127.8.0.99"));

		// One included entry is a range written with '->' and a second included entry is empty;
		// the stored result keeps just the range, so the empty value is dropped. The underscore
		// parameters are Spring's field markers, which make a missing list bind as empty.
		mav = call("POST", "includedIpAddresses", "127.8.0.1 -> 127.8.0.20", "includedIpAddresses", "", "excludedIpAddresses", "127.8.0.7",
				"_includedIpAddresses", "", "_excludedIpAddresses", "");
		assertEquals("redirect:HostDiscoveryConfig.do", mav.getViewName());
		assertEquals(Arrays.asList("127.8.0.1 -> 127.8.0.20"),
				jdbc.queryForList("SELECT ipAddress FROM host_discovery_config WHERE include = 1 AND ipAddress LIKE '127.8.%'", String.class));
		assertEquals(Arrays.asList("127.8.0.7"),
				jdbc.queryForList("SELECT ipAddress FROM host_discovery_config WHERE include = 0 AND ipAddress LIKE '127.8.%'", String.class));

		// Posting only the markers binds both lists as empty, which removes every stored entry in
		// the 127.8. range.
		call("POST", "_includedIpAddresses", "", "_excludedIpAddresses", "");
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM host_discovery_config WHERE ipAddress LIKE '127.8.%'"));
	}
}
