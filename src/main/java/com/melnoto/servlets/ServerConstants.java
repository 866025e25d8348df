package com.melnoto.servlets;

/**
 * Constants shared by the servlets, controllers, tags and domain classes.
 */
public interface ServerConstants {
	/** The build number shown by the about dialog; empty for a build made from source. */
	public static final String BUILD_NUMBER = "";
	/** Chart colours by name; COLORS and COLOR_SPACERS (legend spacer images) share their index. */
	public static final String[] COLOR_NAMES = {"red", "orange", "yellow", "green", "blue", "purple", "brown", "pink", "cyan", "grey"};
	public static final java.awt.Color[] COLORS = {java.awt.Color.RED, java.awt.Color.ORANGE, java.awt.Color.YELLOW,
			java.awt.Color.GREEN, java.awt.Color.BLUE, new java.awt.Color(128, 0, 128), new java.awt.Color(153, 102, 51),
			java.awt.Color.PINK, java.awt.Color.CYAN, java.awt.Color.GRAY};
	public static final String[] COLOR_SPACERS = {"spacer_red.gif", "spacer_orange.gif", "spacer_yellow.gif", "spacer_green.gif",
			"spacer_blue.gif", "spacer_purple.gif", "spacer_brown.gif", "spacer_pink.gif", "spacer_cyan.gif", "spacer_grey.gif"};
	public static final String JSP_DIR = "/jsp/";
	public static final String IMAGES_DIR = "/images/";
	public static final String YUI_DIR = "/yui/build/fonts/";
	public static final String YUI_TABVIEW = "/yui/build/tabview";
	public static final String YUI_SKIN = "/yui/build/assets/skins/sam/";

	/** The summary units collected data is rolled up into (enum_times.summaryUnit). */
	public enum SummaryUnits {
		Raw, Hourly, Daily, Weekly, Monthly
	}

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
