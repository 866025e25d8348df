/*
 * Pairs a device id and host name with that host's file-system entries as a plain mutable bean;
 * the list is stored as given, so the caller and this object share it.
 */
package com.melnoto.domain;

/**
 * A host with its file systems (DiskUsageByFileSystemTemplate).
 */
public class DiskUsageByHostTemplate {

	private int deviceId;
	private String hostName;
	private java.util.List fileSystems;

	/**
	 * Leaves deviceId at 0 and the name and list null until the setters run.
	 */
	public DiskUsageByHostTemplate() {
	}

	public DiskUsageByHostTemplate(int deviceId, String hostName, java.util.List fileSystems) {
		this.deviceId = deviceId;
		this.hostName = hostName;
		this.fileSystems = fileSystems;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public java.util.List getFileSystems() {
		return fileSystems;
	}

	public void setFileSystems(java.util.List fileSystems) {
		this.fileSystems = fileSystems;
	}
}
