/*
 * An immutable value: the constructor fixes the three sizes and getTotalSize derives their sum on
 * each call.
 */
package com.melnoto.domain;

/**
 * Usage of an Exchange server in MB: public and private stores and logs.
 */
public class ExchangeUsageTemplate {

	private int deviceId;
	private double publicSize;
	private double privateSize;
	private double logSize;

	public ExchangeUsageTemplate(int deviceId, double publicSize, double privateSize, double logSize) {
		this.deviceId = deviceId;
		this.publicSize = publicSize;
		this.privateSize = privateSize;
		this.logSize = logSize;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public double getPublicSize() {
		return publicSize;
	}

	public double getPrivateSize() {
		return privateSize;
	}

	public double getLogSize() {
		return logSize;
	}

	public double getTotalSize() {
		// The total is recomputed on every call and never stored. For example, public 100, private
		// 200 and log 50 give 350.
		return publicSize + privateSize + logSize;
	}

}
