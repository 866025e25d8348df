/*
 * Holds one file system's id with its total and used size in MB as a mutable bean;
 * DiskUsageMetaData builds one per result row, and callers derive free space as totalMb minus
 * usedMb.
 */
package com.melnoto.domain;

/**
 * Size and use of one file system in MB.
 */
public class DiskUsageByFileSystemTemplate {

	private String fileSystemId;
	private double totalMb;
	private double usedMb;

	/**
	 * The no-arg form leaves the id null and both sizes at 0 until the setters run.
	 */
	public DiskUsageByFileSystemTemplate() {
	}

	public DiskUsageByFileSystemTemplate(String fileSystemId, double totalMb, double usedMb) {
		this.fileSystemId = fileSystemId;
		this.totalMb = totalMb;
		this.usedMb = usedMb;
	}

	public String getFileSystemId() {
		return fileSystemId;
	}

	public void setFileSystemId(String fileSystemId) {
		this.fileSystemId = fileSystemId;
	}

	public double getTotalMb() {
		return totalMb;
	}

	public void setTotalMb(double totalMb) {
		this.totalMb = totalMb;
	}

	public double getUsedMb() {
		return usedMb;
	}

	public void setUsedMb(double usedMb) {
		this.usedMb = usedMb;
	}
}
