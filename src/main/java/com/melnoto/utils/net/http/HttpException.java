package com.melnoto.utils.net.http;

/**
 * Thrown when an agent's HTTP server cannot be reached or answers with an error status.
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
