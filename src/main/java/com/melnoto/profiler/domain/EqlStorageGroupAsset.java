/*
 * Carries one sample of an EqualLogic group's identity as independent fields, set through setters
 * after the no-argument constructor. The device and time fields sit beside the descriptive fields
 * rather than in a separate key object.
 */
package com.melnoto.profiler.domain;

/**
 * A row of eql_group_asset: identity of an EqualLogic PS series group.
 */
public class EqlStorageGroupAsset implements java.io.Serializable {

	/**
	 * Fixed so that Java serialization does not compute a version from the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * deviceId, time and totalMembers are primitives, so a fresh instance reports 0 for each.
	 */
	private int deviceId;
	private long time;
	private String groupName;
	/**
	 * Kept as text. The address is not parsed or validated here.
	 */
	private String groupIpAddress;
	private String location;
	private String contact;
	private String description;
	private String firmwareVersion;
	/**
	 * An int, so any member count, negatives included, is stored unchecked.
	 */
	private int totalMembers;

	public EqlStorageGroupAsset() {
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupIpAddress() {
		return groupIpAddress;
	}

	public void setGroupIpAddress(String groupIpAddress) {
		this.groupIpAddress = groupIpAddress;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public int getTotalMembers() {
		return totalMembers;
	}

	public void setTotalMembers(int totalMembers) {
		this.totalMembers = totalMembers;
	}

}
