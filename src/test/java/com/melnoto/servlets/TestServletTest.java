/*
 * Runs TestServlet once as user 1 and checks that it forwards to the tab menu test page without
 * including any other page.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

public class TestServletTest {

	@Test
	public void readsTheTabMenuAndShowsTheTestPage() throws Exception {
		TestServlet servlet = new TestServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/TestServlet");
		// getUser(1) supplies the signed-in user under the sessionCurrentUser key.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertEquals("/jsp/TabMenuTest.jsp", response.getForwardedUrl());
	}
}
