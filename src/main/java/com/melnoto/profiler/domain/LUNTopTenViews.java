/*
 * Holds a LUN's current I/O rate and latency averages under a key object that exists from
 * construction, so callers can fill the key through getId() without creating one.
 */
package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * Current performance of a LUN (a row of lun_performance_current) as the LUN top ten lists show it.
 */
public class LUNTopTenViews implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created eagerly, so getId() returns a non-null key unless setId(null) is called. The new key
	 * starts with device 0 and a null name.
	 */
	private LUNTopTenViewsId id = new LUNTopTenViewsId();
	/**
	 * Boxed Doubles, so null means no figure. Unboxing a null into a double throws
	 * NullPointerException, so a caller sorting or comparing by these values must handle null.
	 */
	private Double avgTotalIOPerSec;
	private Double avgLatencyMs;
	private Double avgReadIOPerSec;
	private Double avgWriteIOPerSec;

	public LUNTopTenViewsId getId() { return id; }
	public void setId(LUNTopTenViewsId id) { this.id = id; }
	public Double getAvgTotalIOPerSec() { return avgTotalIOPerSec; }
	public void setAvgTotalIOPerSec(Double avgTotalIOPerSec) { this.avgTotalIOPerSec = avgTotalIOPerSec; }
	public Double getAvgLatencyMs() { return avgLatencyMs; }
	public void setAvgLatencyMs(Double avgLatencyMs) { this.avgLatencyMs = avgLatencyMs; }
	public Double getAvgReadIOPerSec() { return avgReadIOPerSec; }
	public void setAvgReadIOPerSec(Double avgReadIOPerSec) { this.avgReadIOPerSec = avgReadIOPerSec; }
	public Double getAvgWriteIOPerSec() { return avgWriteIOPerSec; }
	public void setAvgWriteIOPerSec(Double avgWriteIOPerSec) { this.avgWriteIOPerSec = avgWriteIOPerSec; }
}
