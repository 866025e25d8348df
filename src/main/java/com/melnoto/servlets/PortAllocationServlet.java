/*
 * Shows and saves the fibre channel ports assigned to the group named by the GroupId parameter.
 * When state is anything but "save", it collects port entries from the devices the session user
 * may see, loads the group, and forwards both to the allocation page. On save it reads numbered
 * hidden fields from that page, stores each permitted assignment, and forwards to the group edit
 * action for the same group.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.FibreChannelMetaData;
import com.melnoto.domain.Group;
import com.melnoto.domain.GroupMetaData;
import com.melnoto.security.User;
import com.melnoto.utils.AgentTypeConstants;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortAllocationServlet extends AbstractProfilerServlet  implements
		ServerConstants {

	private static final Log LOG = LogFactory.getLog("profiler");

	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException, SQLException, Exception 
	{
		String state = request.getParameter("state");
		Device device = null;
		// Parsed before the try block, so a missing or non-numeric GroupId throws
		// NumberFormatException without being logged here.
		int groupId = Integer.parseInt(request.getParameter("GroupId"));
		
		try {			
			if (state == null || !state.equals("save")) {
				HttpSession session = request.getSession();

				// Get the user object
				User currentUser = (User) session
						.getAttribute("sessionCurrentUser");
				List devices = DeviceMetaData.loadDevices(currentUser
						.getIsAdmin(), currentUser.getUserId(),
						"osRoleGroupTypeFcPortGroups");
				List cus = new ArrayList();

				if (devices != null && devices.size() > 0) {
					for (Iterator iter = devices.iterator(); iter.hasNext();) {
						device = (Device) iter.next();
						// Only these two agent types add entries; other devices are skipped, so
						// the page can receive an empty list.
						if (device.getOs().equals(
								AgentTypeConstants.FIBRE_ALLIANCE_AGENT)) {
							cus.addAll(FibreChannelMetaData
									.getFibreChannelCUs(device.getDeviceID()));

						} else if (device.getOs().equals(
								AgentTypeConstants.CISCO_MDS_AGENT)) {
							cus.addAll(FibreChannelMetaData
									.getCiscoCUs(device.getDeviceId()));
						}
					}
				}
				Group group = GroupMetaData.loadGroup(groupId);
				request.setAttribute("Group", group);
				request.setAttribute("cus", cus);
				String url = "/jsp/PortAllocation.jsp";
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				rd.forward(request, response);
				return;
			} else {
				// Fields are read from hiddenport1 upward, and the loop stops at the first missing
				// number, so entries after a gap are never read.
				String portStr = request.getParameter("hiddenport1");
				int portCounter = 2;
				String grpId = null;
				User currentUser = (User) request.getSession().getAttribute("sessionCurrentUser");
				List allowedDeviceIds = new ArrayList();
				for (Iterator iter = DeviceMetaData.loadDevices(currentUser.getIsAdmin(), currentUser.getUserId(), "osRoleGroupTypeFcPortGroups").iterator(); iter.hasNext();) {
					// Ids are stored as Integer objects so that contains() below compares them by
					// value.
					allowedDeviceIds.add(new Integer(((Device) iter.next()).getDeviceId()));
				}
				while (portStr != null) {
					// Each field is split on "_" into device id, cu id, port index and group id;
					// fewer than four tokens throws NoSuchElementException, which reaches the
					// catch block.
					StringTokenizer st = new StringTokenizer(portStr, "_");
					String devId = st.nextToken();
					String cuId = st.nextToken();
					String portIndex = st.nextToken();
					grpId = st.nextToken();
					
					// A port is saved only if its device is in the user's list and its group id is
					// zero or less or equals GroupId; with GroupId 7, group ids 7 and 0 are saved
					// but 9 is skipped.
					if (allowedDeviceIds.contains(new Integer(Integer.parseInt(devId))) && (Integer.parseInt(grpId) <= 0 || Integer.parseInt(grpId) == groupId))
						FibreChannelMetaData.saveFCPortAllocation(Integer.parseInt(devId), cuId, Integer.parseInt(portIndex) , Integer.parseInt(grpId));
					
					portStr = request.getParameter("hiddenport"+portCounter++);
				}

				String url = "/DeviceGroupList.do?actionName=editGroup&GroupId="+groupId;
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				rd.forward(request, response);
				return;
			}
		} catch (Exception e) {
			// Logged and rethrown, so the caller still receives the original exception.
			LOG.error(e.getMessage(), e);			
			throw e;
		}
	}

}
