/*
 * Immutable totals over the databases of one server, with its host name, all set in the
 * constructor.
 */
package com.melnoto.domain;

/**
 * Totals of the databases of one database server.
 */
public class DatabaseServerSummaryTemplate {

	private int deviceId;
	private String hostName;
	private int numberOfDatabases;
	/**
	 * Stored as passed: usedMb plus notUsedMb is not checked against sizeMb or derived from it
	 * here.
	 */
	private double sizeMb;
	private double usedMb;
	private double notUsedMb;

	public DatabaseServerSummaryTemplate(int deviceId, String hostName, int numberOfDatabases, double sizeMb, double usedMb, double notUsedMb) {
		this.deviceId = deviceId;
		this.hostName = hostName;
		this.numberOfDatabases = numberOfDatabases;
		this.sizeMb = sizeMb;
		this.usedMb = usedMb;
		this.notUsedMb = notUsedMb;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getHostName() {
		return hostName;
	}

	public int getNumberOfDatabases() {
		return numberOfDatabases;
	}

	public double getSizeMb() {
		return sizeMb;
	}

	public double getUsedMb() {
		return usedMb;
	}

	public double getNotUsedMb() {
		return notUsedMb;
	}
}
