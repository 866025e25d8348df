package com.melnoto.chart.jfree.datasetobj;

import org.jfree.data.time.SimpleTimePeriod;

/**
 * One status interval of a tape drive for the drive utilisation timeline chart.
 * statusIndex is the row of the drive on the chart's symbol axis.
 */
public class TapeDriveUtilDataObj {

	private int statusIndex;
	private String tapeDrive;
	private String mediaServer;
	private String status;
	private String jobs;
	private SimpleTimePeriod startTime;

	public TapeDriveUtilDataObj(int statusIndex, String tapeDrive, String mediaServer, String status, String jobs,
			long start, long end) {
		this.statusIndex = statusIndex;
		this.tapeDrive = tapeDrive;
		this.mediaServer = mediaServer;
		this.status = status;
		this.jobs = jobs == null ? "" : jobs;
		this.startTime = new SimpleTimePeriod(start, end);
	}

	public int getStatusIndex() {
		return statusIndex;
	}

	public String getTapeDrive() {
		return tapeDrive;
	}

	public String getMediaServer() {
		return mediaServer;
	}

	public String getStatus() {
		return status;
	}

	public String getJobs() {
		return jobs;
	}

	/**
	 * The interval the drive spent in this status.
	 */
	public SimpleTimePeriod getStartTime() {
		return startTime;
	}
}
