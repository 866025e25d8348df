package com.melnoto.domain.xiotechMonitor;

/**
 * Thrown when the heartbeat server cannot be reached.
 */
public class HeartbeatServerDownException extends Exception {

	private static final long serialVersionUID = 1L;

	public HeartbeatServerDownException(String message) {
		super(message);
	}

	public HeartbeatServerDownException(String message, Throwable cause) {
		super(message, cause);
	}
}
