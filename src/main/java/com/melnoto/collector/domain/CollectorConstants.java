package com.melnoto.collector.domain;

/**
 * Constants of the data collector.
 */
public interface CollectorConstants {

	/**
	 * The summary units collected data is rolled up into.
	 */
	public enum SummaryUnits {
		Raw, Hourly, Daily, Weekly, Monthly
	}
}
