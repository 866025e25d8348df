/*
 * Builds and saves the form that assigns the discovered file shares of NAS devices, or of VMware
 * VMs on licensed ESX servers, as selected shares. referenceData supplies the device and ESX
 * option lists. formBackingObject gathers the candidate devices and splits their shares into
 * available and selected lists. onSubmit hands the chosen shares to the manager, then redirects
 * back to this page with the share type, device and device type as query parameters, so the next
 * GET rebuilds the form with those choices. Both form-building methods take the VM path only when
 * the deviceType request parameter equals the VM type string.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.managers.DeviceManager;
import com.melnoto.profiler.managers.GroupsManager;
import com.melnoto.profiler.managers.NasSharesAssignmentManager;
import com.melnoto.profiler.web.command.NasSharesAssignmentCommand;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.servlets.ServerConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class NasSharesAssignmentController extends
		SimpleFormController implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Compared with the deviceType request parameter and with the command's selected device type
	 * to choose the VM path over the NAS path.
	 */
	private static final String VMWARE_VM_DEVICE_TYPE = "VMware VM";
	
	private NasSharesAssignmentManager nasSharesAssignmentManager;
	private GroupsManager groupsManager;
	private DeviceManager deviceManager;

	public NasSharesAssignmentManager getNasSharesAssignmentManager() {
		return nasSharesAssignmentManager;
	}

	public void setNasSharesAssignmentManager(
			NasSharesAssignmentManager nasSharesAssignmentManager) {
		this.nasSharesAssignmentManager = nasSharesAssignmentManager;
	}

	public GroupsManager getGroupsManager() {
		return groupsManager;
	}

	public void setGroupsManager(GroupsManager groupsManager) {
		this.groupsManager = groupsManager;
	}
	
	public DeviceManager getDeviceManager() {
		return deviceManager;
	}

	public void setDeviceManager(DeviceManager deviceManager) {
		this.deviceManager = deviceManager;
	}

	/**
	 * Retrieve master data for selection
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map referenceData = new HashMap();
		List allNasDevicesList = new ArrayList();
		List allEsxListTotal = new ArrayList();
		List allEsxList = new ArrayList();
		String accessType = "NA";
		
		Map allNasDevices = new HashMap();
		
		// On the VM path the licensed ESX servers feed both the share-bearing VM lookup and the
		// ESX option list. On the NAS path allEsxListTotal stays empty, so allEsxDevices holds
		// only the All entry.
		if ( VMWARE_VM_DEVICE_TYPE.equals(request.getParameter("deviceType")) ) {
			accessType = "share";
			allEsxListTotal = deviceManager.getAllLicensedEsxDevices();
			allNasDevices = nasSharesAssignmentManager.getVmDevicesWithShares(
					allEsxListTotal);
		} else {
			allNasDevices = nasSharesAssignmentManager
				.getNasDevicesWithShares();
		}

		// Each map entry becomes a select option: the Integer key is the device id used as the
		// option value, and the String value is its label.
		for (Iterator iterator = allNasDevices.keySet().iterator(); iterator
				.hasNext();) {
			Integer key = (Integer) iterator.next();
			SelectOption so = new SelectOption();
			so.setLabel((String) allNasDevices.get(key));
			so.setValue(String.valueOf(key));
			allNasDevicesList.add(so);
		}
		referenceData.put("allNasDevices", allNasDevicesList);
		
		// The All entry carries -1, the id that NasSharesController's filter handlers treat as
		// every device.
		allEsxList.add(new SelectOption("All", -1));	
		for ( Iterator iter = allEsxListTotal.iterator(); iter.hasNext();) {
			Device device = (Device)iter.next();
			SelectOption so = new SelectOption();
			so.setLabel(device.getDeviceHostName());
			so.setValue(String.valueOf(device.getDeviceId()));
			allEsxList.add(so);			
		}
		referenceData.put("allEsxDevices", allEsxList);
		referenceData.put("accessType", accessType);
		return referenceData;
	}

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {

		if (LOG.isDebugEnabled()) {
			LOG
					.debug("Inside NasSharesAssignmentController::formBackingObject");
		}

		NasSharesAssignmentCommand nasCmd = new NasSharesAssignmentCommand();
		String shareType = "CIFS";
		String deviceType = "NAS";
		List availHosts = new ArrayList();
		int nasDeviceSelected = -1;

		// Both parameters must be present for either to be used. With only one of them, the
		// defaults CIFS and -1 stay. A nasDeviceSelected that is not an integer makes parseInt
		// throw NumberFormatException.
		if (request.getParameter("shareType") != null
				&& request.getParameter("nasDeviceSelected") != null) {
			shareType = request.getParameter("shareType").trim();
			nasDeviceSelected = Integer.parseInt(request.getParameter(
					"nasDeviceSelected").trim());
		}

		/*
		 * gets list of devices whose os role can discover shares of the
		 * selected share type
		 */
		if (shareType.equals("CIFS"))
			availHosts = nasSharesAssignmentManager
					.getDevicesForOsList("osRoleCanDiscoverCifsShares");
		else
			availHosts = nasSharesAssignmentManager
					.getDevicesForOsList("osRoleCanDiscoverNfsShares");

		String accessType = "NA";
		
		List nasDevices = new ArrayList();
		Map allNasDevices = new HashMap();
		
		if ( VMWARE_VM_DEVICE_TYPE.equals(request.getParameter("deviceType")) ) {
			deviceType = VMWARE_VM_DEVICE_TYPE;
			accessType = "share";
			allNasDevices = nasSharesAssignmentManager.getVmDevicesWithShares(
					deviceManager.getAllLicensedEsxDevices());
			// Entries are gathered only when the map holds two or more devices. With zero or one,
			// nasDevices stays empty and the share lookup below receives an empty list.
			if (allNasDevices.size() > 1) {
				nasDevices.addAll(allNasDevices.entrySet());
			}
		} else {
			/* Get all the NAS devices */
			allNasDevices = nasSharesAssignmentManager
			.getNasDevicesWithShares();
	
			/* Add all NAS children */
			if (allNasDevices.size() > 1) {			
				// The children of the NAS devices are appended, so their shares are looked up
				// together with their parents' shares.
				nasDevices.addAll(allNasDevices.entrySet());
				nasDevices.addAll(nasSharesAssignmentManager
						.getChildDevicesForDevices(allNasDevices).entrySet());
			}
		}
		// An explicit accessType parameter overrides the NA or share default chosen by device
		// type.
		if (request.getParameter("accessType") != null) {
			accessType = request.getParameter("accessType");
		}


		/* Retrieve all the shares of the selected share type for the devices */
		List[] availableShares = nasSharesAssignmentManager
				.getAvailableNasSharesForDevices(nasDevices,
						null, false, shareType, deviceType);

		// Index 0 of the manager's result fills the available list and index 1 the selected list.
		// The selected list is also stored as selectedSharesPrev, keeping the selection as it was
		// loaded next to the one the user edits.
		nasCmd.setAvailableShares(availableShares[0]);
		nasCmd.setSelectedShares(availableShares[1]);
		nasCmd.setSelectedSharesPrev(availableShares[1]);
		nasCmd.setShareTypeSelected(shareType);
		nasCmd.setAvailableHosts(availHosts);
		nasCmd.setNasDeviceSelected(nasDeviceSelected);
		nasCmd.setDeviceTypeSelected(deviceType);
		nasCmd.setAccessType(accessType);
		return nasCmd;
	}

	protected ModelAndView onSubmit(Object command, BindException errors)
			throws Exception {


		if (LOG.isDebugEnabled()) {
			LOG.debug("Inside NasSharesAssignmentController::onSubmit");
		}

		NasSharesAssignmentCommand nasCmd = (NasSharesAssignmentCommand) command;
		String deviceType = "NAS";
		
		// Only the VM type is carried through; any other submitted value reaches the manager as
		// NAS.
		if ( VMWARE_VM_DEVICE_TYPE.equals(nasCmd.getDeviceTypeSelected()) ) {
			deviceType = VMWARE_VM_DEVICE_TYPE;
		}
		
		// The shares are fetched again from the submitted device, regExp and case flag, and
		// pushSaveShares receives them together with the user's selected list.
		List shares = nasSharesAssignmentManager.getShares(nasCmd
				.getNasDeviceSelected(), nasCmd.getRegExp(), nasCmd
				.isCaseSensitive(), nasCmd.getShareTypeSelected(), deviceType);
		
		nasSharesAssignmentManager.pushSaveShares(shares, nasCmd
				.getSelectedSharesList());

		if (LOG.isDebugEnabled()) {
			LOG
					.debug("Forwarding to NasSharesAssignment with shareType: "
							+ nasCmd.getShareTypeSelected()
							+ "nasDeviceSelected: "
							+ nasCmd.getNasDeviceSelected());
		}
		// Redirecting after the save means a browser refresh repeats the GET, not the submit. The
		// query names shareType, nasDeviceSelected and deviceType match what formBackingObject and
		// referenceData read.
		return new ModelAndView(new RedirectView(
				"NasSharesAssignment.do?shareType="
						+ nasCmd.getShareTypeSelected() + "&nasDeviceSelected="
						+ nasCmd.getNasDeviceSelected() + "&deviceType=" + nasCmd.getDeviceTypeSelected()));
	}
}
