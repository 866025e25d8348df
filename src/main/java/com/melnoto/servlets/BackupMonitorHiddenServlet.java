/*
 * Answers the backup monitor's hidden polling page. It checks whether the shared refresh time in
 * BackupMonitorRefreshTime has moved past the value the client sent, then forwards "refresh" and
 * the updated "refreshTime" to BackupMonitorHidden.jsp.
 */
package com.melnoto.servlets;

import com.melnoto.utils.BackupMonitorRefreshTime;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hidden.
 *
 */
public class BackupMonitorHiddenServlet extends AbstractProfilerServlet implements ServerConstants {
	private static final String fileName = "BackupMonitorHiddenServlet.java";

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception {
		String refreshTimeStr = request.getParameter("refreshTime");
		// The shared value from BackupMonitorRefreshTime serves as "now", not the system clock.
		long currentTime = BackupMonitorRefreshTime.getRefreshTime();
		long refreshTime = 0;

		// A missing, empty or "null" value starts the client at the shared value, so its first
		// answer is "false". A non-numeric value throws NumberFormatException.
		if ((refreshTimeStr != null) && !refreshTimeStr.equals("null") && !refreshTimeStr.equals("")) {
			refreshTime = Long.parseLong(refreshTimeStr);
		} else {
			refreshTime = currentTime;
		}

		String refresh = "false";

		// The answer is "true" only when the shared value is strictly newer. Example: a client
		// value of 2000 against a shared value of 2600 returns "true" and 2600.
		if (currentTime > refreshTime) {
			refresh = "true";
			refreshTime = currentTime;
		}

		request.setAttribute("refresh", refresh);
		request.setAttribute("refreshTime", refreshTime + "");

		String url = "/jsp/BackupMonitorHidden.jsp";

		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}

}
