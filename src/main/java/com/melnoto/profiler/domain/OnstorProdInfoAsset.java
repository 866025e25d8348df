/*
 * Carries one sample of an ONStor filer's product details as independent string fields beside
 * device and time, set one by one after the no-argument constructor. Nothing is derived or
 * checked.
 */
package com.melnoto.profiler.domain;

/**
 * A row of onstor_prod_info_asset: product information of an ONStor filer.
 */
public class OnstorProdInfoAsset implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primitives read 0 until set, and the five strings read null.
	 */
	private int deviceId;
	private long time;
	private String productName;
	private String model;
	private String serialNumber;
	private String softwareVersion;
	/**
	 * A plain name string, not a link to any cluster object; the class does not check it.
	 */
	private String clusterName;

	public OnstorProdInfoAsset() {
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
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

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

}
