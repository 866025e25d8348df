/*
 * Serves the real-time console frame page by forwarding each request, without reading parameters
 * or setting attributes, to one fixed JSP.
 */
package com.melnoto.servlets;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsoleRealTimeFrameServlet extends AbstractProfilerServlet implements ServerConstants
{
	private static final Log LOG=LogFactory.getLog("profiler");
	
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception
    {
 		String url="/jsp/ConsoleRealTimeFrame.jsp";
 		ServletContext context=getServletContext();
 		RequestDispatcher rd=context.getRequestDispatcher(url);
  		// The level check skips building the debug message string when debug logging is off.
  		if(LOG.isDebugEnabled())
 		{
 			LOG.debug("Forwarding to: "+url);
 		}
 		// Forwarding passes the same request and response to the JSP, so nothing may be committed
 		// to the response before this call.
 		rd.forward(request, response);
 		  				
    }
}
