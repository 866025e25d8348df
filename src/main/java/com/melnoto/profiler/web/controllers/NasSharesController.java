/*
 * Answers filter requests from the share assignment page by writing JSON straight to the response
 * instead of rendering a view, so both handlers return null. Each handler reads a parent device
 * id, share type, optional regular expression and case flag from the request. It then collects the
 * devices to search and asks the share manager for available and selected shares, adding the hosts
 * whose OS role can discover that share type. filterByNasDevice covers NAS devices and their
 * children. filterByEsxDevice covers VMs with shares and also returns the VM options that
 * populateVMList builds.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.managers.GroupsManager;
import com.melnoto.profiler.managers.NasSharesAssignmentManager;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.servlets.ServerConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class NasSharesController extends MultiActionController implements ServerConstants {

	private static final Log LOG = LogFactory.getLog("profiler");


	private NasSharesAssignmentManager nasSharesAssignmentManager;
	private GroupsManager groupsManager;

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



	public ModelAndView filterByNasDevice(HttpServletRequest request, HttpServletResponse response) 
	throws IOException {

		if (LOG.isInfoEnabled()) {
			LOG.info("Inside NasSharesController:filterByNasDevice");
		}



		// A missing or non-numeric parentDeviceId throws NumberFormatException, and this handler
		// has no catch for it.
		int parentDeviceId = Integer.parseInt(request.getParameter("parentDeviceId"));
		String regExp =  null;
		boolean caseSensitive = false;
		List availHosts = new ArrayList();
		String shareType = "CIFS";

		// availableHosts is filled only when shareType is sent. Without it the share type defaults
		// to CIFS but the host list stays empty. Any value other than CIFS selects the NFS
		// discovery role.
		if (request.getParameter("shareType") != null) {
			shareType = request.getParameter("shareType").trim();
			if (shareType.equals("CIFS"))
				availHosts = nasSharesAssignmentManager.getDevicesForOsList("osRoleCanDiscoverCifsShares");
			else
				availHosts = nasSharesAssignmentManager.getDevicesForOsList("osRoleCanDiscoverNfsShares");
		}

		// A blank or whitespace-only regExp counts as absent and stays null, so no pattern filter
		// is passed on.
		if (request.getParameter("regExp") != null && request.getParameter("regExp").trim().length() > 0) {
			regExp = request.getParameter("regExp").trim();			
		}

		if (request.getParameter("caseSensitive") != null) {
			// Boolean's String constructor gives true only for "true" in any letter case; every
			// other value gives false.
			caseSensitive = new Boolean(request.getParameter("caseSensitive").trim());
		}

		String deviceType = "NAS";
		String shareAccessType = "NA";
		
		List nasDevices = new ArrayList();
		Map allNasDevices = new HashMap();
		
		if ( "VMware VM".equals(request.getParameter("deviceType")) ) {
			deviceType = "VMware VM";
			shareAccessType = "share";
			allNasDevices = nasSharesAssignmentManager.getNasDevicesWithSharesForHostOs(
					"VMware VM");
		} else {		
			/* Get all the NAS devices */
			allNasDevices = nasSharesAssignmentManager.getNasDevicesWithShares();
		}
		
		// -1 comes from the All option and searches every device with shares plus their children.
		// Any other id searches only that device and its children.
		if (parentDeviceId == -1) { /* All is selected */
			if (LOG.isDebugEnabled()) LOG.debug("parentDeviceId is -1");
			nasDevices.addAll(allNasDevices.entrySet());
			nasDevices.addAll(nasSharesAssignmentManager.getChildDevicesForDevices(allNasDevices).entrySet());
		} else {
			if (LOG.isDebugEnabled()) LOG.debug("parentDeviceId is: " + parentDeviceId);
			Map devices = nasSharesAssignmentManager.getChildDevices(parentDeviceId);			
			devices.put(new Integer(parentDeviceId), ""); // explicitly add the selected device to the list
			nasDevices.addAll(devices.entrySet());
		}
		/* Retrieve all the shares of the selected share type for the devices */
		Map map = new HashMap();
		List[] availableShares = nasSharesAssignmentManager.getAvailableNasSharesForDevices(nasDevices, 
				regExp, caseSensitive, shareType, deviceType);
		
		map.put("availableShares", availableShares[0]);
		map.put("selectedShares", availableShares[1]);
		map.put("availableHosts", availHosts);

		// The result map becomes a JSON object with the keys availableShares, selectedShares and
		// availableHosts, written as the body. The finally block closes the writer even if
		// printing fails.
		JSONObject jsonObject = JSONObject.fromObject(map);
		PrintWriter writer = response.getWriter();

		response.setContentType("text/txt");
		try {
			writer.print(jsonObject.toString());
			writer.flush();
		} finally {
			writer.close();
		}

		// Returning null tells Spring MVC the response is already written, so no view is rendered.
		return null;

	}


	/*
	 *  Filter by ESX Shares
	 */
	public ModelAndView filterByEsxDevice(HttpServletRequest request, HttpServletResponse response) 
	throws IOException {

		// Any failure, including a bad or missing number, is logged and answered with an error
		// status when the response is not yet committed. The handler still returns null.
		try	{
			if (LOG.isInfoEnabled()) {
				LOG.info("Inside NasSharesController:filterByNasDevice");
			}

			int parentDeviceId = Integer.parseInt(request.getParameter("parentDeviceId"));

			// the selected VM index is only parsed; filtering is done by ESX server
			int selectedVmIndex = Integer.parseInt(request.getParameter("selectedVmIndex"));

			String regExp =  null;
			boolean caseSensitive = false;
			List availHosts = new ArrayList();
			String shareType = "CIFS";

			if (request.getParameter("shareType") != null) {
				shareType = request.getParameter("shareType").trim();
				if (shareType.equals("CIFS"))
					availHosts = nasSharesAssignmentManager.getDevicesForOsList("osRoleCanDiscoverCifsShares");
				else
					availHosts = nasSharesAssignmentManager.getDevicesForOsList("osRoleCanDiscoverNfsShares");
			}

			if (request.getParameter("regExp") != null && request.getParameter("regExp").trim().length() > 0) {
				regExp = request.getParameter("regExp").trim();			
			}

			if (request.getParameter("caseSensitive") != null) {
				caseSensitive = new Boolean(request.getParameter("caseSensitive").trim());
			}

			// deviceType changes only the manager calls below. The candidate VMs are always looked
			// up for the VMware VM host OS, whatever deviceType says.
			String deviceType = "NAS";
			
			if ( "VMware VM".equals(request.getParameter("deviceType")) ) {
				deviceType = "VMware VM";
			}

			List nasDevices = new ArrayList();
			List vmList = new ArrayList();
			/* Get all the VM devices with shares */
			Map allNasDevices = nasSharesAssignmentManager.getNasDevicesWithSharesForHostOs(
					"VMware VM");

			// For All, the VM options come from every share-bearing VM. Unlike the NAS handler, no
			// child devices are added here.
			if (parentDeviceId == -1) {
				/* All is selected */
				if (LOG.isDebugEnabled()) LOG.debug("parentDeviceId is -1");
				nasDevices.addAll(allNasDevices.entrySet());
				vmList = populateVMList(allNasDevices);
			} else {
				if (LOG.isDebugEnabled()) LOG.debug("parentDeviceId is: " + parentDeviceId);

				Map devices = nasSharesAssignmentManager.getNasDevicesWithSharesForParent(
						deviceType, parentDeviceId);
				// The VM options are built before the parent is put into the map. For example, a
				// parent with two VMs yields two options and no entry with an empty label for the
				// parent itself.
				vmList = populateVMList(devices);

				devices.put(new Integer(parentDeviceId), ""); // explicitly add the selected device to the list
				nasDevices.addAll(devices.entrySet());
			}
			/* Retrieve all the shares of the selected share type for the devices */
			Map map = new HashMap();

			List[] availableShares = nasSharesAssignmentManager.getAvailableNasSharesForDevices(nasDevices, regExp, 
					caseSensitive, shareType, deviceType);

			map.put("availableShares", availableShares[0]);
			map.put("selectedShares", availableShares[1]);
			map.put("availableHosts", availHosts);
			// The VM options go under allNasDevices, in addition to the three keys that
			// filterByNasDevice also writes.
			map.put("allNasDevices", vmList);

			JSONObject jsonObject = JSONObject.fromObject(map);
			PrintWriter writer = response.getWriter();

			response.setContentType("text/txt");

			writer.print(jsonObject.toString());
			writer.flush();
		}catch(Exception e){
			LOG.error("Failed to filter shares by ESX device", e);
			// sendError is allowed only before the response is committed. Once the JSON has been
			// flushed, the failure is only logged.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		return null;
	}

	/**
	 * Turns a map of Integer device ids to String labels into select options, with the id as the
	 * value. A null map yields an empty list, and a non-Integer key or non-String value throws
	 * ClassCastException.
	 */
	public List populateVMList(Map deviceMap) {

		List vmList = new ArrayList();

		if ( deviceMap != null ) {
			for (Iterator iterator = deviceMap.keySet().iterator(); iterator
			.hasNext();) {
				Integer key = (Integer) iterator.next();
				SelectOption so = new SelectOption();
				so.setLabel((String) deviceMap.get(key));
				so.setValue(String.valueOf(key));
				vmList.add(so);
			}
		}
		return vmList;
	}
}
