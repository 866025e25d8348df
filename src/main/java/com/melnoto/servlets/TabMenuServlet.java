/*
 * Builds the tab menu page. It reads an optional device id and group id, loads whichever is
 * positive, and then fills the pageTitle, titleBarLinks and tabMenu request attributes in one of
 * three ways before forwarding to TabMenu.jsp. Every branch uses the session's current user, so
 * the user is read before the branch is chosen. When both ids resolve, the group branch wins over
 * the device branch.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.reporter.display.html.HtmlString;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.security.User;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TabMenuServlet extends AbstractProfilerServlet implements ServerConstants
{
	/**
	 * Uses Apache Commons Logging
	 */
	private static final Log LOG = LogFactory.getLog("profiler");
	private static final long serialVersionUID = 1L;
	
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.lang.Exception
	{
		// Ids of zero or below, including the 0 given to getIntParam as its default, leave device
		// null. A request without DeviceId therefore falls through to the group view or the user
		// view.
		int deviceId = getIntParam(request.getParameter("DeviceId"),0);
		
		Device device = null;
		if(deviceId > 0)
			device = DeviceMetaData.getDevice(deviceId);
		
		int groupId = getIntParam(request.getParameter("groupId"),0);
		
		Group group = null;
		
		if(LOG.isDebugEnabled()) LOG.debug("groupId in tabMenuServlet = "+groupId); 
		if(groupId > 0)
			group = GroupMetaData.loadGroup(groupId);
		
		HttpSession session = request.getSession(true);
		User user = (User) session.getAttribute("sessionCurrentUser");
		
		// Neither id resolved, so this shows the user-level reports titled "Management Reports
		// for" plus the user's name, with a printer link as the only title bar link.
		if(device == null && group == null)
		{
			request.setAttribute("pageTitle", new HtmlString("Management Reports for "+user.getUserName()));
			java.util.List titleBarLinks = new java.util.ArrayList();
			titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
			request.setAttribute("titleBarLinks", titleBarLinks);
			request.setAttribute("titleBarLinks", titleBarLinks);
			if(LOG.isDebugEnabled()) LOG.debug("os = "+request.getParameter("os"));
			if(LOG.isDebugEnabled()) LOG.debug("category = "+request.getParameter("category"));
			// The raw os and category parameters go straight to the menu builder, so a missing
			// parameter arrives as null. The device branch instead passes category through
			// getStringParam.
			request.setAttribute("tabMenu", TabMenuMetaData.getTabMenu(request.getContextPath(),
																	request.getParameter("os"), 
																	request.getParameter("category"),
																	user));
		}
		else if(group != null)
		{
			request.setAttribute("pageTitle", new HtmlString(group.getGroupName()+" Console "));
			java.util.List titleBarLinks = new java.util.ArrayList();
			titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
			request.setAttribute("titleBarLinks", titleBarLinks);
			// Group menus pass the fixed label "Host Group" where the user branch passes the os
			// parameter.
			request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForGroup(request.getContextPath(),
										"Host Group",
										request.getParameter("category"),
										user, group));
		}
		else
		{
			// Reached only when device is non-null and group is null. The title and links come
			// from HtmlUtils helpers keyed on the device rather than a lone printer link, and the
			// alarm container argument is null.
			request.setAttribute("pageTitle", HtmlUtils.getTitleForDevice(request.getContextPath(), device));
			request.setAttribute("titleBarLinks", HtmlUtils.getTitleBarLinksForDevice(request, device, user, null /*alarmContainer*/));
			request.setAttribute("tabMenu", TabMenuMetaData.getTabMenuForDevice(request.getContextPath(),
					getStringParam(request.getParameter("category"),null), device, user));
		}
		
		// All three branches end here with pageTitle, titleBarLinks and tabMenu set, so
		// TabMenu.jsp always receives the same three attributes.
		String url = "/jsp/TabMenu.jsp";
		
		// Get a dispatcher object for the forward resource 
		ServletContext context = getServletContext(); 
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	} 

}
