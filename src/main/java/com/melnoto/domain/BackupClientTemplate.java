/*
 * Carries one backup client summary row as a mutable bean. BackupMetaData's row mapper fills every
 * field from ent_bu_client_summary joined to devices and returns lists of these beans from its
 * client queries.
 */
package com.melnoto.domain;

/**
 * Backup summary of one client in one backup window (a row of ent_bu_client_summary).
 */
public class BackupClientTemplate {

	/**
	 * deviceId is the backup server's device id and clientDevId the client's; serverName comes
	 * from a left join on devices, so it is null when the server has no devices row.
	 */
	private int deviceId;
	private int clientDevId;
	private String clientName;
	private String serverName;
	private String finalStatus;
	/**
	 * Amount in MB, as the summary table stores it.
	 */
	private double backedupAmount;
	private long successfulDuration;
	private long clientStartTime;
	private long clientEndTime;
	/**
	 * Start of the backup cycle the row belongs to; queries select rows with Time >= start and
	 * Time < end.
	 */
	private long time;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getClientDevId() {
		return clientDevId;
	}

	public void setClientDevId(int clientDevId) {
		this.clientDevId = clientDevId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getFinalStatus() {
		return finalStatus;
	}

	public void setFinalStatus(String finalStatus) {
		this.finalStatus = finalStatus;
	}

	public double getBackedupAmount() {
		return backedupAmount;
	}

	public void setBackedupAmount(double backedupAmount) {
		this.backedupAmount = backedupAmount;
	}

	public long getSuccessfulDuration() {
		return successfulDuration;
	}

	public void setSuccessfulDuration(long successfulDuration) {
		this.successfulDuration = successfulDuration;
	}

	public long getClientStartTime() {
		return clientStartTime;
	}

	public void setClientStartTime(long clientStartTime) {
		this.clientStartTime = clientStartTime;
	}

	public long getClientEndTime() {
		return clientEndTime;
	}

	public void setClientEndTime(long clientEndTime) {
		this.clientEndTime = clientEndTime;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
