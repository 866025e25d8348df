package com.melnoto.dataaccess;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server's settings from profiler.properties on the classpath; a system property of the same
 * name overrides each.
 */
public class ProfilerProperties {

	private static final ProfilerProperties INSTANCE = new ProfilerProperties();

	private final Properties properties = new Properties();

	private ProfilerProperties() {
		try {
			InputStream in = ProfilerProperties.class.getResourceAsStream("/profiler.properties");
			if (in != null) {
				properties.load(in);
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("profiler.properties cannot be read", e);
		}
	}

	public static ProfilerProperties getInstance() {
		return INSTANCE;
	}

	public String getProperty(String name) {
		return System.getProperty(name, properties.getProperty(name));
	}

	public String getDBHost() {
		return getProperty("db.host");
	}

	public String getDBName() {
		return getProperty("db.name");
	}

	/**
	 * @return the base URL of the online help; pages append the topic
	 */
	public String getOnlineHelpURL() {
		return getProperty("online.help.url");
	}

	/** Whether report schedules missed while the server was down run when it starts. */
	public boolean isExecuteMissedSchedulesOnStartup() {
		return Boolean.parseBoolean(getProperty("execute.missed.schedules.on.startup"));
	}

	/** Whether quick reports may be edited. */
	public boolean isEditQuickReports() {
		return Boolean.parseBoolean(getProperty("edit.quick.reports"));
	}

	/** Whether NAS and SAN storage are shown as one. */
	public boolean isUnifiedStorage() {
		return Boolean.parseBoolean(getProperty("unified.storage"));
	}

	/** "true" when the settings page links to the Xiotech monitor. */
	public String getXiotech() {
		return getProperty("xiotech");
	}

	/** Whether report results carry the SQL query they were made by. */
	public boolean showQueryInReportSource() {
		return Boolean.parseBoolean(getProperty("show.query.in.report.source"));
	}

	/** Whether the server runs as a demonstration (user details read only). */
	public boolean isDemoMode() {
		return Boolean.parseBoolean(getProperty("demo.mode"));
	}
}
