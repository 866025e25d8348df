/*
 * Carries one device's id, host name, address, host OS, last collection time and console flag as a
 * serializable bean with a getter and setter for each field.
 */
package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * A row of the devices table as the managers hand it to the controllers.
 */
public class Device implements Serializable {

	/**
	 * An explicit value keeps serialized instances readable after compatible field changes,
	 * instead of relying on a computed id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so it stays null on a bean built with the no-argument constructor until it is set;
	 * the int constructor boxes its argument.
	 */
	private Integer deviceId;
	private String deviceHostName;
	private String deviceIpAddress;
	private String hostOs;
	private String hostOsName;
	/**
	 * Primitive, so it reads 0 until it is set.
	 */
	private long lastCollectTime;
	/**
	 * The getter is named isHasConsole, so bean tools see a property named hasConsole.
	 */
	private boolean hasConsole;

	public Device() {
	}

	public Device(int deviceId) {
		this.deviceId = Integer.valueOf(deviceId);
	}

	public Integer getDeviceId() { return deviceId; }
	public void setDeviceId(Integer deviceId) { this.deviceId = deviceId; }
	public String getDeviceHostName() { return deviceHostName; }
	public void setDeviceHostName(String deviceHostName) { this.deviceHostName = deviceHostName; }
	public String getDeviceIpAddress() { return deviceIpAddress; }
	public void setDeviceIpAddress(String deviceIpAddress) { this.deviceIpAddress = deviceIpAddress; }
	public String getHostOs() { return hostOs; }
	public void setHostOs(String hostOs) { this.hostOs = hostOs; }
	public String getHostOsName() { return hostOsName; }
	public void setHostOsName(String hostOsName) { this.hostOsName = hostOsName; }
	public long getLastCollectTime() { return lastCollectTime; }
	public void setLastCollectTime(long lastCollectTime) { this.lastCollectTime = lastCollectTime; }
	public boolean isHasConsole() { return hasConsole; }
	public void setHasConsole(boolean hasConsole) { this.hasConsole = hasConsole; }
}
