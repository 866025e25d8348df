/*
 * Calls TabMenuMetaData.getTabsForOs with a null OS and discards the result, then forwards the
 * request unchanged to TabMenuTest.jsp. No request attributes are set, so the page sees only the
 * original parameters.
 */
package com.melnoto.servlets;

import com.melnoto.domain.reporter.display.html.TabMenuMetaData;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestServlet extends AbstractProfilerServlet implements ServerConstants
{

	private static final long serialVersionUID = 1L;

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException, java.sql.SQLException
	{

		TabMenuMetaData.getTabsForOs(null);

		
		String url = "/jsp/TabMenuTest.jsp";
		
		// Get a dispatcher object for the forward resource 
		ServletContext context = getServletContext(); 
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	} 

}
