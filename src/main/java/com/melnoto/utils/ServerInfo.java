package com.melnoto.utils;

import com.melnoto.servlets.ServerConstants;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Product and company facts shown on the about, licence and refer-a-friend pages.
 */
public class ServerInfo {
	private static final Log LOG = LogFactory.getLog("profiler");

	private static final String COMPANY_LONG_NAME = ServerConstants.COMPANY_NAME + " Inc.";
	private static final String CONTACT_EMAIL = "sales@localhost";
	private static final String COMPANY_PHONE_NUMBER = "+1 000 000 0000";
	private static final String EVALUATION_URL = "http://localhost:8080/";

	public static String getProductName() {
		return ServerConstants.PRODUCT_NAME;
	}

	public static String getProductVersion() {
		return ServerConstants.PRODUCT_VERSION;
	}

	public static String getCompanyShortName() {
		return ServerConstants.COMPANY_NAME;
	}

	public static String getCompanyLongName() {
		return COMPANY_LONG_NAME;
	}

	public static String getContactEmail() {
		return CONTACT_EMAIL;
	}

	public static String getCompanyPhoneNumber() {
		return COMPANY_PHONE_NUMBER;
	}

	public static String getEvaluationUrl() {
		return EVALUATION_URL;
	}

	/**
	 * The build time of the product: when this class was compiled (its class file's date).
	 */
	public static long getProductBuildTimeInMillis() {
		URL url = ServerInfo.class.getResource("ServerInfo.class");
		try {
			return url.openConnection().getLastModified();
		} catch (IOException e) {
			LOG.error("Cannot read build time", e);
			return 0L;
		}
	}

	/**
	 * The screens a user may choose to start on, by the names WebUserUtils maps to codes.
	 */
	public static String[] getStartUpScreens() {
		return new String[] { "Getting Started", "Main Console", "Event Monitor", "Server Monitor",
				"Backup Monitor", "Backup Server Summary", "Backup Client Summary", "Virtualization Dashboard" };
	}
}
