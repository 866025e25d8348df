/*
 * Handles storage groups console requests by writing one debug line to the profiler log; the
 * method forwards nowhere and writes no response of its own.
 */
package com.melnoto.servlets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StorageGroupsConsoleServlet extends com.melnoto.servlets.AbstractProfilerServlet implements ServerConstants 
{
	/**
	 * Shares the "profiler" category, so whether the debug line appears depends on that category's
	 * configured level.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");
	
	/**
	* Main entry point to the servlet. Only logs the request.
	*/
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException, java.sql.SQLException, Exception
	{
		if(LOG.isDebugEnabled()) LOG.debug("In Management ConsoleServlet..."); 
	}
}
