package com.melnoto.domain.module;

/**
 * Thrown when an uploaded module package cannot be read or lacks what a package must hold.
 */
public class InvalidPackageException extends Exception {

	public InvalidPackageException(String message) {
		super(message);
	}

	public InvalidPackageException(String message, Throwable cause) {
		super(message, cause);
	}
}
