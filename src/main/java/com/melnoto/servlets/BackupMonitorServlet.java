/*
 * Builds the backup monitor page for the logged-in user. It first settles the view type (server,
 * group or client) and its default sort, then collects the devices the user may see. A "frame"
 * request forwards at once to the frame JSP with these settings in its query string. Any other
 * request works out the current backup window, loads the sessions for the chosen view and each
 * device's status, and forwards to the monitor JSP with them as request attributes. The session
 * must hold a User under "sessionCurrentUser", since its id is read without a null check.
 */
package com.melnoto.servlets;

import com.melnoto.collector.controller.BackupActivityMonitor;
import com.melnoto.domain.BackupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BackupMonitorServlet extends AbstractProfilerServlet implements ServerConstants {

	private static final String fileName = "BackupMonitor.java";

	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException,
	SQLException, Exception {

		String state = request.getParameter("state");	// frame
		String deviceIdStr = request.getParameter("DeviceId");
		String type = request.getParameter("type");
		// A missing, empty or literal "null" type falls back to the server view.
		if ((type == null) || (type.equals("null")) || (type.equals(""))) {
			type = "server";
		}
		String hostName = "";
		String groupName = request.getParameter("groupName");
		String sortField = request.getParameter("sortField");
		String sortDirection = request.getParameter("sortDirection");
		// The server view drops DeviceId and groupName so it always covers every device of the
		// user, and the group view drops groupName. Each view gets its own ascending default sort,
		// but only when no sortField was sent; a sent sortField keeps whatever sortDirection came
		// with it.
		if (type.equals("server")) {
			deviceIdStr = null;
			groupName = null;
			if ((sortField == null) || (sortField.equals("null")) || (sortField.equals(""))) {
				sortField = "DeviceHostName";
				sortDirection = "ASC";
			}
		}else if (type.equals("group")) {
			groupName = null;
			if ((sortField == null) || (sortField.equals("null")) || (sortField.equals(""))) {
				sortField = "groupName";
				sortDirection = "ASC";
			}
		}else {
			if ((sortField == null) || (sortField.equals("null")) || (sortField.equals(""))) {
				sortField = "client";
				sortDirection = "ASC";
			}
		}
		HttpSession session = request.getSession();
		User user = (User) session.getAttribute("sessionCurrentUser");
		List devices = new ArrayList();
		// These DeviceId values all mean every device the user may see. Any other value is parsed
		// as an int, so a non-numeric id throws NumberFormatException.
		if ((deviceIdStr == null) || (deviceIdStr.equalsIgnoreCase("null")) || (deviceIdStr.equalsIgnoreCase("All")) || (deviceIdStr.equalsIgnoreCase("Active")) || (deviceIdStr.equalsIgnoreCase("0"))) {
			devices = DeviceMetaData.getDevicesForUser(user.getUserId());
		}else{
			Device dev = DeviceMetaData.getDevice(Integer.parseInt(deviceIdStr));
			// A device the user is not authorized for ends the request with 403 before it joins
			// the list or sets hostName.
			if (!DeviceMetaData.isUserAuthorizedForDevice(user.getUserId(), Integer.parseInt(deviceIdStr))) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			devices.add(dev);
			hostName = dev.getHostName();
		}
		if ((state != null) && state.equals("frame")) {
			String url = "/jsp/BackupMonitorFrame.jsp?DeviceId=" + deviceIdStr + "&hostName=" + StringUtils.encodeURL(hostName) 
			+ "&groupName=" + StringUtils.encodeURL(groupName)
			+ "&sortField=" + sortField 
			+ "&sortDirection=" + sortDirection;
			ServletContext context = getServletContext();
			RequestDispatcher rd = context.getRequestDispatcher(url);
			rd.forward(request, response);
			return;
		}

		Integer buStTime = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupStartTime");
		Integer buEndTime = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupEndTime"); 
		int backupWindowStartTime = buStTime.intValue();
		int backupWindowEndTime = buEndTime.intValue();
		long currentTime = System.currentTimeMillis();
		long backupStartLong = TimeUtils.convertFromMilitaryTime(backupWindowStartTime);
		long backupEndLong = TimeUtils.convertFromMilitaryTime(backupWindowEndTime);
		// An end before the start means the window crosses midnight, so the end moves one day
		// (86400000 ms) later; for example, a 2200 start with a 0600 end gets next-day 0600.
		if (backupEndLong < backupStartLong){
			backupEndLong += 86400000;
		}
		// A start still in the future shifts the whole window back one day, so it describes the
		// most recent window that has begun.
		if (backupStartLong > currentTime){
			backupStartLong -= 86400000;
			backupEndLong -= 86400000;
		}
		// Equal start and end times are read as a full 24-hour window.
		if (backupStartLong == backupEndLong) { 
			backupEndLong += 86400000; 
		}
		request.setAttribute("backupStartLong", "" + backupStartLong);


		String status = request.getParameter("status");
		if (status == null){
			status = "All";
		}
		String timeLimit = request.getParameter("time");
		if ((timeLimit == null) || (timeLimit.equals("null"))) {
			// With no time parameter, the default limit is one day in milliseconds.
			timeLimit = "86400000";
		}
		if (timeLimit.equals("Today")) {
			// "Today" becomes the milliseconds elapsed since the window start.
			timeLimit = (currentTime - backupStartLong) + "";
		}
		// A type other than group, server or client leaves sessions null for the JSP.
		List sessions = null;
		if ((type != null) && (type.equals("group"))){
			String jobId = request.getParameter("jobId");
			sessions = BackupMetaData.getBackupMonitorJobsByGroup(devices, status, timeLimit, sortField, sortDirection);
		}else if ((type != null) && (type.equals("server"))){
			// deviceIdStr was cleared for the server view, so buServer here is always "All".
			String buServer = deviceIdStr;
			if ((deviceIdStr == null) || (deviceIdStr.equals("null"))) 
				buServer = "All";
			sessions = BackupMetaData.getBackupMonitorServers(devices, status, timeLimit, 
					buServer, sortField, sortDirection);
		}else if ((type != null) && (type.equals("client"))){
			// The literal "null" or an empty groupName is turned into a real null before the
			// client query.
			if ((groupName != null) && ((groupName.equals("null")) || groupName.equals(""))){
				groupName = null;
			}
			String jobId = request.getParameter("jobId");
			sessions = BackupMetaData.getBackupMonitorJobsByClient(devices, status, timeLimit, 
					groupName, sortField, sortDirection, jobId);
		}

		request.setAttribute("sessions", sessions);

		BackupActivityMonitor bu = new BackupActivityMonitor();
		// The per-device backup status map is worked out from the same device list the sessions
		// were filtered by.
		Map buStatusMap = bu.getStatusOfBackupDevices(devices);
		request.setAttribute("buStatusMap", buStatusMap);

		request.setAttribute("devices",devices);
		String url = "/jsp/BackupMonitor.jsp?type=" + type;
		ServletContext context = getServletContext();
		RequestDispatcher rd = context.getRequestDispatcher(url);
		rd.forward(request, response);
	}

}
