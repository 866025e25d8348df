package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.profiler.domain.Groups;
import com.melnoto.profiler.managers.GroupsManager;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.profiler.web.command.SubGroupsCommand;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.TekTimeZone;
import com.melnoto.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * This class is used to create a Subgroup or Edit a Subgroup.
 */

public class SubGroupsController extends SimpleFormController implements
		ServerConstants {

	// The logger
	private static final Log LOG = LogFactory.getLog("profiler");

	private GroupsManager groupsManager;
	private UserManager userManager;
	

	public GroupsManager getGroupsManager() {
		return groupsManager;
	}

	public void setGroupsManager(GroupsManager groupsManager) {
		this.groupsManager = groupsManager;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	
	/**
	 * Sets available super groups, time zones and backup window options to
	 * reference data. Reference data can be accessed on the page.
	 * 
	 * Reference data is to support the rendering of the web ui.
	 */

	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception {

		HttpSession session = request.getSession(true);
		User currentUser = (User) session.getAttribute("sessionCurrentUser");

		// Fetching Available super groups records
		List availSuperGrps = groupsManager.getAvailSuperGroups(currentUser
				.getIsAdmin(), currentUser.getUserId());
		// Fetching Time Zones
		List timeZoneList=TimeUtils.getTimeZoneList();
		List timeZone = new ArrayList();
		Iterator iter = timeZoneList.iterator();
		while(iter.hasNext()) {
			SelectOption so = new SelectOption();
			TekTimeZone tz = (TekTimeZone)iter.next();
			so.setLabel(tz.getTekDisplayName());
			so.setValue(tz.getTimeZone().getID());
			timeZone.add(so);
		}
		
		String []backupWindowHours=ServerConstants.BACKUP_WINDOW_HOURS;
		String []backupFrequency=ServerConstants.BACKUP_FREQUENCY;
		long []backupFrquencyValues=ServerConstants.BACKUP_FREQUENCY_VALUES;


		Map referenceData = new HashMap();
		referenceData.put("availSuperGroups", availSuperGrps);
		referenceData.put("timeZoneList",timeZone );
		referenceData.put("backupWindowHours", backupWindowHours);
		referenceData.put("backupFrequency", backupFrequency);
		referenceData.put("backupFrquencyValues", backupFrquencyValues);

		return referenceData;

	}

	
	/**
	 * This method is used to create blank backing object and populates it with
	 * data if the groupId is passed as parameter from jsp.
	 */

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {

		// If subGroup is to be created for group then we need to populate and
		// send
		// blank Backup client devices. If subGroup is to be edited then we need
		// to populate
		// subGroupsCmd.availBackupClients and subGroupsCmd.selectedBackupClients
		//
		SubGroupsCommand subGroupsCmd = null;
		List availClients = null;

		if (LOG.isInfoEnabled())
			LOG.info("Inside SubGroupsController::formBackingObject");

		subGroupsCmd = new SubGroupsCommand();

		HttpSession session = request.getSession();
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		
		subGroupsCmd.setCurrUser(currentUser);
		List allUsers=null;
		allUsers=userManager.findUsers(currentUser.getIsAdmin(), currentUser.getUserId());
		subGroupsCmd.setAllUsers(allUsers);

		// If user clicks on Edit link in subGroups. We take GroupId
		if (request.getParameter("GroupId") != null) {

			int subGrpId = Integer.parseInt(request.getParameter("GroupId"));
			availClients = groupsManager.getAvailBackupServerClients(subGrpId);
			Groups subGroup = groupsManager.findGroup(subGrpId);
			subGroupsCmd.setSubGroup(subGroup);
			
			List selDevs = groupsManager.getDevicesforSubGroup(subGrpId);
			availClients = groupsManager.updatedAvailClients(selDevs,
					subGrpId);
			subGroupsCmd.setSelectedBackupClients(selDevs);
			
			List selUsers=groupsManager.getUsers(subGrpId);
			subGroupsCmd.setAllUsers(groupsManager.updatedAllUsers(allUsers, selUsers));
			subGroupsCmd.setSelectedUsers(selUsers);
			

		} 
		
		else {
			availClients = groupsManager.getAvailBackupServerClients(-1);
			subGroupsCmd.setGroupState("createSubGroup");
			
			String backupWindowTimeZoneId=TimeUtils.getDefaultTekTimeZone().getTimeZone().getID();
			String backupWindowStartTime=""+(Integer)(new ServerSetupMetaData()).getServerSetupParameterValue("backupStartTime");
			String backupWindowEndTime =""+(Integer)(new ServerSetupMetaData()).getServerSetupParameterValue("backupEndTime");
			 
			Groups subGroup=new Groups();
			subGroup.setBackupWindowStartTime(backupWindowStartTime);
			subGroup.setBackupWindowEndTime(backupWindowEndTime);
			subGroup.setBackupWindowTimeZoneId(backupWindowTimeZoneId);
			subGroup.setChargeBack(new Long(0));
			
			subGroupsCmd.setSubGroup(subGroup);

			
		} 
		
		subGroupsCmd.setAvailBackupClients(availClients);

		if (LOG.isInfoEnabled())
			LOG
					.info("SubGroupsController::formBackingObject returning subGroupsCmd");

		// send the populated subGroupsCmd object to the form for user to
		// interact with
		return subGroupsCmd;

	}

	/**
	 * This method is used to redirect clients to DeviceGroupList.do
	 * after successful create/edit.
	 */

	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {

		if (LOG.isInfoEnabled())
			LOG.info("Inside SubGroupsController::onSubmit");

		SubGroupsCommand subGroupsCmd = (SubGroupsCommand) command;

		if (subGroupsCmd == null) {
			LOG.error("SubGroupsController::onSubmit subGroupsCmd object is null");
		}
		Groups currentSubGroup = subGroupsCmd.getSubGroup();
		
		List selUsers=subGroupsCmd.getSelectedUsersList();
		List selClientDevs= subGroupsCmd.getSelectedBackupClientsList();

		try {
			if ((subGroupsCmd.getGroupState() != null)
					&& subGroupsCmd.getGroupState().equalsIgnoreCase(
							"createSubGroup")) {
				if (LOG.isDebugEnabled())
					LOG.debug("Saving New group");
				groupsManager.addSubGroup(currentSubGroup, selClientDevs, selUsers);
			} else {
				if (LOG.isDebugEnabled())
					LOG.debug("Saving edited group");
				groupsManager.editSubGroup(currentSubGroup, selClientDevs, selUsers);
			}
		} catch (DuplicateException e) {
			errors.rejectValue("errorMsg", "errorMsg", e.getLocalizedMessage());
			
			//recalculate available clients and use selected as Backup Clients
			List selClient=new ArrayList();
			if(selClientDevs!=null){
				Iterator itr=selClientDevs.iterator();
				while(itr.hasNext()){
					 int devId=Integer.parseInt((String)itr.next());
					 selClient.add(groupsManager.getDeviceByDevId(devId));
				}
			}
			if(currentSubGroup.getGroupId()!= null){
			    subGroupsCmd.setAvailBackupClients(groupsManager.updatedAvailClients(selClient, (currentSubGroup.getGroupId())));
			}
			else{
				subGroupsCmd.setAvailBackupClients(groupsManager.getAvailBackupServerClients(-1));
			}
			subGroupsCmd.setSelectedBackupClients(selClient);
			
			//For Assign users
			
			List allUsers=userManager.findUsers(subGroupsCmd.getCurrUser().getIsAdmin(),subGroupsCmd.getCurrUser().getUserId());
			List selUs=new ArrayList();
			if(selUsers!=null){
				Iterator itr=selUsers.iterator();
				while(itr.hasNext()){
					 int usId=Integer.parseInt((String)itr.next());
					 selUs.add( groupsManager.getUserByUserId(usId));
				}
			}
			subGroupsCmd.setAllUsers(groupsManager.updatedAllUsers(allUsers, selUs));
			subGroupsCmd.setSelectedUsers(selUs);
			
			return showForm(request, errors, "SubGroups");

		}

		// After success save/edit redirect to DeviceGroupList controller.
		return new ModelAndView(new RedirectView("DeviceGroupList.do?actionName=showMainPage"));
	}

}
