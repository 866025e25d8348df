package com.melnoto.domain.xiotechMonitor;

/**
 * Thrown when the heartbeat server refuses or cannot process an item.
 */
public class XiotechMonitorException extends Exception {

	private static final long serialVersionUID = 1L;

	public XiotechMonitorException(String message) {
		super(message);
	}
}
