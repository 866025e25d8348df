/*
 * Builds the backup job monitor for either one server or all of the current user's devices. For
 * state "frame" it forwards at once to the frame JSP with the sort settings in the URL. Otherwise
 * it turns the configured backup window into timestamps, works out a time limit and a status
 * filter, and loads the grouped jobs for the devices. The jobs go to BackupJobMonitor.jsp as
 * "sessions".
 */
package com.melnoto.servlets;

import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.TimeUtils;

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

public class BackupJobMonitorServlet extends AbstractProfilerServlet implements ServerConstants {
	private static final String fileName = "BackupMonitor.java";

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, Exception {
		String state = request.getParameter("state");
		String groupName = request.getParameter("groupName");
		String sortField = request.getParameter("sortField");
		String sortDirection = request.getParameter("sortDirection");
		// The groupName parameter is discarded, so the frame URL always carries "groupName=null".
		groupName = null;
		// The direction is reset only together with the field: a sortField sent without
		// sortDirection keeps a null direction.
		if ((sortField == null) || sortField.equals("null") || sortField.equals("")) {
			sortField = "groupName";
			sortDirection = "ASC";
		}
		HttpSession session = request.getSession();

		User user = (User) session.getAttribute("sessionCurrentUser");
		String serverStr = request.getParameter("server");
		int serverId = -1;
		if ((serverStr != null) && (!serverStr.equals("null")) && (!serverStr.equals(""))) {
			serverId = Integer.parseInt(serverStr);
		}

		List devices = new ArrayList();

		// A missing, empty, zero or negative server id selects all the user's devices. This path
		// needs a sessionCurrentUser in the session, or user.getUserId() throws.
		if (serverId <= 0) {
			devices = DeviceMetaData.getDevicesForUser(user.getUserId());
		} else {
			// A single Device is built from the id alone, without a lookup through DeviceMetaData.
			Device dev = new Device(serverId);
			devices.add(dev);
		}
		// The frame request returns before the setup values are read, so it works even without a
		// configured backup window.
		if ((state != null) && state.equals("frame")) {
			String url = "/jsp/BackupJobMonitorFrame.jsp?groupName=" + groupName + "&sortField=" + sortField + "&sortDirection=" + sortDirection;
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}
		Integer buStTime = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupStartTime");
		Integer buEndTime = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupEndTime");
		// Both setup values must exist, or intValue throws NullPointerException.
		int backupWindowStartTime = buStTime.intValue();
		int backupWindowEndTime = buEndTime.intValue();

		/*
		 * Calculate the timestamp for the backup start time and the backup end time.
		 */
		long currentTime = System.currentTimeMillis();
		long backupStartLong = TimeUtils.convertFromMilitaryTime(backupWindowStartTime);
		long backupEndLong = TimeUtils.convertFromMilitaryTime(backupWindowEndTime);
		// Example: if 2200 and 0600 give today 22:00 and today 06:00, the end is moved to tomorrow
		// 06:00 so that it comes after the start. A check at 03:00 then finds the start in the
		// future, and both shift back a day to yesterday 22:00 to today 06:00.
		if (backupEndLong < backupStartLong) {
			backupEndLong += 24 * 3600 * 1000;
		}
		if (backupStartLong > currentTime) {
			// If it is before the backup start time, the backup actually started the day before.
			backupStartLong -= 24 * 3600 * 1000;
			backupEndLong -= 24 * 3600 * 1000;
		}
		// Equal start and end times give a full 24-hour window starting at the start time.
		if (backupStartLong == backupEndLong) {
			// special case - set the end time to the next day.
			backupEndLong += 24 * 3600 * 1000;
		}

		request.setAttribute("backupStartLong", "" + backupStartLong);

		String status = request.getParameter("status");
		if ((status == null) || status.equals("null") || status.equals("")) {
			status = "Active";
		}
		String timeLimit = request.getParameter("time");
		// Unlike status, an empty time parameter is not defaulted and is passed on as an empty
		// string.
		if ((timeLimit == null) || timeLimit.equals("null")) {
			timeLimit = "Today";
		}
		String timeFrame = timeLimit;
		// Only "Today" becomes a number, the milliseconds elapsed since the window start, for
		// example 5 hours = 18000000 at 03:00 in the window above. Other values are passed to the
		// query as sent.
		if (timeLimit.equals("Today")) {
			// time since the start of the backup window (in milliseconds)
			timeLimit = "" + (currentTime - backupStartLong);

		}

		List sessions = null;
		sessions = BackupMetaData.getBackupMonitorJobsByGroup(devices, status, timeLimit, sortField, sortDirection);
		request.setAttribute("sessions", sessions);
		String url = "/jsp/BackupJobMonitor.jsp";
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}
}
