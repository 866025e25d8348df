package com.melnoto.profiler.domain;

/**
 * A VMware virtual machine (a row of vmware_virtual_machines): its device and the IP address its
 * guest reports.
 */
public class VmwareAssetVm {

	private int deviceId;

	private String guestIpAddress;

	public VmwareAssetVm(int deviceId, String guestIpAddress) {
		this.deviceId = deviceId;
		this.guestIpAddress = guestIpAddress;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getGuestIpAddress() {
		return guestIpAddress;
	}
}
