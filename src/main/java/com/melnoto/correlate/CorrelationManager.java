package com.melnoto.correlate;

/**
 * Correlates the collected data of one device.
 */
public interface CorrelationManager {

	public void startCorrelation() throws Exception;
}
