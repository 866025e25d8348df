/*
 * Stand-in for the maker's licensing API: a licence names a feature that is not known.
 */
package com.solarwinds.licensing.gen3.api;

public class InvalidFeatureException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidFeatureException(String message) {
		super(message);
	}
}
