/*
 * Drives the VM share assignment form through Spring's SimpleFormController lifecycle.
 * formBackingObject builds the command with the hosts that can discover CIFS shares and every
 * current assignment across all licensed ESX devices. referenceData supplies the ESX drop-down,
 * headed by "All" as -1, and the unfiltered VM list. On submit, doSubmitAction reloads the current
 * assignments for the selected ESX and the submitted regex filter, then hands them to
 * pushSaveVmAssignments together with the posted assigned list. Option values are pipe-delimited
 * strings in the same layout VMSharesController produces.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.HostSharesDiscoveryAssignment;
import com.melnoto.profiler.domain.VmwareAssetVm;
import com.melnoto.profiler.managers.DeviceManager;
import com.melnoto.profiler.managers.NasSharesAssignmentManager;
import com.melnoto.profiler.managers.VmSharesAssignmentManager;
import com.melnoto.profiler.web.command.VMSharesAssignmentCommand;
import com.melnoto.profiler.web.support.SelectOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class VmSharesAssignmentController extends SimpleFormController {

	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Injected; supplies hosts, VMs and assignments, and saves the submitted selection.
	 */
	private VmSharesAssignmentManager vmSharesAssignmentManager;
	/**
	 * Injected; supplies licensed ESX devices and the proxy device names.
	 */
	private DeviceManager deviceManager;
	private NasSharesAssignmentManager nasSharesAssignmentManager;

	@Override
	protected void doSubmitAction(Object command) throws Exception {
		// The posted assigned list holds the option values the form submitted, in the
		// pipe-delimited layout built below.
		List selShares = ((VMSharesAssignmentCommand) command)
				.getAssignedVmList();
		VMSharesAssignmentCommand cmd = ((VMSharesAssignmentCommand) command);
		List currentAssignments = new ArrayList();
		// The current assignments are scoped by the same ESX choice, regex and case flag as the
		// submitted filter; -1 expands to [-1] followed by every licensed ESX id, as in the other
		// methods.
		if (cmd.getEsxSelected() == -1) {
			List allEsxListTotal = new ArrayList();
			List esxDeviceIdList = new ArrayList();
			esxDeviceIdList.add(new Integer(-1));
			allEsxListTotal = deviceManager.getAllLicensedEsxDevices();

			for (Iterator iterator = allEsxListTotal.iterator(); iterator
					.hasNext();) {
				esxDeviceIdList.add(((Device) iterator.next()).getDeviceId());
			}

			currentAssignments = vmSharesAssignmentManager
					.getAssignedDevicesForEsx(cmd.getRegExp(),
							cmd.isCaseSensitive(), esxDeviceIdList);

		} else {
			List esxDeviceIdList = new ArrayList();
			esxDeviceIdList.add(new Integer(cmd.getEsxSelected()));
			currentAssignments = vmSharesAssignmentManager
					.getAssignedDevicesForEsx(cmd.getRegExp(),
							cmd.isCaseSensitive(), esxDeviceIdList);
		}

		// The stored assignments go first and the posted selection second; the manager receives
		// both.
		vmSharesAssignmentManager
				.pushSaveVmAssignments(currentAssignments, selShares);

	}

	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception {
		// Builds the ESX drop-down and the VM list; the VM list always covers every licensed ESX
		// with no regex filter.
		Map referenceData = new HashMap();
		List allEsxListTotal = new ArrayList();
		List allEsxList = new ArrayList();
		List esxDeviceIdList = new ArrayList();
		esxDeviceIdList.add(new Integer(-1));
		allEsxListTotal = deviceManager.getAllLicensedEsxDevices();
		// "All" with value -1 comes first, followed by one option per licensed ESX device,
		// labelled by host name and valued by id as a string.
		allEsxList.add(new SelectOption("All", -1));

		for (Iterator iterator = allEsxListTotal.iterator(); iterator.hasNext();) {
			Device esxDevice = (Device) iterator.next();
			SelectOption so = new SelectOption();
			so.setLabel(esxDevice.getDeviceHostName());
			so.setValue(String.valueOf(esxDevice.getDeviceId()));
			esxDeviceIdList.add(esxDevice.getDeviceId());
			allEsxList.add(so);
		}

		List vmDevices = vmSharesAssignmentManager.getVmDevicesForESX(null,
				false, esxDeviceIdList);

		List allNasDevicesList = new ArrayList();
		for (Iterator iterator = vmDevices.iterator(); iterator.hasNext();) {

			Object[] tuples = (Object[]) iterator.next();

			VmwareAssetVm vm = (VmwareAssetVm) tuples[0];
			String name = (String) tuples[1];
			String ipAddress = vm.getGuestIpAddress();
			// Index 2 of each row is a host identity string; when it is non-null and differs from
			// the guest IP ignoring case, it replaces that IP in both label and value. For
			// example, a null guest IP with identity "web01.local" shows "web01.local".
			String hostIdentity = (String) tuples[2];
			// prefer the host identity when it differs from the guest IP
			if (hostIdentity != null) {
				if (!hostIdentity.equalsIgnoreCase(ipAddress)) {
					ipAddress = hostIdentity;
				}

			}
			SelectOption so = new SelectOption();
			so.setLabel(name + " (" + ipAddress + ")");
			so.setValue(String.valueOf(vm.getDeviceId() + "|" + name + "|"
					+ ipAddress));
			allNasDevicesList.add(so);
		}

		referenceData.put("allEsxDevices", allEsxList);
		referenceData.put("vmList", allNasDevicesList);
		return referenceData;
	}

	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		// The initial command always lists the assignments for all licensed ESX devices, whatever
		// filter the page later applies.
		List availHosts = null;
		// devices that can discover CIFS shares, offered as hosts for the VMs
		availHosts = vmSharesAssignmentManager
				.getDevicesForOsList("osRoleCanDiscoverCifsShares");

		VMSharesAssignmentCommand vmSharesCommand = new VMSharesAssignmentCommand();
		vmSharesCommand.setAvailableHosts((availHosts));

		// fetch current assignments and set up default page
		List allEsxListTotal = new ArrayList();
		List esxDeviceIdList = new ArrayList();
		esxDeviceIdList.add(new Integer(-1));
		allEsxListTotal = deviceManager.getAllLicensedEsxDevices();

		for (Iterator iterator = allEsxListTotal.iterator(); iterator.hasNext();) {
			esxDeviceIdList.add(((Device) iterator.next()).getDeviceId());
		}
		List currentAssignments = vmSharesAssignmentManager
				.getAssignedDevicesForEsx(null, false, esxDeviceIdList);
		List allVmDevicesList = new ArrayList();
		for (Iterator iterator = currentAssignments.iterator(); iterator
				.hasNext();) {
			HostSharesDiscoveryAssignment assignment = (HostSharesDiscoveryAssignment) iterator
					.next();
			Device device = deviceManager.getDevice(assignment
					.getFkDeviceId_Proxy());
			SelectOption so = new SelectOption();
			so.setLabel(assignment.getHostName() + " ("
					+ assignment.getIpAddress() + ") --> "
					+ device.getDeviceHostName());
			so.setValue(String.valueOf(assignment.getFkDeviceId() + "|"
					+ assignment.getHostName() + "|"
					+ assignment.getIpAddress() + "|"
					+ assignment.getFkDeviceId_Proxy())
					+ "|0");
			allVmDevicesList.add(so);

		}

		vmSharesCommand.setAssignedVmList(allVmDevicesList);
		return vmSharesCommand;
	}

	public VmSharesAssignmentManager getVmSharesAssignmentManager() {
		return vmSharesAssignmentManager;
	}

	public void setVmSharesAssignmentManager(
			VmSharesAssignmentManager vmSharesAssignmentManager) {
		this.vmSharesAssignmentManager = vmSharesAssignmentManager;
	}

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

	/**
	 * @return the nasSharesAssignmentManager
	 */
	public NasSharesAssignmentManager getNasSharesAssignmentManager() {
		return nasSharesAssignmentManager;
	}

	/**
	 * @param nasSharesAssignmentManager
	 *            the nasSharesAssignmentManager to set
	 */
	public void setNasSharesAssignmentManager(
			NasSharesAssignmentManager nasSharesAssignmentManager) {
		this.nasSharesAssignmentManager = nasSharesAssignmentManager;
	}

}
