/*
 * Carries one sample of an HP management group as independent fields, set one by one after the
 * no-argument constructor. Nothing is derived from one field to another.
 */
package com.melnoto.profiler.domain;

/**
 * A row of hp_group_asset: the management group of an HP storage cluster.
 */
public class HpGroupInfoAsset implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int deviceId;
	private long time;
	private String groupName;
	private String softwareVersion;
	/**
	 * One String for all managers. This class does not split it or fix its format.
	 */
	private String managers;
	/**
	 * An int that starts at 0. It is not checked against any list of clusters.
	 */
	private int clusterCount;

	public HpGroupInfoAsset() {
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

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getManagers() {
		return managers;
	}

	public void setManagers(String managers) {
		this.managers = managers;
	}

	public int getClusterCount() {
		return clusterCount;
	}

	public void setClusterCount(int clusterCount) {
		this.clusterCount = clusterCount;
	}

}
