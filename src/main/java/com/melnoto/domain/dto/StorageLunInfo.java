package com.melnoto.domain.dto;

/**
 * A storage LUN offered for a LUN group: the LUN and the device that holds it.
 */
public class StorageLunInfo {

	private int deviceId;
	private String deviceHostName;
	private int lunId;
	private String lunName;
	private String lunType;

	public StorageLunInfo(int deviceId, String deviceHostName, int lunId, String lunName, String lunType) {
		this.deviceId = deviceId;
		this.deviceHostName = deviceHostName;
		this.lunId = lunId;
		this.lunName = lunName;
		this.lunType = lunType;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceHostName() {
		return deviceHostName;
	}

	public int getLunId() {
		return lunId;
	}

	public String getLunName() {
		return lunName;
	}

	public String getLunType() {
		return lunType;
	}
}
