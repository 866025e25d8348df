/*
 * Serves the device-group screens: the group list, deleting groups and sub-groups, the add/edit
 * form, saving a group, and JSON lookups for VMware devices and storage LUNs. Every action works
 * through the injected groupsManager and userManager, and most read the logged-in user from the
 * session attribute "sessionCurrentUser". addGroup builds the form's category table from many
 * manager counts. editCategory saves the group, then redirects to a category page, or back to
 * addGroup with the duplicate message when the save hits a DuplicateException. The delete actions
 * and editCategory's "None" case finish by calling showMainPage, so the list is rebuilt from fresh
 * data.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.dto.StorageLunInfo;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.Groups;
import com.melnoto.profiler.domain.VmwareRelationships;
import com.melnoto.profiler.managers.GroupsManager;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.TimeUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONException;
import net.sf.json.util.JSONStringer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * The controller for Group List
 */
public class DeviceGroupListController extends MultiActionController implements ServerConstants {

	/**
	 * Shared "profiler" log. The isInfoEnabled/isDebugEnabled guards keep the message strings from
	 * being built when that level is off.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Injected through the setter and used by every action, so it must be set before any request
	 * arrives.
	 */
	private GroupsManager groupsManager;
	/**
	 * Used to load an existing group in addGroup and editCategory, and to count the users offered
	 * on the form.
	 */
	private UserManager userManager;

	/**
	 * @return the groupsManager
	 */
	public GroupsManager getGroupsManager() {
		return groupsManager;
	}

	/**
	 * @param groupsManager the groupsManager to set
	 */
	public void setGroupsManager(GroupsManager groupsManager) {
		this.groupsManager = groupsManager;
	}

	/**
	 * @return the userManager
	 */
	public UserManager getUserManager() {
		return userManager;
	}

	/**
	 * @param userManager the userManager to set
	 */
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	/**
	 * Prepares values for the redirect query strings built in editCategory. String.valueOf turns a
	 * null value into the text "null" before encoding.
	 */
	private static String encodeParam(String value) {
		return com.melnoto.utils.StringUtils.encodeURL(String.valueOf(value));
	}

	/**
	 * Needs a User stored under "sessionCurrentUser"; its id selects which groups and sub-groups
	 * are loaded. The view "DeviceGroupList" receives hasSuperGroups, allDeviceGroups, subGroups
	 * and currentUser.
	 */
	public ModelAndView showMainPage(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, SQLException {
		if (LOG.isInfoEnabled()) {
			LOG.info("Inside DeviceGroupListController::showMainPage");
		}

		HttpSession session = request.getSession();
		User currentUser = (User) session.getAttribute("sessionCurrentUser");
		ModelAndView mav = new ModelAndView("DeviceGroupList");

		boolean hasSuperGrps = groupsManager.hasSuperGroups();
		mav.addObject("hasSuperGroups", new Boolean(hasSuperGrps));
		
		// The manager's result is read by the keys "groups" and "subGrps"; either one reaches the
		// view as null if the map lacks it.
		Map allgroups = groupsManager.getGroupsWithSubGroups(currentUser.getUserId());
		mav.addObject("allDeviceGroups", allgroups.get("groups"));
		mav.addObject("subGroups", allgroups.get("subGrps"));
		mav.addObject("currentUser", currentUser);
		
		// Runs after the model is built, on every list render, including the renders that follow a
		// delete.
		groupsManager.checkBackupClients();
		
		return mav;
	}

	/**
	 * This method will delete a specific DeviceGroup
	 */
	public ModelAndView deleteGroup(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, SQLException {
		// GroupId is required; it is trimmed, and a missing or non-numeric value throws before
		// anything is deleted.
		int deleteGroupId = Integer.parseInt(request.getParameter("GroupId")
				.trim());
		if (LOG.isInfoEnabled()) {
			LOG.info("In deleteGroup and groupId is: " + deleteGroupId);
		}

		groupsManager.deleteGroup(deleteGroupId);
		// The list is re-rendered in the same request rather than redirected, so it reflects the
		// deletion.
		return showMainPage(request, response);
	}

	/**
	 * This method will delete a specific DeviceSubGroup
	 */
	public ModelAndView deleteSubGroup(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, SQLException {
		int subGrpId = Integer.parseInt(request.getParameter("GroupId").trim());
		if (LOG.isInfoEnabled()) {
			LOG.info("In deleteSubGroup and subGrpId is: " + subGrpId);
		}

		// Sub-groups are deleted by the same GroupId parameter name that groups use.
		groupsManager.deleteSubGroup(subGrpId);
		return showMainPage(request, response);
	}

	/**
	 * This method will edit a specific DeviceGroup
	 */
	public ModelAndView editGroup(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, SQLException {
		// Add and edit share one form; addGroup chooses between them only from the GroupId
		// parameter.
		return addGroup(request, response);
	}

	/**
	 * This method will edit a specific DeviceGroup
	 */
	public ModelAndView addGroup(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, SQLException {

		// Builds the "EditGroup" form: the group being edited (or a blank one) plus one row per
		// device or resource category that has anything to show.
		if (LOG.isDebugEnabled()) {
			LOG.debug("Inside addGroup");
		}

		// Insertion order is kept, so the form lists categories in the order they are added below.
		// Each key is the display name from getNameForType, and each value is a list of [selected
		// count, available count, type key]. For example, 10 visible backup servers with 3 already
		// in the group gives [3, 7, "osRoleGroupTypeBackupServers"].
		LinkedHashMap groupType = new LinkedHashMap();
		// -1 marks a new group and is passed as-is to every per-group count below.
		int groupId = -1;

		ModelAndView mav = new ModelAndView("EditGroup");
		HttpSession session = request.getSession();
		User currentUser = (User) session
				.getAttribute("sessionCurrentUser");

		Groups grp = null;
		// A missing, blank or "-1" GroupId takes the new-group branch; any other value must parse
		// as an int.
		if (request.getParameter("GroupId") != null
				&& request.getParameter("GroupId").trim().length() > 0
				&& !request.getParameter("GroupId").trim().equalsIgnoreCase(
						"-1")) {
			groupId = Integer.parseInt(request.getParameter("GroupId").trim());
			grp = userManager.getGroup(groupId);
			mav.addObject("currGroup", grp);
		} else {
			// On a new group the typed name is kept, so a redirect after a duplicate name refills
			// the field. groupState "addGroup" is set only on this branch.
			grp = new Groups();
			if (request.getParameter("groupName") != null
					&& request.getParameter("groupName").trim().length() > 0)
				grp.setGroupName(request.getParameter("groupName"));
			else
				grp.setGroupName("");

			grp.setGroupId(new Integer(groupId));
			mav.addObject("currGroup", grp);
			mav.addObject("groupState", "addGroup");
		}// else End
		// Filled only when editCategory redirects back after a DuplicateException.
		if (request.getParameter("duplicateException") != null)
			mav.addObject("duplicateException", request
					.getParameter("duplicateException"));

		mav.addObject("groupId", String.valueOf(groupId));

		// count all backup servers
		long allBackupDevicesCount = groupsManager.countDevices(currentUser
				.getIsAdmin(), currentUser.getUserId(),
				"osRoleGroupTypeBackupServers");
		// The row appears only if the user can see at least one backup server; the group's share
		// is counted only in that case.
		if (allBackupDevicesCount > 0) {
			// get selected backup servers count
			long backupServerCount = groupsManager.countDevicesForGroup(
					groupId, "osRoleGroupTypeBackupServers");
			if (LOG.isInfoEnabled()) {
				LOG.info("allBackupDevicesCount = " + allBackupDevicesCount);
				LOG.info("backupServerCount: " + backupServerCount);
			}
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Long(backupServerCount));
			groupTypeVal
					.add(new Long(allBackupDevicesCount - backupServerCount));
			groupTypeVal.add(new String("osRoleGroupTypeBackupServers"));
			groupType.put(groupsManager
					.getNameForType("osRoleGroupTypeBackupServers"),
					groupTypeVal);
		}

		// count all clients
		long allSelectedDevs = groupsManager.countDevicesforSubGroup(groupId);
		long availBackupClients = groupsManager
				.countAvailBackupServerClients(groupId);

		if (LOG.isDebugEnabled())
			LOG.debug("availBackupClients: " + availBackupClients
					+ " allSelectedDevs: " + allSelectedDevs);

		if (availBackupClients > 0 || allSelectedDevs > 0) {
			// get selected clients count
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Long(allSelectedDevs));
			groupTypeVal.add(new Long(availBackupClients));
			groupTypeVal.add(new String("osRoleGroupTypeBackupClients"));
			groupType.put(groupsManager
					.getNameForType("osRoleGroupTypeBackupClients"),
					groupTypeVal);
		}

		// Databases, email, Quantum, host groups and SAN devices below follow the backup-server
		// pattern: total visible to the user, selected for the group, and available as the
		// difference.
		long allDatabaseDevicesCount = groupsManager.countDevices(currentUser
				.getIsAdmin(), currentUser.getUserId(),
				"osRoleGroupTypeDatabases");
		if (allDatabaseDevicesCount > 0) {
			// get selected database devices count
			long databaseDevices = groupsManager.countDevicesForGroup(groupId,
					"osRoleGroupTypeDatabases");
			if (LOG.isInfoEnabled()) {
				LOG.info("allDatabaseDevicesCount = "
						+ allDatabaseDevicesCount);
				LOG.info("databaseDevices: " + databaseDevices);
			}
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Long(databaseDevices));
			groupTypeVal.add(new Long(allDatabaseDevicesCount - databaseDevices));
			groupTypeVal.add(new String("osRoleGroupTypeDatabases"));
			groupType.put(groupsManager
					.getNameForType("osRoleGroupTypeDatabases"), groupTypeVal);
		}

		long allEmailClientDevicesCount = groupsManager.countDevices(
				currentUser.getIsAdmin(), currentUser.getUserId(),
				"osRoleGroupTypeEmail");
		if (allEmailClientDevicesCount > 0) {
			// get selected email devices
			long emailClientDevices = groupsManager.countDevicesForGroup(
					groupId, "osRoleGroupTypeEmail");
			if (LOG.isInfoEnabled()) {
				LOG.info("allEmailClientDevicesCount = "
						+ allEmailClientDevicesCount);
				LOG.info("emailClientDevices: " + emailClientDevices);
			}
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Long(emailClientDevices));
			groupTypeVal.add(new Long(allEmailClientDevicesCount
					- emailClientDevices));
			groupTypeVal.add(new String("osRoleGroupTypeEmail"));
			groupType.put(groupsManager.getNameForType("osRoleGroupTypeEmail"),
					groupTypeVal);
		}

		long allQuantumDevicesCount = groupsManager.countDevices(currentUser
				.getIsAdmin(), currentUser.getUserId(),
				"osRoleGroupTypeQuantum");
		if (allQuantumDevicesCount > 0) {
			// get selected quantum devices
			long quantumDevices = groupsManager.countDevicesForGroup(groupId,
					"osRoleGroupTypeQuantum");
			if (LOG.isInfoEnabled()) {
				LOG.info("allQuantumDevicesCount = "
						+ allQuantumDevicesCount);
				LOG.info("quantumDevices: " + quantumDevices);
			}
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Long(quantumDevices));
			groupTypeVal.add(new Long(allQuantumDevicesCount
					- quantumDevices));
			groupTypeVal.add(new String("osRoleGroupTypeQuantum"));
			groupType.put(groupsManager.getNameForType("osRoleGroupTypeQuantum"),
					groupTypeVal);
		}

		// count all server host groups
		long allHostDevicesCount = groupsManager.countDevices(currentUser
				.getIsAdmin(), currentUser.getUserId(),
				"osRoleGroupTypeHostGroups");
		if (allHostDevicesCount > 0) {

			// get selected servers
			long selHostDeviceCount = groupsManager.countDevicesForGroup(
					groupId, "osRoleGroupTypeHostGroups");

			if (LOG.isInfoEnabled()) {
				LOG.info("allHostDevicesCount = " + allHostDevicesCount);
				LOG.info("selHostDeviceCount = " + selHostDeviceCount);
			}

			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Long(selHostDeviceCount));
			groupTypeVal.add(new Long(allHostDevicesCount - selHostDeviceCount));
			groupTypeVal.add(new String("osRoleGroupTypeHostGroups"));
			groupType.put(groupsManager
					.getNameForType("osRoleGroupTypeHostGroups"), groupTypeVal);
		}

		/* SAN Devices count */
		long allSANDevicesCount = groupsManager.countDevices(
				currentUser.getIsAdmin(), currentUser.getUserId(),
				"osRoleGroupTypeSanGroups");
		if (allSANDevicesCount > 0) {
			// get selected san devices
			long sanDeviceCount = groupsManager.countDevicesForGroup(groupId,
					"osRoleGroupTypeSanGroups");

			if (LOG.isInfoEnabled()) {
				LOG.info("allSANDevicesCount = " + allSANDevicesCount);
				LOG.info("sanDeviceCount: " + sanDeviceCount);
			}
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Long(sanDeviceCount));
			groupTypeVal.add(new Long(allSANDevicesCount - sanDeviceCount));
			groupTypeVal.add(new String("osRoleGroupTypeSanGroups"));
			groupType.put(groupsManager
					.getNameForType("osRoleGroupTypeSanGroups"), groupTypeVal);
		}

		/* Filesystem */
		Map allFilesSystemIds = groupsManager.getFileSystems(groupId);

		// File systems arrive already split into available and taken maps, so each map's size is
		// used directly, taken first.
		Map fullFileSystemId = (Map) allFilesSystemIds.get("availFileSystems");
		Map selectedFileSystemId = (Map) allFilesSystemIds
				.get("takenFileSystems");

		if ((fullFileSystemId != null && fullFileSystemId.size() > 0)
				|| (selectedFileSystemId != null && selectedFileSystemId.size() > 0)) {
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Integer(selectedFileSystemId.size()));
			groupTypeVal.add(new Integer(
					fullFileSystemId.size()));
			groupTypeVal.add(new String("osRoleGroupTypeFileSystem"));
			groupType.put(groupsManager
					.getNameForType("osRoleGroupTypeFileSystem"), groupTypeVal);
		}

		/* NAS shares */
		long[] listArray1 = groupsManager.countNASShares(groupId);
		// Index 1 of the array becomes the selected count and index 0 the available count. The row
		// is added whenever the array is non-null, even if both are zero.
		if (listArray1 != null) {
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Integer((int) listArray1[1]));
			groupTypeVal.add(new Integer((int) listArray1[0]));
			groupTypeVal.add(new String("osRoleGroupTypeShares"));
			groupType.put(groupsManager
					.getNameForType("osRoleGroupTypeShares"), groupTypeVal);
		}
		/* Users count */
		long allUsers = userManager.countUsers(1,
				currentUser.getUserId());
		// Get the selected users of that group
		if (allUsers > 0) {
			long selUsers = groupsManager.countUsers(groupId);
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Long(selUsers));
			groupTypeVal.add(new Long(allUsers - selUsers));
			groupTypeVal.add(new String("osRoleGroupTypeUsers"));
			groupType.put(groupsManager.getNameForType("osRoleGroupTypeUsers"),
					groupTypeVal);
		}

		/* Qtree */
		Map qtree = groupsManager.findQtrees(groupId, null, false);
		// Qtrees follow the file-system pattern: separate available and taken maps, sizes used
		// directly.
		Map availableQtree = (Map) qtree.get("availQtrees");
		Map selectedQtree = (Map) qtree.get("takenQtrees");

		if ((availableQtree != null && availableQtree.size() > 0)
				|| (selectedQtree != null && selectedQtree.size() > 0)) {
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Integer(selectedQtree.size()));
			groupTypeVal.add(new Integer(availableQtree
					.size()));
			groupTypeVal.add(new String("osRoleGroupTypeQtree"));
			groupType
					.put(groupsManager.getNameForType("osRoleGroupTypeQtree"),
							groupTypeVal);
		}

		/* LUNs */
		Map storageLunList = groupsManager.getStorageLUNs(groupId);
		// LUN lists are read from the keys "availableLun" and "selectedLun"; the row appears if
		// either is non-empty.
		List availableLunList = (List) storageLunList.get("availableLun");
		List selectedLunList = (List) storageLunList.get("selectedLun");

		if (!availableLunList.isEmpty() || !selectedLunList.isEmpty()) {
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Integer(selectedLunList.size()));
			groupTypeVal.add(new Integer(availableLunList.size()));
			groupTypeVal.add(new String("osRoleGroupTypeLun"));
			groupType
					.put(groupsManager.getNameForType("osRoleGroupTypeLun"),
							groupTypeVal);
		}

		/* Sub Groups count */
		List availSubGrps = groupsManager.getAvailSubGroups();
		List selGrps = groupsManager.getSubGroupsForGroup(groupId);
		if (availSubGrps.size() > 0 || selGrps.size() > 0) {
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Integer(selGrps.size()));
			groupTypeVal.add(new Integer(availSubGrps.size()));
			groupTypeVal.add(new String("osRoleGroupTypeSubGroups"));
			groupType.put(groupsManager
					.getNameForType("osRoleGroupTypeSubGroups"), groupTypeVal);
		}

		/* San Switch Ports */
		List devices = groupsManager.findDevices(currentUser.getIsAdmin(),
				currentUser.getUserId(), "osRoleGroupTypeFcPortGroups");
		// Collects entries from Fibre Alliance and Cisco MDS agent devices only; devices with any
		// other host OS add nothing.
		List cus = new ArrayList();

		if (devices.size() > 0) {
			Iterator iter = devices.iterator();
			while (iter.hasNext()) {
				Device d = (Device) iter.next();
				if (d.getHostOs().equals(AgentTypeConstants.FIBRE_ALLIANCE_AGENT))
					cus.addAll(groupsManager.getFibreChannelCUs(d.getDeviceId()
							.intValue()));
				else if (d.getHostOs().equals(AgentTypeConstants.CISCO_MDS_AGENT))
					cus.addAll(groupsManager.getCiscoCUs(d.getDeviceId()
							.intValue()));
			}
		}
		devices = null;

		// Each collected entry holds a "ports" list of maps with a "groupId". A null or
		// non-positive id counts as available, a match with this group counts as selected, and
		// ports of other groups are skipped. Example: while editing group 5, ports with groupIds
		// null, 0, 5 and 7 give available 2 and selected 1.
		Iterator iter = cus.iterator();
		int available = 0, selected = 0;
		List ports = null;
		while (iter.hasNext()) {
			Map temp = (Map) iter.next();
			ports = (List) temp.get("ports");
			for (int i = 0; i < ports.size(); i++) {
				Map port = (Map) ports.get(i);
				Integer grpId = (Integer) port.get("groupId");
				if (grpId == null || grpId.intValue() <= 0)
					available++;
				else if (grpId.intValue() == groupId)
					selected++;
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("cus list: " + cus);
			LOG.debug("selected: " + selected + "; available: "
					+ available);
		}
		// The SAN switch port row is added only when at least one port was counted.
		if (cus.size() > 0 && (selected > 0 || available > 0)) {
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Integer(selected));
			groupTypeVal.add(new Integer(available));
			groupTypeVal.add(new String("osRoleGroupTypeSanSwithPorts"));
			groupType.put(groupsManager
					.getNameForType("osRoleGroupTypeSanSwithPorts"),
					groupTypeVal);
		}

		/* Vmware count */

		long allDevicesCount = groupsManager.countDevices(
				currentUser.getIsAdmin(), currentUser.getUserId(),
				"osRoleGeneralVmwareGroups");

		// Unlike most rows, the VMware row is shown when either the total or the selected count is
		// positive, so a group holding devices keeps its row.
		long selDevices = groupsManager.countDevicesForGroup(groupId,
				"osRoleGeneralVmwareGroups");

		if (LOG.isInfoEnabled()) {
			LOG.info("allDevicesCount = " + allDevicesCount);
			LOG.info("selDevices = " + selDevices);
		}

		if (allDevicesCount > 0 || selDevices > 0) {
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Long(selDevices));
			groupTypeVal.add(new Long(allDevicesCount - selDevices));
			groupTypeVal.add(new String("osRoleGeneralVmwareGroups"));
			groupType.put(groupsManager
					.getNameForType("osRoleGeneralVmwareGroups"), groupTypeVal);
		}

		/* Vmware ESX count */

		allDevicesCount = groupsManager.countDevices(currentUser.getIsAdmin(),
				currentUser.getUserId(), "osRoleGeneralVmwareESXGroups");
		LOG.info("allDevicesCount = " + allDevicesCount);

		// ESX hosts reuse allDevicesCount and selDevices with the same either-positive rule.
		selDevices = groupsManager.countDevicesForGroup(groupId,
				"osRoleGeneralVmwareESXGroups");

		if ((allDevicesCount > 0) || (selDevices > 0)) {
			List groupTypeVal = new ArrayList();
			groupTypeVal.add(new Long(selDevices));
			groupTypeVal.add(new Long(allDevicesCount - selDevices));
			groupTypeVal.add(new String("osRoleGeneralVmwareESXGroups"));
			groupType.put(groupsManager
					.getNameForType("osRoleGeneralVmwareESXGroups"),
					groupTypeVal);
		}

		if (LOG.isDebugEnabled())
			LOG.debug("Final group type list: " + groupType);
		// The view gets the ordered category map built above.
		mav.addObject("availGroupType", groupType);
		return mav;

	}

	/**
	 * This method will edit a specific DeviceCategory
	 */
	public ModelAndView editCategory(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, SQLException {
		// Saves the form: it creates a group when GroupId is absent or blank and otherwise updates
		// the loaded group, then routes by the GroupType parameter.
		if (LOG.isInfoEnabled()) {
			LOG.info("Inside editCategory");
		}
		HttpSession session = request.getSession();
		User currentUser = (User) session
				.getAttribute("sessionCurrentUser");

		int groupId = -1;

		Groups grp = null;
		String groupName = "", description = request.getParameter("description");

		if (description == null)
			description = "";

		// chargeBack stays 0 when the parameter is missing or empty; a non-numeric value throws
		// NumberFormatException.
		long chargeBack = 0;
		if (request.getParameter("GroupId") != null
				&& !request.getParameter("GroupId").trim().equalsIgnoreCase("")) {
			groupId = Integer.parseInt(request.getParameter("GroupId").trim());
		}

		groupName = request.getParameter("groupName");
		if (request.getParameter("chargeBack") != null
				&& request.getParameter("chargeBack").length() > 0)
			chargeBack = Long.parseLong(request.getParameter("chargeBack"));

		// A new group takes its backup window start and end from the server setup values and its
		// time zone id from the default time zone.
		if (groupId == -1) {
			grp = new Groups();
			// Set default backup window values for the new group
			String backupWindowTimeZoneId = TimeUtils
					.getDefaultTekTimeZone().getTimeZone().getID();

			// Concatenating with "" turns the Integer into its text, or into "null" if the setup
			// value is null.
			String backupWindowStartTime = ""
					+ (Integer) new ServerSetupMetaData()
							.getServerSetupParameterValue("backupStartTime");
			String backupWindowEndTime = ""
					+ (Integer) new ServerSetupMetaData()
							.getServerSetupParameterValue("backupEndTime");

			// Set Backup Window startTime, endTime and timeZoneId Default
			// values to Group
			grp.setBackupWindowStartTime(backupWindowStartTime);
			grp.setBackupWindowEndTime(backupWindowEndTime);
			grp.setBackupWindowTimeZoneId(backupWindowTimeZoneId);

			grp.setGroupName(groupName);
			grp.setDescription(description);
			grp.setChargeBack(new Long(chargeBack));
			String[] uId;
			try {

				// a group admin is also assigned to the new group
				com.melnoto.profiler.domain.User usGrpAdmin = groupsManager
						.getUserByUserId(currentUser.getUserId());
				// A single-element array holding the current user's id. It is passed to addGroup
				// only when the stored user's isAdmin value is 3; otherwise no user list is
				// passed.
				uId = new String[1];
				uId[0] = String.valueOf(currentUser.getUserId());

				if (usGrpAdmin.getIsAdmin() == 3)
					groupId = groupsManager.addGroup(grp, null, uId, null,
							null, null);
				else
					groupId = groupsManager.addGroup(grp, null, null, null,
							null, null);

			} catch (DuplicateException e) {
				LOG.debug("Exception caught");
				// Sends the browser back to the addGroup action. GroupId is still -1 here, so the
				// form reopens in add mode with the typed name and the encoded error message.
				return new ModelAndView(
						new RedirectView(
								"DeviceGroupList.do?actionName=addGroup&GroupId="
										+ groupId + "&groupName=" + encodeParam(groupName)
										+ "&duplicateException="
										+ encodeParam(e.getLocalizedMessage())));
			}
		}// if End
		else {
			grp = userManager.getGroup(groupId);

			// The existing group is saved only if description, charge back or name differ. The
			// text comparisons ignore case, so a change in letter case alone does not trigger a
			// save.
			if (!description.equalsIgnoreCase(grp.getDescription())
					|| grp.getChargeBack().longValue() != chargeBack
					|| !grp.getGroupName().equalsIgnoreCase(groupName)) {

				grp.setDescription(description);
				grp.setChargeBack(new Long(chargeBack));
				grp.setGroupName(groupName);

				try {
					groupsManager.addEditedGroup(grp);
				} catch (DuplicateException e) {
					LOG.debug("Exception caught");
					// Here GroupId is the existing id, so addGroup reopens the form in edit mode
					// with the duplicate message.
					return new ModelAndView(
							new RedirectView(
									"DeviceGroupList.do?actionName=addGroup&GroupId="
											+ groupId + "&groupName="
											+ encodeParam(groupName)
											+ "&duplicateException="
											+ encodeParam(e.getLocalizedMessage())));
				}
			}// if end
		}// else End

		// "None" ends on the group list. Any other value goes to getStringParam with the
		// host-groups key, and the result picks the redirect target.
		if (request.getParameter("GroupType").equalsIgnoreCase("None")) {
			return showMainPage(request, response);
		} else {
			String groupType = groupsManager.getStringParam(request
					.getParameter("GroupType"), "osRoleGroupTypeHostGroups"
					.toString());
			// SAN switch ports go to PortAllocation.do and every other type goes to
			// GroupsCategory.do. Both carry the group id, type, encoded name and description, and
			// the charge back.
			if (groupType.equalsIgnoreCase("osRoleGroupTypeSanSwithPorts"))
				return new ModelAndView(new RedirectView("PortAllocation.do"
						+ "?GroupId=" + groupId + "&GroupType=" + groupType
						+ "&groupName=" + encodeParam(groupName) + "&description="
						+ encodeParam(description) + "&chargeBack=" + chargeBack));
			else
				return new ModelAndView(new RedirectView(
						"GroupsCategory.do?GroupId=" + groupId + "&GroupType="
								+ groupType + "&groupName=" + encodeParam(groupName)
								+ "&description=" + encodeParam(description)
								+ "&chargeBack=" + chargeBack));
		}
	}

	/**
	 * Saves the group by delegating to editCategory.
	 */
	public ModelAndView saveGroup(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, SQLException {

		// Same behaviour as editCategory, reachable under a second action name.
		return editCategory(request, response);
	}

	/**
	 * This method will filter the vmware type and show the VmWare list depending
	 * on the type
	 */
	public ModelAndView getVmwareType(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			SQLException, JSONException {

		if (LOG.isInfoEnabled())
			LOG.info("Inside DeviceGroupListController::showMainPage");
		// The output has the shape {"deviceList":[...]}: a leading entry with id "-1" and the
		// localized "vcesx.console.vmwareall" label, then one entry per device with its id and
		// host name.
		String strType = request.getParameter("type");
		List devicesList = groupsManager.getDeviceByOs(strType);
		MessageSourceAccessor messageSource = getMessageSourceAccessor();

		JSONStringer jsonString = new JSONStringer(); 
		jsonString.object().key("deviceList");
		jsonString.array();
		jsonString.object();
		jsonString.key("id").value("-1");
		jsonString.key("name").value(
				messageSource.getMessage("vcesx.console.vmwareall"));
		jsonString.endObject();
		for (Iterator categoryIter = devicesList.iterator(); categoryIter
				.hasNext();) {
			Device dev = (Device) categoryIter.next();
			jsonString.object();
			jsonString.key("id").value(dev.getDeviceId());
			jsonString.key("name").value(dev.getDeviceHostName());
			jsonString.endObject();
		}

		jsonString.endArray();
		jsonString.endObject();
		// Writing the jsonResponse in the response streams
		PrintWriter writer = response.getWriter();
		// The JSON is written straight to the response and the writer is closed in finally.
		// Returning null tells Spring MVC that the response is complete and no view should be
		// rendered.
		response.setContentType("text/txt");
		try {
			writer.print(jsonString.toString());
		} finally {
			writer.close();
		}

		return null;
	}

	/**
	 * This method will load the deviceList depending on the vmware Type
	 */
	public ModelAndView loadDevices(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			SQLException, JSONException {

		if (LOG.isInfoEnabled())
			LOG.info("Inside DeviceGroupListController::loadDevices");
		// Same lookup as getVmwareType, except there is no leading entry and both id and name are
		// the device host name.
		String strType = request.getParameter("type");
		List devicesList = groupsManager.getDeviceByOs(strType);
		getMessageSourceAccessor();

		JSONStringer jsonString = new JSONStringer();
		jsonString.object().key("deviceList");
		jsonString.array();
		for (Iterator categoryIter = devicesList.iterator(); categoryIter
				.hasNext();) {
			Device dev = (Device) categoryIter.next();
			jsonString.object();
			jsonString.key("id").value(dev.getDeviceHostName());
			jsonString.key("name").value(dev.getDeviceHostName());
			jsonString.endObject();
		}

		jsonString.endArray();
		jsonString.endObject();
		// Writing the jsonResponse in the response streams
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
		try {
			writer.print(jsonString.toString());
		} finally {
			writer.close();
		}

		return null;
	}

	/**
	 * Controller for filtering the VMs based on the selected controller or
	 * ESX Host .
	 */
	public ModelAndView filterVM(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			SQLException, JSONException {

		if (LOG.isInfoEnabled())
			LOG.info("Inside DeviceGroupListController::showMainPage");

		// type decides how deviceId is widened; deviceId is required whenever the VMWARE_CS branch
		// finds relationships.
		String strType = request.getParameter("type");
		String deviceId = request.getParameter("deviceId");
		List esxId = new ArrayList();
		// The relationship lists are read from this map by the string keys "12" and "4".
		Map devicesList = groupsManager.getVMwareRelations();
		// For the VMWARE_CS type, the to-ids of "12" relationships whose from-id matches deviceId,
		// ignoring case, become the ids to match. For any other type, deviceId alone is used.
		if (AgentTypeConstants.VMWARE_CS.equalsIgnoreCase(strType)) {
			List relationshipList = (List) devicesList.get("12");
			Iterator iter = relationshipList.iterator();
			while(iter.hasNext()){
				VmwareRelationships vmr = (VmwareRelationships) iter.next();
				String fromid = vmr.getId().getFromId();
				if(deviceId.equalsIgnoreCase(fromid)) {
					String toid = vmr.getId().getToId();
					esxId.add(toid);
				}
			}
		} else {
			esxId.add(deviceId);
		}
		

		JSONStringer jsonString = new JSONStringer();
		jsonString.object().key("deviceList");
		jsonString.array();
		// Emits the to-id of each "4" relationship whose from-id is in the collected ids; this
		// contains check is case-sensitive. Example: under VMWARE_CS with device "7", "12" links
		// 7→21 and 7→22, and "4" links 21→101, 22→102 and 23→103, so the output ids are 101 and
		// 102.
		List vmList = (List) devicesList.get("4");
		Iterator iter = vmList.iterator();
		while(iter.hasNext()){
			VmwareRelationships vmr = (VmwareRelationships) iter.next();
			String fromId = vmr.getId().getFromId();
			if(esxId.contains(fromId)){
				String toid = vmr.getId().getToId();
				jsonString.object();
				jsonString.key("id").value(toid);
				jsonString.endObject();
			}
		}
		jsonString.endArray();
		jsonString.endObject();
		// Writing the jsonResponse in the response streams
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
		try {
			writer.print(jsonString.toString());
		} finally {
			writer.close();
		}

		return null;
	}

	/**
	 * Controller for filtering the Storage Luns based on the selected Host OS
	 * and Device for Group.
	 */
	public ModelAndView filterStorageLuns(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException,
			SQLException, JSONException {

		if (LOG.isInfoEnabled())
			LOG
					.info("Inside DeviceGroupListController::filterStorageLuns");

		String hostOs = request.getParameter("hostOs");
		String deviceName = request.getParameter("deviceName");
		// GroupId is required, and its sign selects the lookup below.
		int groupId = Integer.parseInt(request.getParameter("GroupId").trim());

		Map lunMap = new HashMap();
		List<StorageLunInfo> lunList = new ArrayList<StorageLunInfo>();
		
		// A group id of zero or more filters by host OS and device name. A negative id, as for a
		// new group, uses only the "availableLun" list from the host-OS lookup, and deviceName is
		// not used.
		if (groupId >= 0) {
			lunList = groupsManager.getStorageLUNsByDevices(groupId, hostOs,
					deviceName);
		} else {
			lunMap = groupsManager.getStorageLUNsByHostOs(groupId, hostOs);
			lunList = (List<StorageLunInfo>) lunMap.get("availableLun");
		}
		LOG.debug("LUN Size after filter: " + lunList.size());

		JSONStringer jsonString = new JSONStringer();
		jsonString.object().key("deviceList");
		jsonString.array();

		for (StorageLunInfo lun : lunList) {
			jsonString.object();
			// The id packs three values as "deviceId,lunId,lunType", and "val" reads "hostName -
			// lunName". Device 12 with LUN 5 gives an id beginning "12,5,".
			jsonString.key("id").value(
					lun.getDeviceId() + ","+ lun.getLunId() + "," +lun.getLunType()
					);
			jsonString.key("val").value(lun.getDeviceHostName() + " - " +lun.getLunName());
			jsonString.endObject();
		}
		jsonString.endArray();
		jsonString.endObject();
		// Writing the jsonResponse in the response streams
		PrintWriter writer = response.getWriter();
		response.setContentType("text/txt");
		try {
			writer.print(jsonString.toString());
		} finally {
			writer.close();
		}

		return null;
	}
	
}// Controller class closed
