/*
 * Resolves /GettingStarted.do through the web context's BeanNameUrlHandlerMapping and calls the
 * last interceptor of the chain directly, after checking that it is an AuthenticationInterceptor.
 * One test shows that a request with no session, or with a session but no user, is refused and
 * redirected to LoginServlet. The other shows that the session's refresh flag follows the shared
 * TreeRefreshTime.
 */
package com.melnoto.profiler.web.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.handler.BeanNameUrlHandlerMapping;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.TreeRefreshTime;

/**
 * Every controller runs behind the interceptor of the handler mapping.
 */
public class AuthenticationInterceptorTest {

	private HandlerInterceptor interceptor(MockHttpServletRequest request) throws Exception {
		HandlerExecutionChain chain = WebAppContext.web().getBean(BeanNameUrlHandlerMapping.class).getHandler(request);
		assertEquals(WebAppContext.web().getBean("/GettingStarted.do"), chain.getHandler());
		HandlerInterceptor[] interceptors = chain.getInterceptors();
		// The authentication interceptor is expected as the last one in the chain.
		assertTrue(interceptors[interceptors.length - 1] instanceof AuthenticationInterceptor);
		return interceptors[interceptors.length - 1];
	}

	@Test
	public void requestsWithoutAUserGoBackToTheLogin() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/GettingStarted.do");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A null handler is passed, so the decision rests on the session alone; both no session
		// and the empty session below end at the login.
		assertFalse(interceptor(request).preHandle(request, response, null));
		assertEquals("LoginServlet", response.getRedirectedUrl());

		request.setSession(new MockHttpSession());
		response = new MockHttpServletResponse();
		assertFalse(interceptor(request).preHandle(request, response, null));
		assertEquals("LoginServlet", response.getRedirectedUrl());
	}

	@Test
	public void aNewerTreeRefreshTimeMarksTheSessionForRefresh() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/GettingStarted.do");
		HandlerInterceptor interceptor = interceptor(request);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		long time = TreeRefreshTime.getRefreshTime();
		// lastRefreshTime is stored as a string of milliseconds; when it equals the shared time,
		// refresh stays "false".
		request.getSession().setAttribute("lastRefreshTime", String.valueOf(time));
		assertTrue(interceptor.preHandle(request, new MockHttpServletResponse(), null));
		assertEquals("false", request.getSession().getAttribute("refresh"));

		// Moving the shared time 1000 ms ahead makes the session stale: refresh turns "true" and
		// lastRefreshTime is raised to the new value.
		TreeRefreshTime.setRefreshTime(time + 1000);
		assertTrue(interceptor.preHandle(request, new MockHttpServletResponse(), null));
		assertEquals("true", request.getSession().getAttribute("refresh"));
		assertEquals(String.valueOf(time + 1000), request.getSession().getAttribute("lastRefreshTime"));
	}
}
