/*
 * Carries one sample of a device's MIB-II system values as independent fields, set after the
 * no-argument constructor. Device and time are kept beside them.
 */
package com.melnoto.profiler.domain;

/**
 * A row of mib2_system: the MIB-II system group of a device.
 */
public class Mib2System implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int deviceId;
	private long time;
	private String sysDescr;
	/**
	 * The object identifier is kept as a string and is not parsed here.
	 */
	private String sysObjectId;
	private long sysUpTime;
	private String sysContact;
	private String sysName;
	private String sysLocation;
	/**
	 * If this holds the MIB-II value, it is a sum of 2^(L-1) over the layers L that the device
	 * offers, so 72 means layers 4 and 7 (8 + 64).
	 */
	private int sysServices;

	public Mib2System() {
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

	public String getSysDescr() {
		return sysDescr;
	}

	public void setSysDescr(String sysDescr) {
		this.sysDescr = sysDescr;
	}

	public String getSysObjectId() {
		return sysObjectId;
	}

	public void setSysObjectId(String sysObjectId) {
		this.sysObjectId = sysObjectId;
	}

	public long getSysUpTime() {
		return sysUpTime;
	}

	public void setSysUpTime(long sysUpTime) {
		this.sysUpTime = sysUpTime;
	}

	public String getSysContact() {
		return sysContact;
	}

	public void setSysContact(String sysContact) {
		this.sysContact = sysContact;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public String getSysLocation() {
		return sysLocation;
	}

	public void setSysLocation(String sysLocation) {
		this.sysLocation = sysLocation;
	}

	public int getSysServices() {
		return sysServices;
	}

	public void setSysServices(int sysServices) {
		this.sysServices = sysServices;
	}

}
