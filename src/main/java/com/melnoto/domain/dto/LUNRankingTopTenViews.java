package com.melnoto.domain.dto;

/**
 * One row of a LUN top-ten ranking: the LUN, its device and the ranked value.
 */
public class LUNRankingTopTenViews {

	private int deviceId;
	private String elementName;
	private String deviceName;
	private String value;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
