/*
 * Immutable holder for one backup cycle's client counts and start time: the constructor fixes
 * every field and only getters read them back, so a changed count needs a new instance.
 */
package com.melnoto.domain;

/**
 * Backup results of a set of clients over one backup cycle.
 */
public class BackupServerSummaryTemplate {

	private int numClients;
	private int numSuccessful;
	private int numFailed;
	private int numRunning;
	private int numNotRun;
	private long cycleStartTime;

	/**
	 * Values are stored as given, with no check that the four status counts add up to numClients.
	 */
	public BackupServerSummaryTemplate(int numClients, int numSuccessful, int numFailed, int numRunning, int numNotRun, long cycleStartTime) {
		this.numClients = numClients;
		this.numSuccessful = numSuccessful;
		this.numFailed = numFailed;
		this.numRunning = numRunning;
		this.numNotRun = numNotRun;
		this.cycleStartTime = cycleStartTime;
	}

	public int getNumClients() {
		return numClients;
	}

	public int getNumSuccessful() {
		return numSuccessful;
	}

	public int getNumFailed() {
		return numFailed;
	}

	public int getNumRunning() {
		return numRunning;
	}

	public int getNumNotRun() {
		return numNotRun;
	}

	public long getCycleStartTime() {
		return cycleStartTime;
	}
}
