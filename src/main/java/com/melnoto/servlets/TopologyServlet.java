/*
 * Accepts topology requests through the profiler servlet base class and handles them with an empty
 * method, reading no parameters and setting no attributes.
 */
package com.melnoto.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TopologyServlet extends AbstractProfilerServlet implements ServerConstants 
{

	/**
	* Main entry point to the servlet. Does nothing.
	*/
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException, java.sql.SQLException
	{
		
	}
}
