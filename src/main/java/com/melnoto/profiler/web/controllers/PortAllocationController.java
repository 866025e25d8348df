/*
 * Shows and saves which fibre-channel ports belong to a device group. formBackingObject loads the
 * group named by the GroupId parameter and gathers control units from the devices returned for the
 * current user under the FC port group type. onSubmit reads the posted hiddenport parameters,
 * saves each port assignment that passes a device check and a group check, and redirects to the
 * group edit page. groupsManager must be set before either method runs.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.Groups;
import com.melnoto.profiler.managers.GroupsManager;
import com.melnoto.profiler.web.command.PortAllocationCommand;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AgentTypeConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class PortAllocationController extends SimpleFormController implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");
	
	/**
	 * Must be set through setGroupsManager before any request; both form methods call it.
	 */
	private GroupsManager groupsManager;

	/**------------------------------------------------------ Getters and Setters ------------------------------------------------------*/
	
	public GroupsManager getGroupsManager() { return groupsManager; }
	public void setGroupsManager(GroupsManager groupsManager) { this.groupsManager = groupsManager; }
	
	/**------------------------------------------------------ protected and private methods ------------------------------------------------------*/

	/* Populate backing command object */
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		LOG.debug("Inside PortAllocationController");//$NON-NLS-1$
		// A missing or non-numeric GroupId makes parseInt throw NumberFormatException, so the form
		// cannot be shown without it.
		int groupId = Integer.parseInt(request.getParameter("GroupId"));//$NON-NLS-1$
		HttpSession session = request.getSession();
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		
		PortAllocationCommand portAllocCmd = new PortAllocationCommand();
		
		if (LOG.isInfoEnabled()) {
			LOG.info("Inside PortAllocationController and groupId: " + groupId); //$NON-NLS-1$
		}
		// Passes the user's admin flag and id together with the FC port group type key; the same
		// call is repeated in onSubmit.
		List devices = groupsManager.findDevices(currentUser.getIsAdmin(), currentUser.getUserId(), "osRoleGroupTypeFcPortGroups");//$NON-NLS-1$
		if (LOG.isInfoEnabled()) {
			LOG.info("Found " + devices.size() + " FC Port Group devices.");//$NON-NLS-1$ //$NON-NLS-2$
		}
		List cus = new ArrayList();
		if (devices.size() > 0) {
			for (Iterator iter = devices.iterator(); iter.hasNext();) {
				Device device = (Device) iter.next();
				
				// Only two agent types contribute control units, each through its own manager
				// lookup; devices with any other host OS add nothing.
				if (device.getHostOs().equals(AgentTypeConstants.FIBRE_ALLIANCE_AGENT))
					cus.addAll(groupsManager.getFibreChannelCUs(device.getDeviceId().intValue()));
				else if (device.getHostOs().equals(AgentTypeConstants.CISCO_MDS_AGENT))
					cus.addAll(groupsManager.getCiscoCUs(device.getDeviceId().intValue()));
			}
		}

		Groups group = groupsManager.findGroup(groupId);
		
		portAllocCmd.setGroup(group);
		portAllocCmd.setCus(cus);
		
		return portAllocCmd;
	}

	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
		PortAllocationCommand portAllocCmd = (PortAllocationCommand) command;
		
		if(LOG.isDebugEnabled()) LOG.debug("Inside PortAllocationController::onSubmit");//$NON-NLS-1$
		//	Iterate over the hidden port params hiddenport1, hiddenport2, ... in format : DeviceId_CuId_PortIndex_GroupId
		String portStr = request.getParameter("hiddenport1"); //$NON-NLS-1$
		// hiddenport1 is read before the loop, so the counter starts at 2 for the next parameter
		// name.
		int portCounter = 2;
		String grpId = null;
		User currentUser = (User) request.getSession().getAttribute("sessionCurrentUser");
		List allowedDeviceIds = new ArrayList();
		// The device ids are fetched again on submit with the same arguments as formBackingObject,
		// and boxed as Integer so contains compares by value.
		for (Iterator iter = groupsManager.findDevices(currentUser.getIsAdmin(), currentUser.getUserId(), "osRoleGroupTypeFcPortGroups").iterator(); iter.hasNext();) {//$NON-NLS-1$
			allowedDeviceIds.add(new Integer(((Device) iter.next()).getDeviceId().intValue()));
		}
		String formGrpId = String.valueOf(portAllocCmd.getGroup().getGroupId());
		// Stops at the first missing hiddenportN, so port parameters must be numbered without gaps
		// from 1.
		while (portStr != null) {
			StringTokenizer st = new StringTokenizer(portStr,"_"); //$NON-NLS-1$
			String devId = st.nextToken();
			String cuId = st.nextToken();
			String portIndex = st.nextToken();
			// Values with exactly three parts are skipped; fewer than three makes nextToken throw
			// NoSuchElementException.
			if (st.hasMoreTokens()) {
				grpId = st.nextToken();
				// Example: "12_3_4_7" saves port 4 of unit "3" on device 12 into group 7 only if
				// device 12 is allowed and the form's group is 7; a group of 0 or below passes for
				// any form group. Parsing and printing grpId turns "07" into "7" before comparing.
				if (allowedDeviceIds.contains(new Integer(Integer.parseInt(devId))) && (Integer.parseInt(grpId) <= 0 || formGrpId.equals(String.valueOf(Integer.parseInt(grpId)))))
					groupsManager.saveFCPortAllocation(Integer.parseInt(devId), cuId, Integer.parseInt(portIndex), Integer.parseInt(grpId));
			}
			portStr = request.getParameter("hiddenport" + portCounter++);//$NON-NLS-1$
		}

		// Finally go back to the group edit view
		return new ModelAndView(new RedirectView("DeviceGroupList.do?actionName=editGroup&GroupId=" + portAllocCmd.getGroup().getGroupId())); //$NON-NLS-1$
	}
}
