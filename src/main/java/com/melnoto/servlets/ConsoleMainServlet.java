/*
 * Builds the user's main console. It creates an email object and title-bar links, then loads the
 * devices visible to the session user. If the user has nothing to show, it forwards to a startup
 * help page instead. When backup is enabled for the user, it adds two backup client trend
 * summaries. It then forwards to ConsoleMain.jsp with the unified storage setting in the query
 * string.
 */
package com.melnoto.servlets;

import com.melnoto.dataaccess.ProfilerProperties;
import com.melnoto.domain.BackupClientTrendTemplate;
import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Email;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.domain.reporter.display.html.HtmlUtils;
import com.melnoto.security.User;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet to handle the main console.
 */
public class ConsoleMainServlet extends AbstractProfilerServlet implements
		ServerConstants {
	
	private static final Log LOG = LogFactory.getLog("profiler");   

	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException,
			SQLException, Exception {
      
		
		HttpSession session = request.getSession(true);
		
		// The session must already hold sessionCurrentUser, because its name and id are used below
		// without a null check.
		User user = (User)session.getAttribute("sessionCurrentUser");
		
		// requestUrl comes from a request attribute, not a parameter, and feeds the email link.
		String requestUrl = (String)request.getAttribute("requestUrl");
		
		//-- Email Obj...
		Email email = new Email(request);
		email.setSubject(user.getUserName() + "'s Console");
		request.setAttribute("email", email);
		
		List titleBarLinks = new ArrayList();
		titleBarLinks.add(HtmlUtils.getPrinterLink(request.getContextPath()));
		titleBarLinks.add(HtmlUtils.getEmailLink(request.getContextPath(), requestUrl, email.getSubject()));
		request.setAttribute("titleBarLinks", titleBarLinks);
		
		List devices = null;
		boolean isQuantum = false;		
		
		// Root admins get the admin startup page when they have no devices. Other users get the
		// user startup page only when they have neither devices nor sub-groups, so a user with
		// groups but no devices still reaches the console.
		if (user.isRootAdmin()) {			
			devices = DeviceMetaData.getDevicesForUser(user.getUserId());
			if (((devices == null) || (devices.size() == 0)) && (!isQuantum)) {
				//There are no Devices registered.
				String url = "/help/adminstartup.jsp";
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Forwarding to: " + url);
				}
				rd.forward(request, response);
				return;
			}
		} else {
			devices = DeviceMetaData.getDevicesForUser(user.getUserId());			
			List backupClientGroups = GroupMetaData.getSubGroupsForUser(user.getUserId());
			
			if (((devices == null) || (devices.size() == 0)) &&
					((backupClientGroups == null) || (backupClientGroups.size() == 0)) && (!isQuantum)) {
				String url = "/help/userstartup.jsp";
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Forwarding to: " + url);
				}
				rd.forward(request, response);
				return;
			}
		}
		
		
		//-- Retrieve the Backup stats.
		request.setAttribute("devices", devices);
		
		
		// Only a backup value of exactly 1 loads the trend summaries.
		if (user.getBackup() == 1) {			
			
			// one day / one week in milliseconds
			long startTimeToday = System.currentTimeMillis() - 86400000L;
			
			BackupClientTrendTemplate todayBuTemp = null;
			BackupClientTrendTemplate lastWeekBuTemp = null;
			
			
			todayBuTemp = BackupMetaData.getClientTrendSummary(devices, startTimeToday, "Servers");
			// The second summary starts a week before the first. One day is 86,400,000 ms, and
			// adding seven days (604,800,000 ms) puts its start 691,200,000 ms, or eight days,
			// before now.
			lastWeekBuTemp = BackupMetaData.getClientTrendSummary(devices, startTimeToday - 604800000L, "Servers");
			
			request.setAttribute("todayBuTemp", todayBuTemp);
			request.setAttribute("lastWeekBuTemp", lastWeekBuTemp);
			
		}
		
		ProfilerProperties properties = ProfilerProperties.getInstance();
		// The unified storage setting is passed as a query parameter, so the JSP reads it
		// alongside the request attributes.
		String url = "/jsp/ConsoleMain.jsp?unifiedStorage=" + properties.isUnifiedStorage();
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Forwarding to: " + url);
		}
		rd.forward(request, response);
			

	}

}
