/*
 * Stand-in for the maker's SWIS client (not served by any package registry): a JSON call over
 * HTTP that the server answered with an error status.
 */
package com.solarwinds.common.swis.client;

public class JsonHttpCallException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public JsonHttpCallException(int statusCode, String message) {
		super("HTTP " + statusCode + ": " + message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
