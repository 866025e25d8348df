/*
 * Holds one host's hardware and operating system facts as plain fields, each read and written only
 * through its own getter and setter. Nothing is computed, checked or shared between the fields,
 * and no order of calls is required.
 */
package com.melnoto.profiler.domain;

/**
 * A row of ent_asset_info: hardware and operating system facts of a host.
 */
public class EntAssetInfo {

	/**
	 * Primitive int, so an instance not yet filled reports device 0 rather than null.
	 */
	private int deviceId;
	private String manufacturer;
	private String systemModel;
	private String serialNumber;
	private String osVersion;
	private String processorType;
	/**
	 * The three long figures start at 0 and accept any value given, negatives included, so an
	 * unset count or size cannot be told apart from a real zero.
	 */
	private long processorCount;
	private long physicalMemoryMb;
	private long swapSpaceMb;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getSystemModel() {
		return systemModel;
	}

	public void setSystemModel(String systemModel) {
		this.systemModel = systemModel;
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

	public String getProcessorType() {
		return processorType;
	}

	public void setProcessorType(String processorType) {
		this.processorType = processorType;
	}

	public long getProcessorCount() {
		return processorCount;
	}

	public void setProcessorCount(long processorCount) {
		this.processorCount = processorCount;
	}

	public long getPhysicalMemoryMb() {
		return physicalMemoryMb;
	}

	public void setPhysicalMemoryMb(long physicalMemoryMb) {
		this.physicalMemoryMb = physicalMemoryMb;
	}

	public long getSwapSpaceMb() {
		return swapSpaceMb;
	}

	public void setSwapSpaceMb(long swapSpaceMb) {
		this.swapSpaceMb = swapSpaceMb;
	}
}
