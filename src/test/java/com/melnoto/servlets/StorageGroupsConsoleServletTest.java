/*
 * Runs the storage groups console servlet once as user 1 and checks that it neither forwards to
 * nor includes any page.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The storage groups console entry only logs the request: it writes nothing and raises no error.
 */
public class StorageGroupsConsoleServletTest {

	@Test
	public void answersWithoutError() throws Exception {
		StorageGroupsConsoleServlet servlet = new StorageGroupsConsoleServlet();
		// The servlet is initialised with the shared servlet context before service is called.
		// Null included and forwarded URLs mean no page was dispatched to.
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/StorageGroupsConsoleServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertNull(response.getForwardedUrl());
	}
}
