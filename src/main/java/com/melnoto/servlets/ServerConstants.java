package com.melnoto.servlets;

/**
 * Constants shared by the servlets, controllers, tags and domain classes.
 */
public interface ServerConstants {
	/** Report time ranges by time period index (TimePeriodConstants 1 to 7) and their lengths in ms. */
	public static final String[] RANGES = { "Custom", "Last 24 Hours", "Last 7 Days", "Last 30 Days", "Last 90 Days", "Last 6 Months", "Last 12 Months", "This Year" };
	public static final String[] TIME_RANGE_VALUES = { "0", "86400000", "604800000", "2592000000", "7776000000", "15552000000", "31104000000", "31536000000" };
	public static final String[] YEARS = { "2005", "2006", "2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014", "2015", "2016", "2017", "2018",
			"2019", "2020", "2021", "2022", "2023", "2024", "2025", "2026", "2027", "2028", "2029", "2030" };
	public static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	public static final String[] MONTH_VALUES = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	public static final String[] DAYS = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };
	public static final String[] HOURS = { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23" };
	public static final String[] MINUTES = { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" };
	/** Row counts a report can show; -1 is all rows. */
	public static final int[] NUM_ROWS_VALUES = { 10, 25, 50, 100, 250, 500, 1000, -1 };
	public static final java.awt.Color COLOR_YELLOW_GREEN = new java.awt.Color(154, 205, 50);
	/** Severity names, severity 1 first. */
	public static final String[] SEVS_LIST = { "Critical", "Error", "Warning", "Information", "Debug" };
	/** Uptime summary unit of the week, month and year ranges, and the uptime grouping columns. */
	public static final String[] UPTIME_SUMMARY_UNITS = { "Daily", "Daily", "Weekly" };
	public static final String[] UPTIME_GROUPING_VALUES = { "DeviceHostName", "HostOS" };
	public static final java.awt.Color COLOR_MEDIUM_GREY = new java.awt.Color(128, 128, 128);
	public static final java.awt.Color COLOR_YELLOW_ORANGE = new java.awt.Color(255, 174, 66);
	public static final java.awt.Color COLOR_DARK_GREEN = new java.awt.Color(0, 100, 0);
	public static final java.awt.Color COLOR_DARK_RED = new java.awt.Color(139, 0, 0);
	public static final java.awt.Color COLOR_FOREST_GREEN = new java.awt.Color(34, 139, 34);
	public static final java.awt.Color COLOR_LIGHT_YELLOW = new java.awt.Color(255, 255, 153);
	public static final java.awt.Color COLOR_LIGHT_PURPLE = new java.awt.Color(204, 153, 255);
	/** Data types a user defined field can take (the values of UserDefinedFieldConstants). */
	public static final java.util.List UDF_DATA_TYPES_LIST = java.util.Collections.unmodifiableList(java.util.Arrays.asList(new String[] { "String", "int" }));
	/** Request parameters of the SMI-S provider check, in the order the agent's enumerateInstances reads them: IP, HTTP port, protocol, namespace, user, password, class. */
	public static final String[] AGENT_SETUP_SMIS_PARAM_LIST = { "confirmIPAddress", "confirmHTTPPort", "confirmProtocol", "confirmNamespace", "confirmUserName", "confirmCredential", "confirmClassName" };
	/** Request parameters of the SNMP configuration check, in the order the agent's validateConfig reads them: IP, port, community, version. */
	public static final String[] AGENT_SETUP_SNMP_PARAM_LIST = { "confirmIPAddress", "confirmSnmpPort", "confirmCredential", "confirmSnmpVersion" };
	/** The hours a backup window may start or end at, in military time as groups store them ("2000" is 20:00). */
	public static final String[] BACKUP_WINDOW_HOURS = { "0", "100", "200", "300", "400", "500", "600", "700", "800", "900", "1000", "1100", "1200",
			"1300", "1400", "1500", "1600", "1700", "1800", "1900", "2000", "2100", "2200", "2300" };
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
