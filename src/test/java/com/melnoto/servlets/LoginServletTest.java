/*
 * Drives LoginServlet through its entry states with Spring mock requests. These cover the
 * evaluation registration page shown until an email is posted, checkLogin with plain and
 * pre-hashed passwords and redirect targets, failed attempts recorded in loginattempts, and
 * logOut. It also checks that AuthenticationFilter forwards sessions without sessionCurrentUser to
 * /LoginServlet, and that Log4JContextListener takes the profiler log level from server_setup.
 * setUp gives each test a freshly initialised servlet and resets the phoneHomeKey row. login()
 * builds a checkLogin request, which post() then sends through service.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.profiler.web.listeners.Log4JContextListener;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.servlets.filters.AuthenticationFilter;
import com.melnoto.support.WebAppContext;

import javax.servlet.ServletContextEvent;

/**
 * The start: first page, evaluation registration, log in, log out, the filter and the log level.
 */
public class LoginServletTest {

	private LoginServlet servlet;
	private JdbcTemplate jdbc;

	@Before
	public void setUp() throws Exception {
		servlet = new LoginServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		jdbc = WebAppContext.jdbc();
		// Every test starts from the same phoneHomeKey value; the registration test relies on this
		// reset to reach the registration page.
		jdbc.update("UPDATE server_setup SET ssValue = '' WHERE ssName = 'phoneHomeKey'");
	}

	private MockHttpServletResponse post(MockHttpServletRequest request) throws Exception {
		// service dispatches on the method, so setting it here sends every request down the POST
		// path.
		request.setMethod("POST");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	/**
	 * Only builds the parameters; nothing is sent until post() is called with the request.
	 */
	private MockHttpServletRequest login(String loginName, String password) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("loginState", "checkLogin");
		request.addParameter("loginName", loginName);
		request.addParameter("password", password);
		return request;
	}

	@Test
	public void unregisteredEvaluationShowsPhoneHomeUntilAnEmailIsGiven() throws Exception {
		// An empty request is the first page, and before registration it must land on
		// PhoneHome.jsp.
		assertTrue(post(new MockHttpServletRequest()).getForwardedUrl().endsWith("/PhoneHome.jsp"));

		MockHttpServletRequest empty = new MockHttpServletRequest();
		empty.addParameter("phState", "checkPhPage");
		// checkPhPage without phEmail keeps the user on the registration page.
		assertTrue(post(empty).getForwardedUrl().endsWith("/PhoneHome.jsp"));

		MockHttpServletRequest register = new MockHttpServletRequest();
		register.addParameter("phState", "checkPhPage");
		register.addParameter("phEmail", "eval@example.com");
		assertTrue(post(register).getForwardedUrl().endsWith("/Login.jsp"));
		// Registration stores the posted email in the phoneHomeEmail setup row.
		assertEquals("eval@example.com",
				jdbc.queryForObject("SELECT ssValue FROM server_setup WHERE ssName = 'phoneHomeEmail'", String.class));
		// Once registered, the same empty request now reaches Login.jsp.
		assertTrue(post(new MockHttpServletRequest()).getForwardedUrl().endsWith("/Login.jsp"));
	}

	@Test
	public void adminLogsInToTheTreeMenuFrame() throws Exception {
		MockHttpServletRequest request = login("admin", "admin");
		assertEquals("/TreeMenuFrameServlet", post(request).getForwardedUrl());
		// A successful login stores the User in the request's session, which is why it is read
		// back from the request after post.
		User user = (User) request.getSession().getAttribute("sessionCurrentUser");
		assertEquals("admin", user.getLoginName());
		assertTrue(user.isRootAdmin());

		// Reuses the logged-in session on a new request to the frame servlet, so the frame servlet
		// sees the admin as the current user.
		TreeMenuFrameServlet frame = new TreeMenuFrameServlet();
		frame.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest page = new MockHttpServletRequest("GET", "/app/TreeMenuFrameServlet");
		page.setContextPath("/app");
		page.setSession(request.getSession());
		MockHttpServletResponse response = new MockHttpServletResponse();
		frame.service(page, response);
		assertEquals("/jsp/TreeMenuFrame.jsp", response.getForwardedUrl());
		// The /app context path set above appears as the prefix of startUpScreen.
		assertEquals("/app/MainConsole.do?actionName=showConsole", page.getAttribute("startUpScreen"));
	}

	@Test
	public void aRedirectedLoginForwardsToItsPageButNotIntoWebInf() throws Exception {
		// Each pair is a redirectUrl and the forward expected for it. An ordinary servlet path is
		// followed, while a path climbing into WEB-INF with .. and a percent-escaped path both
		// fall back to /TreeMenuFrameServlet.
		String[][] redirects = { { "/ServerSetupServlet", "/ServerSetupServlet" }, { "/jsp/../WEB-INF/web.xml", "/TreeMenuFrameServlet" },
				{ "/%57EB-INF/web.xml", "/TreeMenuFrameServlet" } };
		for (String[] redirect : redirects) {
			// The password is sent as its MD5 digest, and hashed=true marks it as already hashed.
			MockHttpServletRequest request = login("admin", SecurityMetaData.md5("admin"));
			request.addParameter("hashed", "true");
			request.addParameter("redirectUrl", redirect[0]);
			assertEquals(redirect[1], post(request).getForwardedUrl());
		}
	}

	@Test
	public void wrongPasswordOrEmptyNameFailsAndIsRecorded() throws Exception {
		// The count is taken before the loop so the check is relative: the two failures, a wrong
		// password and an empty name, must add exactly two rows.
		int before = jdbc.queryForInt("SELECT COUNT(*) FROM loginattempts");
		for (MockHttpServletRequest request : new MockHttpServletRequest[] { login("admin", "wrong"), login("", "admin") }) {
			assertTrue(post(request).getForwardedUrl().endsWith("/Login.jsp"));
			assertEquals("Login Failed. Please try again.", request.getAttribute("ErrorMessage"));
			assertNull(request.getSession().getAttribute("sessionCurrentUser"));
		}
		assertEquals(before + 2, jdbc.queryForInt("SELECT COUNT(*) FROM loginattempts"));
	}

	@Test
	public void aFailedLoginDoesNotRecordThePassword() throws Exception {
		// Remembers the highest attemptId, or 0 on an empty table through COALESCE, so only rows
		// from this attempt are examined and later deleted.
		int last = jdbc.queryForInt("SELECT COALESCE(MAX(attemptId), 0) FROM loginattempts");
		try {
			assertTrue(post(login("admin", "admim")).getForwardedUrl().endsWith("/Login.jsp"));
			// No new attempt row may store the mistyped password text.
			assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM loginattempts WHERE attemptId > ? AND password = 'admim'", last));
		} finally {
			// Cleanup sits in finally so the new attempt rows are removed even when an assertion
			// fails.
			jdbc.update("DELETE FROM loginattempts WHERE attemptId > ? AND loginName = 'admin'", last);
		}
	}

	@Test
	public void logOutEndsTheSession() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// A separate MockHttpSession is attached so its invalid flag can be checked after the
		// request.
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("sessionCurrentUser", new User());
		request.setSession(session);
		request.addParameter("loginState", "logOut");
		assertTrue(post(request).getForwardedUrl().endsWith("/Login.jsp"));
		assertTrue(session.isInvalid());
	}

	@Test
	public void filterSendsRequestsWithoutAUserToTheLogin() throws Exception {
		AuthenticationFilter filter = new AuthenticationFilter();
		filter.init(new MockFilterConfig(WebAppContext.servletContext()));

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/TreeMenuFrameServlet");
		request.setSession(new MockHttpSession());
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		// With no user in the session, the filter forwards and never calls the chain, which leaves
		// chain.getRequest null.
		filter.doFilter(request, response, chain);
		assertEquals("/LoginServlet", response.getForwardedUrl());
		assertNull(chain.getRequest());

		// Putting any User into the same session is enough for the second pass to reach the chain.
		request.getSession().setAttribute("sessionCurrentUser", new User());
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());
	}

	@Test
	public void logLevelComesFromTheServerSetup() {
		// The test expects setup value 5 to map to DEBUG on the profiler logger; finally restores
		// the value 3.
		jdbc.update("UPDATE server_setup SET ssValue = '5' WHERE ssName = 'stWebServerLogLevel'");
		try {
			new Log4JContextListener().contextInitialized(new ServletContextEvent(WebAppContext.servletContext()));
			assertEquals(Level.DEBUG, Logger.getLogger("profiler").getLevel());
		} finally {
			jdbc.update("UPDATE server_setup SET ssValue = '3' WHERE ssName = 'stWebServerLogLevel'");
		}
	}
}
