package com.melnoto.profiler.domain;

/**
 * A row of dns_sum_monitor: up and down time of a DNS server in a summary period.
 */
public class DnsSumMonitor {

	private DnsSumMonitorId id;
	private Long upTime;
	private Long downTime;

	public DnsSumMonitorId getId() {
		return id;
	}

	public void setId(DnsSumMonitorId id) {
		this.id = id;
	}

	public Long getUpTime() {
		return upTime;
	}

	public void setUpTime(Long upTime) {
		this.upTime = upTime;
	}

	public Long getDownTime() {
		return downTime;
	}

	public void setDownTime(Long downTime) {
		this.downTime = downTime;
	}
}
