/*
 * Bundles the three values that together name one disk usage row. Each is set on its own, and none
 * is checked.
 */
package com.melnoto.profiler.domain;

/**
 * Key of a row of ent_host_disk_usage_current: device, file system and storage type.
 */
public class EntHostDiskUsageCurrentId implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int deviceId;
	private String fileSystemId;
	/**
	 * A String, so this class fixes no set of allowed values; null is accepted.
	 */
	private String spType;

	public EntHostDiskUsageCurrentId() {
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getFileSystemId() {
		return fileSystemId;
	}

	public void setFileSystemId(String fileSystemId) {
		this.fileSystemId = fileSystemId;
	}

	public String getSpType() {
		return spType;
	}

	public void setSpType(String spType) {
		this.spType = spType;
	}

}
