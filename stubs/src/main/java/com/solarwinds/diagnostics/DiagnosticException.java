/*
 * Stand-in for the maker's diagnostics gathering library (not served by any package registry):
 * a diagnostic action failed.
 */
package com.solarwinds.diagnostics;

public class DiagnosticException extends Exception {

	private static final long serialVersionUID = 1L;

	public DiagnosticException(String message) {
		super(message);
	}

	public DiagnosticException(String message, Throwable cause) {
		super(message, cause);
	}
}
