/*
 * Loads backup exceptions for one device, filtered by client, group, group name, time range and
 * error count, and forwards them as the "exceptions" attribute to BackupExceptions.jsp. The
 * parameters are passed through as read, with only the numeric ones parsed.
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BackupExceptionsServlet extends AbstractProfilerServlet implements ServerConstants {
	private static final String LOG_SOURCE = "BackupExceptionsServlet";

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception {
		String devIdStr = request.getParameter("DeviceId");
		request.getParameter("hostname");
		String group = request.getParameter("group");
		String groupName = request.getParameter("groupName");
		String clientName = request.getParameter("clientName");
		String startTimeStr = request.getParameter("startTime");
		String endTimeStr = request.getParameter("endTime");
		String numErrorsStr = request.getParameter("numErrors");
		// DeviceId, startTime, endTime and numErrors are all required; a missing or non-numeric
		// one throws NumberFormatException before the query runs. The string filters go through
		// unchecked and may be null.
		List exceptions = BackupMetaData.getBackupExceptions(Integer.parseInt(devIdStr), clientName, group, groupName, Long.parseLong(startTimeStr),
				Long.parseLong(endTimeStr), Integer.parseInt(numErrorsStr));
		request.setAttribute("exceptions", exceptions);
		String url = "";
		url = "/jsp/BackupExceptions.jsp";

		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}
}
