/*
 * Serves the VM share assignment page's filter request as JSON. For one ESX device, or all
 * licensed ESX devices when esxIndex is -1, it asks VmSharesAssignmentManager for the VMs and
 * their existing HostSharesDiscoveryAssignment rows, applying an optional regex and case flag. It
 * turns both into SelectOption label/value pairs, with values using the same pipe-delimited layout
 * as VmSharesAssignmentController, and adds the hosts that can discover CIFS shares. Parse
 * failures become HTTP 400 and other exceptions HTTP 500, but only while the response is still
 * uncommitted.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.HostSharesDiscoveryAssignment;
import com.melnoto.profiler.domain.VmwareAssetVm;
import com.melnoto.profiler.managers.DeviceManager;
import com.melnoto.profiler.managers.VmSharesAssignmentManager;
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

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class VMSharesController extends MultiActionController implements
		ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * Injected; supplies VMs, assignments and host devices for the JSON.
	 */
	private VmSharesAssignmentManager vmSharesAssignmentManager;
	/**
	 * Injected; supplies licensed ESX devices and the proxy device's host name for each
	 * assignment.
	 */
	private DeviceManager deviceManager;

	/**
	 * @return the deviceManager
	 */
	public DeviceManager getDeviceManager() {
		return deviceManager;
	}

	/**
	 * @param deviceManager
	 *            the deviceManager to set
	 */
	public void setDeviceManager(DeviceManager deviceManager) {
		this.deviceManager = deviceManager;
	}

	public VmSharesAssignmentManager getVmSharesAssignmentManager() {
		return vmSharesAssignmentManager;
	}

	public void setVmSharesAssignmentManager(
			VmSharesAssignmentManager vmSharesAssignmentManager) {
		this.vmSharesAssignmentManager = vmSharesAssignmentManager;
	}

	/**
	 * Writes the VMs and their current share discovery assignments for the
	 * selected ESX device as JSON.
	 */
	public ModelAndView filterByVmDevice(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Inside VMSharesController:filterByVmsDevice");
			}
			// esxIndex is required; a missing or non-numeric value throws NumberFormatException,
			// which the outer catch turns into HTTP 400.
			int esxDeviceId = Integer.parseInt(request.getParameter("esxIndex"));

			String regExp = null;
			boolean caseSensitive = false;

			// devices that can discover CIFS shares, offered as hosts for the
			// VMs
			List availHosts = vmSharesAssignmentManager
					.getDevicesForOsList("osRoleCanDiscoverCifsShares");

			// process optional parameters
			if (request.getParameter("regExp") != null
					&& request.getParameter("regExp").trim().length() > 0) {
				regExp = request.getParameter("regExp").trim();
			}
			if (request.getParameter("caseSensitive") != null) {
				// new Boolean(String) is true only for "true" in any case, so a value such as
				// "yes" or "1" gives false.
				caseSensitive = new Boolean(request.getParameter(
						"caseSensitive").trim());
			}

			Map map = new HashMap();
			List vmDevices = new ArrayList();
			List assignedDevices = new ArrayList();
			// For -1 the id list starts with -1 itself, followed by each licensed ESX id; with ESX
			// ids 12 and 15 the manager receives [-1, 12, 15]. Any other value sends just
			// [esxDeviceId].
			if (esxDeviceId == -1) {
				List allEsxListTotal = new ArrayList();
				List esxDeviceIdList = new ArrayList();
				esxDeviceIdList.add(new Integer(-1));
				allEsxListTotal = deviceManager.getAllLicensedEsxDevices();

				for (Iterator iterator = allEsxListTotal.iterator(); iterator
						.hasNext();) {
					esxDeviceIdList.add(((Device) iterator.next()).getDeviceId());
				}

				vmDevices = vmSharesAssignmentManager.getVmDevicesForESX(
						regExp, caseSensitive, esxDeviceIdList);
				assignedDevices = vmSharesAssignmentManager
						.getAssignedDevicesForEsx(regExp, caseSensitive,
								esxDeviceIdList);
			} else {

				List esxDeviceIdList = new ArrayList();
				esxDeviceIdList.add(new Integer(esxDeviceId));
				vmDevices = vmSharesAssignmentManager.getVmDevicesForESX(
						regExp, caseSensitive, esxDeviceIdList);
				assignedDevices = vmSharesAssignmentManager
						.getAssignedDevicesForEsx(regExp, caseSensitive,
								esxDeviceIdList);
			}

			List allNasDevicesList = new ArrayList();
			for (Iterator iterator = vmDevices.iterator(); iterator.hasNext();) {

				// Each VM row is an Object[] with the VmwareAssetVm at index 0 and the display
				// name at index 1.
				Object[] tuples = (Object[]) iterator.next();

				VmwareAssetVm vm = (VmwareAssetVm) tuples[0];
				String name = (String) tuples[1];
				SelectOption so = new SelectOption();
				so.setLabel(name + " (" + vm.getGuestIpAddress() + ")");
				// The value packs "deviceId|name|guestIp"; a VM with id 42 named web01 gives
				// "42|web01|" followed by its guest IP, and the label is "web01 (guestIp)".
				so.setValue(String.valueOf(vm.getDeviceId() + "|" + name + "|"
						+ vm.getGuestIpAddress()));
				allNasDevicesList.add(so);
			}

			List allSelectedDevicesList = new ArrayList();
			for (Iterator iterator = assignedDevices.iterator(); iterator
					.hasNext();) {
				HostSharesDiscoveryAssignment assignment = (HostSharesDiscoveryAssignment) iterator
						.next();
				// Each assignment triggers a separate device lookup for its proxy, whose host name
				// is shown after the arrow in the label.
				Device device = deviceManager.getDevice(assignment
						.getFkDeviceId_Proxy());

				SelectOption so = new SelectOption();
				so.setLabel(assignment.getHostName() + " ("
						+ assignment.getIpAddress() + ") --> "
						+ device.getDeviceHostName());
				// The assigned value has four fields, fkDeviceId|hostName|ipAddress|proxyId, for
				// example "42|web01|<ip>|7".
				so.setValue(String.valueOf(assignment.getFkDeviceId() + "|"
						+ assignment.getHostName() + "|"
						+ assignment.getIpAddress() + "|"
						+ assignment.getFkDeviceId_Proxy()));
				allSelectedDevicesList.add(so);

			}
			map.put("vmList", allNasDevicesList);
			map.put("assignedVmList", allSelectedDevicesList);
			map.put("availableHosts", availHosts);
			// A JSONException is only logged at info level; the response then gets no body and no
			// error status.
			try {
				JSONObject jsonObject = JSONObject.fromObject(map);
				PrintWriter writer = response.getWriter();
				response.setContentType("text/txt");
				try {
					writer.print(jsonObject.toString());
					writer.flush();
				} finally {
					writer.close();
				}
			} catch (JSONException js) {
				LOG.info(js.getMessage());
			}
		} catch (NumberFormatException e) {
			LOG.error("Invalid esxIndex parameter", e);
			// sendError is only called while the response is uncommitted, because once headers are
			// sent the servlet API rejects it with IllegalStateException.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (Exception e) {
			LOG.error("Failed to filter VMs by ESX device", e);
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}

		// Returning null in every path tells Spring the response is already handled, so no view is
		// rendered.
		return null;
	}

}
