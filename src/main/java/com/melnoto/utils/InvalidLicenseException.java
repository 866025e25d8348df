package com.melnoto.utils;

/**
 * The server's licence does not allow what was asked; carries an error code for the login page.
 */
public class InvalidLicenseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public InvalidLicenseException(int errorCode) {
		super("Invalid license, error code " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the message shown on the login page for this error code
	 */
	public static String getLicenseErrorMsg(int errorCode, String licenseEmail) {
		return "The license of this server is not valid (error " + errorCode + "). Please contact "
				+ licenseEmail + " for a valid license.";
	}
}
