package com.melnoto.utils;

/**
 * Thrown when an uploaded module, script or package cannot be stored or unpacked.
 */
public class UploadException extends Exception {

	public UploadException(String message) {
		super(message);
	}

	public UploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
