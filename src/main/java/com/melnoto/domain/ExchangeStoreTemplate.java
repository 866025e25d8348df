/*
 * An immutable value: the constructor sets all six fields and only getters follow.
 */
package com.melnoto.domain;

/**
 * An Exchange store with its size and white space in MB.
 */
public class ExchangeStoreTemplate {

	private int deviceId;
	private String storageGroupName;
	private String storeName;
	private String type;
	private double sizeMb;
	/**
	 * Stored apart from sizeMb. This class computes nothing from the two sizes, such as a used
	 * amount.
	 */
	private double sizeWhtSpc;

	public ExchangeStoreTemplate(int deviceId, String storageGroupName, String storeName, String type, double sizeMb, double sizeWhtSpc) {
		this.deviceId = deviceId;
		this.storageGroupName = storageGroupName;
		this.storeName = storeName;
		this.type = type;
		this.sizeMb = sizeMb;
		this.sizeWhtSpc = sizeWhtSpc;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getStorageGroupName() {
		return storageGroupName;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getType() {
		return type;
	}

	public double getSizeMb() {
		return sizeMb;
	}

	public double getSizeWhtSpc() {
		return sizeWhtSpc;
	}
}
