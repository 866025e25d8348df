package com.melnoto.servlets;

/**
 * Constants shared by the servlets, controllers, tags and domain classes.
 */
public interface ServerConstants {

	public static final String PRODUCT_NAME = "Profiler";
	public static final String PRODUCT_VERSION = "1.0";
	public static final String COMPANY_NAME = "Melnoto";
	public static final String LICENSE_EMAIL = "licensing@localhost";

	/** Directories below the web application's real path (it is joined without a separator). */
	public static final String RELEASE_MOD_DIR = "/modules/release/";
	public static final String CUSTOM_MOD_DIR = "/modules/custom/";
	public static final String PKG_DIR = "/packages/";
	public static final String PARSER_DIR = "/parsers/";
	public static final String LOG_DIR = "/logs/";
	public static final String PUBLISH_DIR = "/publish/";
	public static final String OUTPUT_DIR = "/output/";
	public static final String BIN_DIR = "/bin/";
	public static final String DB_SCRIPTS_DIR = "/db_scripts/";
}
