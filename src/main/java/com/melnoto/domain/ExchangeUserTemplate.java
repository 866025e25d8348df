/*
 * An immutable value: the constructor sets all six fields and only getters follow.
 */
package com.melnoto.domain;

/**
 * An Exchange mailbox with its sizes in MB and attachment count.
 */
public class ExchangeUserTemplate {

	private int deviceId;
	private String userName;
	/**
	 * mailboxSizeMb, sizeMb and storageLimitSizeMb are three separate values. This class does not
	 * relate them to one another or check sizes against the limit.
	 */
	private double mailboxSizeMb;
	private double sizeMb;
	private double storageLimitSizeMb;
	private int noOfAttachments;

	public ExchangeUserTemplate(int deviceId, String userName, double mailboxSizeMb, double sizeMb, double storageLimitSizeMb, int noOfAttachments) {
		this.deviceId = deviceId;
		this.userName = userName;
		this.mailboxSizeMb = mailboxSizeMb;
		this.sizeMb = sizeMb;
		this.storageLimitSizeMb = storageLimitSizeMb;
		this.noOfAttachments = noOfAttachments;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getUserName() {
		return userName;
	}

	public double getMailboxSizeMb() {
		return mailboxSizeMb;
	}

	public double getSizeMb() {
		return sizeMb;
	}

	public double getStorageLimitSizeMb() {
		return storageLimitSizeMb;
	}

	public int getNoOfAttachments() {
		return noOfAttachments;
	}
}
