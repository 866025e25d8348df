/*
 * Builds the port group summary page for a time window. The window comes from the "time" parameter
 * as label-start-end. Without that parameter it runs from midnight today to now. When the label is
 * Custom and the date fields are filled, those fields replace it. With no group chosen only the
 * user's port groups are passed on; otherwise the ports of the chosen group are loaded as well.
 * The label and both times go to the page as query parameters.
 */
package com.melnoto.servlets;

import com.melnoto.domain.FibreChannelMetaData;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PortGroupSummaryServlet extends AbstractProfilerServlet implements
		ServerConstants {

	private static final String LOG_SOURCE = "PortGroupSummaryServlet";

	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			SQLException, Exception 
	{		
		String grpIdStr = request.getParameter("GroupId");
		
		// A literal "null" string counts the same as an absent parameter; both mean no group is
		// chosen.
		if(grpIdStr == null || grpIdStr.equals("null"))
			grpIdStr = "0";
		
		String startYear = request.getParameter("startyear");

		String startMonth = request.getParameter("startmonth");

		String startDate = request.getParameter("startdate");

		String startHr = request.getParameter("starthour");

		String startMim = request.getParameter("startminute");

		String startSec = "00";

		String endYear = request.getParameter("endyear");

		String endMonth = request.getParameter("endmonth");

		String endDate = request.getParameter("enddate");

		String endHr = request.getParameter("endhour");

		String endMim = request.getParameter("endminute");

		String endSec = "00";

		// Fields are joined as year/month/day/hour/minute/second with seconds fixed at "00"; this
		// is the string TimeUtils.convertDate receives for a custom window.
		String startDay = startYear + "/" + startMonth + "/" + startDate + "/"
				+ startHr + "/" + startMim + "/" + startSec;

		String endDay = endYear + "/" + endMonth + "/" + endDate + "/" + endHr
				+ "/" + endMim + "/" + endSec;

		// Default settings for time diff
		long today = System.currentTimeMillis();
		String timeStr = request.getParameter("time");

		// Without a time parameter, the window starts at midnight of the current day in the
		// server's default time zone and ends now. The string is built in the same label-start-end
		// shape as a submitted value, so the parsing below serves both cases.
		if (timeStr == null) {
			Calendar cal = Calendar.getInstance();
			long end = cal.getTime().getTime();

			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long start = cal.getTime().getTime();

			timeStr = "Today" + "-" + start + "-" + end;

		}

		// Split on "-", so the label cannot contain a hyphen and both times must be millisecond
		// counts; a missing token throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer(timeStr, "-");
		timeStr = st.nextToken();
		long startTime = Long.parseLong(st.nextToken());
		long endTime = Long.parseLong(st.nextToken());

		// Only startyear is checked. If it is empty or "null", the times from the time parameter
		// stay in force even for Custom.
		if (timeStr.equalsIgnoreCase("Custom")
				&& (startYear != null && !startYear.equals("") && !startYear.equals("null"))) {
			startTime = TimeUtils.convertDate(startDay);
			endTime = TimeUtils.convertDate(endDay);
		}

		HttpSession session = request.getSession();
		
		// Get the user object
		User user = (User) session
				.getAttribute("sessionCurrentUser");
		
		// This is an exact string comparison, so "00" goes to the else branch and loads group 0.
		if(grpIdStr.equals("0"))
		{
			List groups = GroupMetaData.getPortGroupsForUser(user.getUserId());			
			request.setAttribute("groups", groups);
			
			// Goto the JSP Page
			String url = "/jsp/PortGroupSummary.jsp?start=" + startTime
					+ "&end=" + endTime + "&time=" + timeStr;
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
		else
		{
			// getFCPortsForGroup takes a list, so the single chosen group is wrapped in one.
			List groups = new ArrayList();
			
		    groups.add(GroupMetaData.loadGroup(Integer.parseInt(grpIdStr)));
			
			List cus = FibreChannelMetaData
					.getFCPortsForGroup(groups, user.getUserId());

			request.setAttribute("cus", cus);
			
			// The list is replaced with all of the user's port groups, so the page receives the
			// same "groups" attribute as in the no-group branch.
			groups = GroupMetaData.getPortGroupsForUser(user.getUserId());			
			request.setAttribute("groups", groups);

			// Goto the JSP Page
			String url = "/jsp/PortGroupSummary.jsp?start=" + startTime
					+ "&end=" + endTime + "&time=" + timeStr;
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
	}
}
