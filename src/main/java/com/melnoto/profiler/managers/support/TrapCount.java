/*
 * Holds five counts fixed at construction; with no setters, a TrapCount can only be read through
 * its getters, one per severity.
 */
package com.melnoto.profiler.managers.support;

/**
 * Number of open events per severity.
 */
public class TrapCount {

	private long critical;
	private long error;
	private long warning;
	private long information;
	private long debug;

	/**
	 * Arguments come in SEVS_LIST order, Critical first and Debug last; all five are longs, so
	 * swapped arguments still compile and mix up the counts.
	 */
	public TrapCount(long critical, long error, long warning, long information, long debug) {
		this.critical = critical;
		this.error = error;
		this.warning = warning;
		this.information = information;
		this.debug = debug;
	}

	public long getCritical() { return critical; }
	public long getError() { return error; }
	public long getWarning() { return warning; }
	public long getInformation() { return information; }
	public long getDebug() { return debug; }
}
