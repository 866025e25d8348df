package com.melnoto.servlets;

import com.melnoto.security.User;
import com.melnoto.utils.WebUserUtils;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TreeMenuFrame Servlet
 */
public class TreeMenuFrameServlet extends AbstractProfilerServlet implements
		ServerConstants
{
	/**
	 * Uses Apache Commons Logging
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Main entry point to the servlet. Prepares the session and request
	 * attributes and forwards to the tree menu frame page.
	 */
	@Override
	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws javax.servlet.ServletException,
			java.io.IOException
	{
		HttpSession session = request.getSession();
		String showRegPage = "no";

		if (session.getAttribute("autoLoginStartup") != null)
		{
			session.removeAttribute("autoLoginStartup");
		}
		if (LOG.isDebugEnabled())
			LOG.debug("TreeMenuFrameServlet showRegPage:" + showRegPage);

		session.setAttribute("showRegPage", showRegPage);
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		
		if(request.getAttribute("startUpScreen") == null) {
			String startUpScreen = request.getContextPath() + WebUserUtils.getStartupScreen(currentUser);
			request.setAttribute("startUpScreen", startUpScreen);
		}

		String url = "/jsp/TreeMenuFrame.jsp";
		// Get a dispatcher object for the forward resource
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		if (LOG.isDebugEnabled())
			LOG.debug("Forwarding to: " + url);
		// Call the filter or resource.
		rd.forward(request, response);
	}
}
