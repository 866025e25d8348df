/*
 * Availability figures that DNSMetaData computes over one time period, for one device or for all
 * servers when deviceId is -1. Fields are set once in the constructor and have no setters.
 */
package com.melnoto.domain;

/**
 * DNS availability over a time period: checks, failures, up time percentage and average response time.
 */
public class DNSSummaryTemplate {

	private int deviceId;
	private String periodName;
	private int checks;
	private int failures;
	/**
	 * Set by the caller as (checks - failures) * 100 / checks, or 0 when there were no checks; for
	 * example, 200 checks with 5 failures gives 97.5.
	 */
	private double upTimePercent;
	private double avgResponseTime;

	public DNSSummaryTemplate(int deviceId, String periodName, int checks, int failures, double upTimePercent, double avgResponseTime) {
		this.deviceId = deviceId;
		this.periodName = periodName;
		this.checks = checks;
		this.failures = failures;
		this.upTimePercent = upTimePercent;
		this.avgResponseTime = avgResponseTime;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getPeriodName() {
		return periodName;
	}

	public int getChecks() {
		return checks;
	}

	public int getFailures() {
		return failures;
	}

	public double getUpTimePercent() {
		return upTimePercent;
	}

	public double getAvgResponseTime() {
		return avgResponseTime;
	}
}
