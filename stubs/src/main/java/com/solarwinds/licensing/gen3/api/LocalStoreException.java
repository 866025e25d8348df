/*
 * Stand-in for the maker's licensing API: the local licence store could not be read or written.
 */
package com.solarwinds.licensing.gen3.api;

public class LocalStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public LocalStoreException(String message) {
		super(message);
	}
}
