/*
 * Holds a filer's identity and vFiler licence flag: getNetAppInfo builds it with the empty
 * constructor and setters, setting the device id first and then model, serial number and OS
 * version from the newest asset row, which stay null when the filer has no such row.
 */
package com.melnoto.domain;

/**
 * Identity and licences of a NetApp filer.
 */
public class NetAppInfoTemplate {

	private int deviceId;
	private String model;
	private String serialNumber;
	private String osVersion;
	/**
	 * True when at least one non-retired vFiler device has this filer as its parent, not read from
	 * a licence record.
	 */
	private boolean vFilerLicensed;

	public NetAppInfoTemplate() {
	}

	public NetAppInfoTemplate(int deviceId, String model, String serialNumber, String osVersion, boolean vFilerLicensed) {
		this.deviceId = deviceId;
		this.model = model;
		this.serialNumber = serialNumber;
		this.osVersion = osVersion;
		this.vFilerLicensed = vFilerLicensed;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public boolean isVFilerLicensed() {
		return vFilerLicensed;
	}

	public void setVFilerLicensed(boolean vFilerLicensed) {
		this.vFilerLicensed = vFilerLicensed;
	}
}
