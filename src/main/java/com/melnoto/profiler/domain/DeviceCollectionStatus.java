/*
 * A mutable bean that pairs a device id with its collection status code and message.
 */
package com.melnoto.profiler.domain;

/**
 * Overall collection status of a device: -1 error, 0 not collected or unknown, 1 collecting, with its message.
 */
public class DeviceCollectionStatus {

	private int deviceId;
	/**
	 * Boxed, so a missing status (null) is distinct from 0. A bean built with the no-argument
	 * constructor holds null until it is set.
	 */
	private Integer status;
	private String statusMsg;

	public DeviceCollectionStatus() {
	}

	public DeviceCollectionStatus(int deviceId, Integer status, String statusMsg) {
		this.deviceId = deviceId;
		this.status = status;
		this.statusMsg = statusMsg;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
}
