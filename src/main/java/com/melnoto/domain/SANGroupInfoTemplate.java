/*
 * Plain holder for one named SAN group of a device, with its total and used storage in MB. It can
 * be filled through the full constructor, or through the no-argument constructor and the setters.
 */
package com.melnoto.domain;

/**
 * Storage of a SAN group of a device in MB.
 */
public class SANGroupInfoTemplate {

	private int deviceId;
	private String groupName;
	/**
	 * Both sizes are doubles in MB, and nothing here checks that used stays within total.
	 */
	private double totalMB;
	private double usedMB;

	public SANGroupInfoTemplate() {
	}

	public SANGroupInfoTemplate(int deviceId, String groupName, double totalMB, double usedMB) {
		this.deviceId = deviceId;
		this.groupName = groupName;
		this.totalMB = totalMB;
		this.usedMB = usedMB;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public double getTotalMB() {
		return totalMB;
	}

	public void setTotalMB(double totalMB) {
		this.totalMB = totalMB;
	}

	public double getUsedMB() {
		return usedMB;
	}

	public void setUsedMB(double usedMB) {
		this.usedMB = usedMB;
	}
}
