package com.melnoto.servlets;

/**
 * Constants shared by the servlets, controllers, tags and domain classes.
 */
public interface ServerConstants {
	/** Data types a user defined field can take (the values of UserDefinedFieldConstants). */
	public static final java.util.List UDF_DATA_TYPES_LIST = java.util.Collections.unmodifiableList(java.util.Arrays.asList(new String[] { "String", "int" }));
	/** Request parameters of the SMI-S provider check, in the order the agent's enumerateInstances reads them: IP, HTTP port, protocol, namespace, user, password, class. */
	public static final String[] AGENT_SETUP_SMIS_PARAM_LIST = { "confirmIPAddress", "confirmHTTPPort", "confirmProtocol", "confirmNamespace", "confirmUserName", "confirmCredential", "confirmClassName" };
	/** Request parameters of the SNMP configuration check, in the order the agent's validateConfig reads them: IP, port, community, version. */
	public static final String[] AGENT_SETUP_SNMP_PARAM_LIST = { "confirmIPAddress", "confirmSnmpPort", "confirmCredential", "confirmSnmpVersion" };
	/** Labels of the backup window start/end hours; the index is the hour stored on the group. */
	public static final String[] BACKUP_WINDOW_HOURS = { "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
			"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" };
	/** Labels of the expected client backup frequencies, matching BACKUP_FREQUENCY_VALUES. */
	public static final String[] BACKUP_FREQUENCY = { "Not set", "Daily", "Every 2 days", "Weekly", "Monthly" };
	/** Client backup frequencies in milliseconds (0 = not set), stored in groups.clientBackupFrequency. */
	public static final long[] BACKUP_FREQUENCY_VALUES = { 0L, 86400000L, 172800000L, 604800000L, 2592000000L };
	/** Series and band colours of the charts. */
	public static final java.awt.Color COLOR_DARK_BLUE = new java.awt.Color(0, 0, 139);
	public static final java.awt.Color COLOR_LIGHT_GREY = new java.awt.Color(240, 240, 240);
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
