package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * Key of a LUN performance row: the array device and the LUN (element) name.
 */
public class LUNTopTenViewsId implements Serializable {

	private static final long serialVersionUID = 1L;

	private int deviceId;
	private String elementName;

	public int getDeviceId() { return deviceId; }
	public void setDeviceId(int deviceId) { this.deviceId = deviceId; }
	public String getElementName() { return elementName; }
	public void setElementName(String elementName) { this.elementName = elementName; }
}
