/*
 * Backs a Spring form for adding or editing a device group of one category. referenceData supplies
 * the dropdown lists, formBackingObject builds a GroupsCategoryCommand holding the group plus its
 * candidate and selected members for the group type, and onSubmit passes the posted selections to
 * GroupsManager.editGroup. The three manager fields are set through their setters and are shared
 * by every method. The current user comes from the session attribute sessionCurrentUser, which
 * both referenceData and formBackingObject read without a null check.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.Groups;
import com.melnoto.profiler.managers.GroupsManager;
import com.melnoto.profiler.managers.ServerSetupManager;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.profiler.web.command.GroupsCategoryCommand;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.TekTimeZone;
import com.melnoto.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Implements ServerConstants so the backup window and frequency arrays in referenceData are read
 * as inherited constants.
 */
public class GroupsCategoryController extends SimpleFormController implements
		ServerConstants {

	private static final Log LOG = LogFactory.getLog("profiler");
	private GroupsManager groupsManager;
	private UserManager userManager;
	private ServerSetupManager serverSetupManager;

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

	public ServerSetupManager getServerSetupManager() {
		return serverSetupManager;
	}

	public void setServerSetupManager(ServerSetupManager serverSetupManager) {
		this.serverSetupManager = serverSetupManager;
	}

	/**
	 * Runs on each form display; the map keys are the names the view reads. Super groups are
	 * filtered by the user's admin flag and id.
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {

		HttpSession session = request.getSession(true);
		User currentUser = (User) session
				.getAttribute("sessionCurrentUser");
		List availSuperGrps = groupsManager.getAvailSuperGroups(currentUser
				.getIsAdmin(), currentUser.getUserId());
		if (LOG.isDebugEnabled()) {
			LOG.debug("available super group list size: "
					+ availSuperGrps.size());
		}

		// drop down values for time zone
		List timeZoneList = TimeUtils.getTimeZoneList();
		// Each TekTimeZone becomes a SelectOption labelled with its display name and valued with
		// its zone ID.
		List timeZone = new ArrayList();
		Iterator iter = timeZoneList.iterator();
		while (iter.hasNext()) {
			SelectOption so = new SelectOption();
			TekTimeZone tz = (TekTimeZone) iter.next();
			so.setLabel(tz.getTekDisplayName());
			so.setValue(tz.getTimeZone().getID());
			timeZone.add(so);
		}

		// Frequency labels and their numeric values are passed as separate arrays under separate
		// keys.
		String[] backupWindowHours = BACKUP_WINDOW_HOURS;
		String[] backupFrequency = BACKUP_FREQUENCY;
		long[] backupFrquencyValues = BACKUP_FREQUENCY_VALUES;

		Map referenceData = new HashMap();
		referenceData.put("availSuperGroups", availSuperGrps);
		referenceData.put("timeZoneList", timeZone);
		referenceData.put("backupWindowHours", backupWindowHours);
		referenceData.put("backupFrequency", backupFrequency);
		referenceData.put("backupFrquencyValues", backupFrquencyValues);

		return referenceData;
	}

	/**
	 * Picks add or edit mode from GroupId, then fills the command's lists by group type; in add
	 * mode groupId stays -1 and is still passed to the lookups below.
	 */
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {

		HttpSession session = request.getSession(true);
		User currentUser = (User) session
				.getAttribute("sessionCurrentUser");
		GroupsCategoryCommand gcCmd = new GroupsCategoryCommand();
		if (LOG.isInfoEnabled()) {
			LOG.info("Inside GroupsCategoryController formBackingObject");
		}
		int groupId = -1;
		Groups grp = new Groups();

		// A missing or blank GroupId leaves -1, meaning a new group; non-numeric text makes
		// parseInt throw NumberFormatException.
		if (request.getParameter("GroupId") != null
				&& !request.getParameter("GroupId").trim().equalsIgnoreCase("")) {
			groupId = Integer.parseInt(request.getParameter("GroupId"));
		}

		if (groupId == -1) { // add

			// get the params from the request
			String groupName = request.getParameter("groupName");
			String description = request.getParameter("description");
			// chargeBack defaults to 0 when absent or empty; other non-numeric text makes
			// parseLong throw.
			long chargeBack = 0;
			if (request.getParameter("chargeBack") != null
					&& request.getParameter("chargeBack").length() > 0)
				chargeBack = Long.parseLong(request.getParameter("chargeBack"));

			// START: per-host backups window update
			String backupWindowTimeZoneId = TimeUtils.getDefaultTekTimeZone().getTimeZone().getID();
			// New groups take their backup window from the server-wide backupStartTime and
			// backupEndTime setup values, turned into strings, in the default time zone.
			String backupWindowStartTime = "" + (Integer) serverSetupManager.getServerSetupParameterValue("backupStartTime"); 
			String backupWindowEndTime = "" + (Integer) serverSetupManager.getServerSetupParameterValue("backupEndTime"); 
			grp.setBackupWindowStartTime(backupWindowStartTime);
			grp.setBackupWindowEndTime(backupWindowEndTime);
			grp.setBackupWindowTimeZoneId(backupWindowTimeZoneId);
			// END: per-host backups window update
			
			grp.setGroupName(groupName);
			grp.setDescription(description);
			grp.setChargeBack(new Long(chargeBack));
			grp.setClientBackupFrequency(new Long(0L));

		} else {
			grp = groupsManager.findGroup(groupId);
		}

		gcCmd.setCurrGroup(grp);
		// GroupType is resolved through getStringParam with osRoleGroupTypeHostGroups as second
		// argument; the command stores the trimmed value, while the comparisons below use the
		// untrimmed one.
		String groupType = groupsManager.getStringParam(request.getParameter("GroupType"), "osRoleGroupTypeHostGroups");
		gcCmd.setGroupType(groupType.trim());
		gcCmd.setDisplayName(groupsManager.getNameForType(groupType));

		// For SAN switch port groups a ModelAndView naming PortAllocation.do with the group id is
		// returned in place of the command, and the hasSuperGroups step is skipped.
		if (groupType.equals("osRoleGroupTypeSanSwithPorts")) {

			if (LOG.isInfoEnabled()) {
				LOG.debug("Forwarding to PortAllocation Controller");
			}
			request.setAttribute("GroupId", gcCmd.getCurrGroup().getGroupId());
			return new ModelAndView("PortAllocation.do?GroupId="
					+ gcCmd.getCurrGroup().getGroupId());
		}
		if (groupType.equals("osRoleGroupTypeBackupClients")) {

			// Backup client groups pair this group's available clients with the devices already in
			// it as a sub group.
			List availBackupClientDevices = groupsManager
					.getAvailBackupServerClients(groupId);
			List allSelectedDevs = groupsManager.getDevicesforSubGroup(groupId);

			if (LOG.isDebugEnabled()) {
				LOG.debug("availBackupClientDevices: "
						+ availBackupClientDevices.size()
						+ "; allSelectedDevs: " + allSelectedDevs.size());
			}

			gcCmd.setAllDevices(availBackupClientDevices);
			gcCmd.setSelectedDevice(allSelectedDevs);
		} else if (groupType.equals("osRoleGroupTypeHostGroups")
				|| groupType.equals("osRoleGroupTypeSanGroups")
				|| groupType.equals("osRoleGroupTypeQuantum")
				|| groupType.equals("osRoleGroupTypeEmail")
				|| groupType.equals("osRoleGroupTypeDatabases")
				|| groupType.equals("osRoleGroupTypeBackupServers")) {

			// set alldevices and sel devices
			List allDevices = groupsManager.findDevices(currentUser
					.getIsAdmin(), currentUser.getUserId(), groupType);
			List selDevices = groupsManager
					.getDevicesForGroup(groupId, groupType);
			// Candidates are the user's visible devices of this type passed with the current
			// members through updatedSelDevices; the current members are kept separately as the
			// selection.
			List updatedalldevs = groupsManager.updatedSelDevices(allDevices,
					selDevices);
			gcCmd.setAllDevices(updatedalldevs);
			gcCmd.setSelectedDevice(selDevices);
		} else if (groupType.equals("osRoleGeneralVmwareGroups")) {

			List allDevices = groupsManager.findDevices(currentUser
					.getIsAdmin(), currentUser.getUserId(),
					"osRoleGeneralVmwareGroups");
			List selDevices = groupsManager.getDevicesForGroup(groupId,
					"osRoleGeneralVmwareGroups");
			// VMware groups also carry the devices returned for the VMWARE_CS OS constant as
			// vmRelationships.
			List vmRelations = groupsManager
					.getDeviceByOs(AgentTypeConstants.VMWARE_CS);
			List updatedalldevs = groupsManager.updatedSelDevices(allDevices,
					selDevices);

			gcCmd.setVmRelationships(vmRelations);
			gcCmd.setAllDevices(updatedalldevs);
			gcCmd.setSelectedDevice(selDevices);
		} else if (groupType.equals("osRoleGeneralVmwareESXGroups")) {
			List allDevices = groupsManager.findDevices(currentUser
					.getIsAdmin(), currentUser.getUserId(),
					"osRoleGeneralVmwareESXGroups");
			List selDevices = groupsManager.getDevicesForGroup(groupId,
					"osRoleGeneralVmwareESXGroups");
			List updatedalldevs = groupsManager.updatedSelDevices(allDevices,
					selDevices);
			gcCmd.setAllDevices(updatedalldevs);
			gcCmd.setSelectedDevice(selDevices);
		} else if (groupType.equals("osRoleGroupTypeUsers")) {

			// Candidate users come from findUsers with 1 as first argument; when the group has no
			// users the raw list is used, otherwise the list from updateAllUsers.
			List allUsers = userManager.findUsers(1, currentUser.getUserId());
			List selUsers = groupsManager.getUsers(groupId);
			List updatedallusrs = groupsManager.updateAllUsers(allUsers,
					selUsers);

			if (selUsers.size() == 0)
				gcCmd.setAllUsers(allUsers);
			else
				gcCmd.setAllUsers(updatedallusrs);

			gcCmd.setSelectedUsers(selUsers);
		} else if (groupType.equals("osRoleGroupTypeSubGroups")) {

			// populate with all available sub groups
			List availSubGrps = groupsManager.getAvailSubGroups();
			gcCmd.setAvailSubGroups(availSubGrps);

			// populate with the sub groups selected for 'this' group
			List selGrps = groupsManager.getSubGroupsForGroup(groupId);
			gcCmd.setSelSubgroups(selGrps);

		} else if (groupType.equals("osRoleGroupTypeFileSystem")) {

			// Candidate and selected file systems come from the availFileSystems and
			// takenFileSystems entries of one returned map.
			Map allFilesSystemIds = groupsManager.getFileSystems(groupId);
			gcCmd.setAllFileSystemId((Map) allFilesSystemIds
					.get("availFileSystems"));
			gcCmd.setSelectedFileSystemId((Map) allFilesSystemIds
					.get("takenFileSystems"));

		} else if (groupType.equals("osRoleGroupTypeShares")) {
			Map listArray = null;
			String regExp = request.getParameter("expression");
			String binary = request.getParameter("binary");
			
			// When optimizeSharesinGroup is true in any case and no expression was sent, the
			// expression defaults to ^A, so the share lookup is filtered rather than run with the
			// match-all pattern.
			String optimize = serverSetupManager.getSSPValue("optimizeSharesinGroup");
			
			if(optimize != null && optimize.equalsIgnoreCase("true"))
			{
				gcCmd.setOptimize(true);
				if(regExp == null)
				  regExp = "^A";
			}
			if (regExp != null && regExp.length() > 0)	{
				
				// The binary parameter's presence, whatever its value, turns on both binary and
				// case-sensitive matching; its absence turns both off.
				if (binary != null){
					gcCmd.setBinary(true);
					gcCmd.setCaseSensitive(true);
				}	else {
					gcCmd.setBinary(false);
					gcCmd.setCaseSensitive(false);
				}
				LOG.debug("Binary set in cmd object is: " + gcCmd.isBinary() + " and Binary is: " + binary);
				listArray = groupsManager.getNASShares(groupId, regExp, gcCmd.isBinary());
			}	else {
				// With no expression the lookup uses the pattern . with binary off.
				listArray = groupsManager.getNASShares(groupId,".",false);
			}
			// A bare . is stored on the command as empty: expression=. is looked up with . but the
			// form shows an empty field.
			if(regExp != null && regExp.equalsIgnoreCase(".")){
				regExp = "";
			}
			gcCmd.setRegExp(regExp);
			gcCmd.setAllFileSystemId((Map) listArray.get("availShares"));
			gcCmd.setSelectedFileSystemId((Map) listArray.get("takenShares"));
		} else	if (groupType.equals("osRoleGroupTypeQtree")) { //if osRoleGroupTypeQtree

			Map listArray = null;
			String regExp = request.getParameter("expression");
			String binary = request.getParameter("binary");
			// Here binary is only ever set to true, otherwise left at the command's default, and
			// the no-expression lookup passes null rather than a pattern.
			if (regExp != null && regExp.length() > 0)	{
				if (binary != null) gcCmd.setBinary(true);
				listArray = groupsManager.findQtrees(groupId, regExp, gcCmd.isBinary());
			}	else {
				listArray = groupsManager.findQtrees(groupId,null,false);
			}
			if(regExp != null && regExp.equalsIgnoreCase(".")){
				regExp = "";
			}
			gcCmd.setRegExp(regExp);
			gcCmd.setAllFileSystemId((Map) listArray.get("availQtrees"));
			gcCmd.setSelectedFileSystemId((Map) listArray.get("takenQtrees"));
		} else if (groupType.equals("osRoleGroupTypeLun")) { //if osRoleGroupTypeLun

			Map storageLunArray = null;
			String regExp = request.getParameter("expression");
			String binary = request.getParameter("binary");
			if (regExp != null && regExp.length() > 0)	{
				gcCmd.setRegExp(regExp);
				if (binary != null) gcCmd.setBinary(true);
			}
			
			// LUNs are fetched for the group without the expression; the expression only reaches
			// the command.
			storageLunArray = groupsManager.getStorageLUNs(groupId);

			// The device map is built from group 1's devices, not from groupId.
			gcCmd.setDeviceMap(this.getDeviceList(1));
			if (regExp != null && regExp.equalsIgnoreCase(".")) {
				regExp = "";
			}
			gcCmd.setRegExp(regExp);
			gcCmd.setAvailableLunList((List) storageLunArray.get("availableLun"));
			gcCmd.setSelectedLunList((List) storageLunArray.get("selectedLun"));
		}
		boolean hasSuperGrps = groupsManager.hasSuperGroups();
		gcCmd.setHasSuperGroups(hasSuperGrps);

		if (LOG.isInfoEnabled()) {
			LOG.info("Returning to groupsCategory.jsp");
		}

		return gcCmd;

	}

	/**
	 * Groups device host names by host OS, skipping FibreChannel and Cisco MDS; e.g. devices
	 * (Linux,a), (Linux,b), (Windows,c) give {Linux=[a, b], Windows=[c]}, keeping the manager's
	 * order within each list.
	 */
	private Map<String, List<String>> getDeviceList(int groupId) {
		Map<String, List<String>> deviceMap = new HashMap<String, List<String>>();
		List<Device> deviceList = groupsManager.getDevicesForGroup(groupId);
		for (Device dev : deviceList) {

			//Exclude Cisco MDS and FibreChannel
			if(!"FibreChannel".equals(dev.getHostOs())  && !"Cisco MDS".equals(dev.getHostOs())){
				List<String> deviceNameList = deviceMap.get(dev.getHostOs());
				if (deviceNameList == null) {
					deviceNameList = new ArrayList<String>();
				}
				deviceNameList.add(dev.getDeviceHostName());
				deviceMap.put(dev.getHostOs(), deviceNameList);
			}
		}
		return deviceMap;
	}

	/**
	 * Runs after binding; saves the group with the posted selections, passing 0 as the sixth
	 * argument, then redirects to the group list.
	 */
	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {

		GroupsCategoryCommand gcCmd = (GroupsCategoryCommand) command;
		if (LOG.isInfoEnabled()) {
			LOG.info("Inside GroupsCategoryController::onSubmit");
		}
		
			// The expression and the toLowerCase flag are read raw from the request and handed to
			// editGroup unchanged.
			String regExp = request.getParameter("fileSysRegExp");
			String binary = request.getParameter("toLowerCase");
			
			if (LOG.isDebugEnabled()) {
			LOG.debug("regExp: " + regExp + " binary: " + binary);
			if (gcCmd.getSelectedDeviceList() == null) {
				LOG.debug("selected device List is null");
			} else {
				LOG.debug("selected device List: "
						+ Arrays.asList(gcCmd.getSelectedDeviceList()));
			}

			LOG.debug("selected devices: " + gcCmd.getSelectedDevice());
		}
		
		try {
			groupsManager.editGroup(gcCmd.getCurrGroup(), gcCmd.getSelectedDeviceList(), gcCmd
					.getSelectedUsersList(), gcCmd.getSelectedFileSystemIdList(), gcCmd.getSelSubgroupsList(), 0, gcCmd.getGroupType(),
					regExp, binary);
		} catch (DuplicateException e) {
			// A DuplicateException becomes a global error carrying its message, and the form is
			// shown again with the bound command instead of redirecting.
			errors.reject("errorMsg", e.getLocalizedMessage());
			return showForm(request, errors, getFormView());
		}

			// Redirecting after the POST means a browser reload repeats a GET of the group list,
			// not the save.
			return new ModelAndView(new RedirectView("DeviceGroupList.do?actionName=editGroup&GroupId="+ gcCmd.getCurrGroup().getGroupId()));

	}

}
