/*
 * Mutable bean holding one file system's usage and forecast figures: it has only the implicit
 * no-argument constructor, so callers fill each field through its setter and read it back
 * unchanged through its getter.
 */
package com.melnoto.domain;

/**
 * A file system of a host with its percent used (curSize), growth rate (MB per day) and forecast
 * percent used in 30 and 180 days (null without a trend).
 */
public class ConsoleForecastTemplate {

	private int deviceId;
	private String hostName;
	private String os;
	private String fileSystemId;
	/**
	 * Primitive, so an instance whose setter was never called reports 0 here, not null.
	 */
	private float curSize;
	private double usedMb;
	private double freeMb;
	/**
	 * Boxed Float, unlike curSize, so null can stand for no trend; getRate, getThirtyDays and
	 * getOneEightyDays may return null and must be checked before unboxing.
	 */
	private Float rate;
	private Float thirtyDays;
	private Float oneEightyDays;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getFileSystemId() {
		return fileSystemId;
	}

	public void setFileSystemId(String fileSystemId) {
		this.fileSystemId = fileSystemId;
	}

	public float getCurSize() {
		return curSize;
	}

	public void setCurSize(float curSize) {
		this.curSize = curSize;
	}

	public double getUsedMb() {
		return usedMb;
	}

	public void setUsedMb(double usedMb) {
		this.usedMb = usedMb;
	}

	public double getFreeMb() {
		return freeMb;
	}

	public void setFreeMb(double freeMb) {
		this.freeMb = freeMb;
	}

	public Float getRate() {
		return rate;
	}

	public void setRate(Float rate) {
		this.rate = rate;
	}

	public Float getThirtyDays() {
		return thirtyDays;
	}

	public void setThirtyDays(Float thirtyDays) {
		this.thirtyDays = thirtyDays;
	}

	public Float getOneEightyDays() {
		return oneEightyDays;
	}

	public void setOneEightyDays(Float oneEightyDays) {
		this.oneEightyDays = oneEightyDays;
	}
}
