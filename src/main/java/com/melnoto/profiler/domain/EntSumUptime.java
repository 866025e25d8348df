package com.melnoto.profiler.domain;

/**
 * A row of ent_sum_uptime: up and down time of a system in a summary period.
 */
public class EntSumUptime {

	private EntSumUptimeId id;
	private Long upTime;
	private Long downTime;

	public EntSumUptimeId getId() {
		return id;
	}

	public void setId(EntSumUptimeId id) {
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
