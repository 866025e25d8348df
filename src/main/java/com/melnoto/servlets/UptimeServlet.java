/*
 * Prepares the enterprise uptime report. It settles defaults for the time range, grouping and sort
 * parameters, loads the devices the session user can monitor, and asks UptimeMetaData for a
 * summary table over them. The table, devices, range and grouping are then forwarded to
 * EnterpriseUptime.jsp with the sort settings in the query string.
 */
package com.melnoto.servlets;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.enterpriseReports.UptimeMetaData;
import com.melnoto.security.User;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
   UptimeServlet
 */
public class UptimeServlet extends com.melnoto.servlets.AbstractProfilerServlet implements ServerConstants 
{
	private static final String LOG_SOURCE = "UptimeServlet"; 
	
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException, java.sql.SQLException, Exception
	{
		String selectedTimeRange = request.getParameter("selectedTimeRange");
		
		if(selectedTimeRange == null || selectedTimeRange.equals(""))
			selectedTimeRange = "1";
		
		// The range is 1-based: "1", the default, selects UPTIME_SUMMARY_UNITS[0], and "2" selects
		// index 1. The parameter must parse as an integer.
		String summaryUnit 	= UPTIME_SUMMARY_UNITS[Integer.parseInt(selectedTimeRange) - 1];
			
		String summaryBy = request.getParameter("summaryBy");
		String sortField = request.getParameter("sortField");
		String sortDirection = request.getParameter("sortDirection");
		
		
		HttpSession session = request.getSession(true);
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		
		String groupBy = "";
		java.util.List buffMaxTimeTable = new java.util.ArrayList();
		java.util.List summariesTable = new java.util.ArrayList();
		java.util.List devices = null;

		if (summaryBy == null || summaryBy.equals("null") || summaryBy.equals(""))
		{
			summaryBy = UPTIME_GROUPING_VALUES[0];
		}
		

		// The default sort is HostOS descending. A supplied sortField keeps whatever sortDirection
		// came with it, including null.
		if(sortField == null || sortField.equals("null") || sortField.equals(""))
		{
			sortField = "HostOS";
			sortDirection = "DESC";
		}
		
		// Only the second grouping value adds HostOS to the column list. Every other value,
		// including the default first one, groups by Time alone.
		if(summaryBy.equalsIgnoreCase(UPTIME_GROUPING_VALUES[1]))
			groupBy = " HostOS,Time ";
		else
			groupBy = " Time ";

		/*
		 * Get a List of all devices that user can monitor
		 */
		

		devices = DeviceMetaData.getDevicesForUser(currentUser.getUserId());


		
		// The summary is built over the full device list, with sort, unit, grouping column list,
		// grouping value and the raw range string all passed through.
		summariesTable = UptimeMetaData.getUptimeSummaryTable(devices, sortField, sortDirection, summaryUnit, groupBy, summaryBy,selectedTimeRange);
		
		
		 request.setAttribute("devices", devices);
		 request.setAttribute("summariesTable", summariesTable);
		 request.setAttribute("selectedTimeRange", selectedTimeRange);
	     request.setAttribute("summaryBy", summaryBy);
		
		
		
		
		// Sort field and direction ride along as query parameters on the forward, so the JSP can
		// also read them as request parameters.
		String url = "/jsp/EnterpriseUptime.jsp"+"?sortField="+sortField+"&sortDirection="+sortDirection;
		
		// Get a dispatcher object for the forward resource
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		// Call the filter or resource.
		rd.forward(request, response);
	}

}
