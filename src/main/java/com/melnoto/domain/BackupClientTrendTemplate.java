/*
 * Holds the totals that BackupMetaData.getClientTrendSummary computes for the 24 hours from
 * windowStart. Each count is the number of summary rows with that final status, 0 when none match,
 * and backedupAmount is their summed MB.
 */
package com.melnoto.domain;

/**
 * Backup client counts of one backup window by final status.
 */
public class BackupClientTrendTemplate {

	private long windowStart;
	/**
	 * The counts sum rows, not distinct clients, so a client with two Failed rows in one window
	 * adds 2 to failed. InActive rows are counted in no field.
	 */
	private int successful;
	private int warning;
	private int failed;
	private int missed;
	private int inProgress;
	private double backedupAmount;

	public long getWindowStart() {
		return windowStart;
	}

	public void setWindowStart(long windowStart) {
		this.windowStart = windowStart;
	}

	public int getSuccessful() {
		return successful;
	}

	public void setSuccessful(int successful) {
		this.successful = successful;
	}

	public int getWarning() {
		return warning;
	}

	public void setWarning(int warning) {
		this.warning = warning;
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public int getMissed() {
		return missed;
	}

	public void setMissed(int missed) {
		this.missed = missed;
	}

	public int getInProgress() {
		return inProgress;
	}

	public void setInProgress(int inProgress) {
		this.inProgress = inProgress;
	}

	public double getBackedupAmount() {
		return backedupAmount;
	}

	public void setBackedupAmount(double backedupAmount) {
		this.backedupAmount = backedupAmount;
	}
}
