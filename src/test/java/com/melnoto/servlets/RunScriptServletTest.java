/*
 * Drives RunScriptServlet through Spring mock request, response and servlet config objects, with
 * the user stored in the session, and checks the forward target and the attributes left on the
 * request. One test posts a two-statement script as the user from SecurityMetaData.getUser(1) and
 * reads back the column names and first row of the last query, then shows that a user with isAdmin
 * 0 is forwarded to the unauthorized page. The other test repeats the script check with CRLF
 * between statements.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.support.WebAppContext;

/**
 * Running SQL statements: only a root administrator may, and the last query's rows are shown.
 */
public class RunScriptServletTest {

	/**
	 * Each call builds and initializes a new servlet against the shared test servlet context, so
	 * no servlet state carries over between calls. The null included-URL check runs before any
	 * caller reads the forward target.
	 */
	private static MockHttpServletResponse run(MockHttpServletRequest request, User user) throws Exception {
		request.getSession().setAttribute("sessionCurrentUser", user);
		RunScriptServlet servlet = new RunScriptServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		return response;
	}

	@Test
	public void runsTheStatementsOfARootAdministrator() throws Exception {
		WebAppContext.servletContext();
		// The two statements are joined with the JVM's own line separator, so statement splitting
		// is tested with whatever separator the platform uses. The second test fixes it to CRLF.
		String nl = System.getProperty("line.separator");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/RunScriptServlet");
		request.addParameter("state", "executeQuery");
		request.addParameter("query", "DO 1;" + nl + "SELECT 41 + 1 AS answer, 'x' AS letter");
		assertEquals("/jsp/RunScript.jsp", run(request, SecurityMetaData.getUser(1)).getForwardedUrl());
		// cols holds only the SELECT's aliases, answer and letter, because the DO statement yields
		// no columns. results is a list of String arrays, one per row, so row 0, column 0 is 41 +
		// 1 rendered as the string 42.
		assertEquals("[answer, letter]", request.getAttribute("cols").toString());
		assertEquals("42", ((String[]) ((List) request.getAttribute("results")).get(0))[0]);

		// A new User with isAdmin 0 sends a bare GET with no query and is forwarded to
		// UnauthorizedAccess.jsp.
		User user = new User();
		user.setIsAdmin(0);
		assertEquals("/jsp/UnauthorizedAccess.jsp", run(new MockHttpServletRequest("GET", "/RunScriptServlet"), user).getForwardedUrl());
	}

	@Test
	public void runsAScriptTypedInTheBrowserAndShowsTheLastSelectsColumns() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/RunScriptServlet");
		request.addParameter("state", "executeQuery");
		// The script holds two SELECTs split at the semicolon and CRLF. cols lists answer but not
		// first, so the attributes reflect only the last statement's result set.
		request.addParameter("query", "SELECT 1 AS first;\r\nSELECT 41 + 1 AS answer");
		assertEquals("/jsp/RunScript.jsp", run(request, SecurityMetaData.getUser(1)).getForwardedUrl());
		assertEquals("[answer]", request.getAttribute("cols").toString());
		assertEquals("42", ((String[]) ((List) request.getAttribute("results")).get(0))[0]);
	}
}
