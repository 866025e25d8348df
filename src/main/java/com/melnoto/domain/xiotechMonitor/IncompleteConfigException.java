package com.melnoto.domain.xiotechMonitor;

/**
 * Thrown when an item lacks what the heartbeat server needs to configure it (a xiotech id, a site, a name).
 */
public class IncompleteConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncompleteConfigException(String message) {
		super(message);
	}
}
