/*
 * Names the database tables and columns used for Windows event log data and for domain group data
 * as string constants shared by implementing classes.
 */
package com.melnoto.dataaccess;

public interface WindowsDbNames extends DbNames {

	//------------------------------------------------------------
	// EVENT LOG TABLE INFO
	//------------------------------------------------------------

	public static final String WIN_EVENT_LOG_MAIN = "win_event_log_main";
	public static final String WIN_EVENT_LOG_SOURCES = "win_event_log_sources";
	public static final String WIN_EVENT_LOG_IDS = "win_event_log_Ids";

	/**
	 * Apart from logName and sourceDescription, these column names equal the map keys that
	 * EventLogRecord.getDBInsertFields writes, so a record's field map lines up with these
	 * columns.
	 */
	public static final String RECNUM = "recNum";
	public static final String LOG_NAME = "logName";
	public static final String EVENT_ID = "eventId";
	public static final String EVENT_TYPE = "eventType";
	public static final String EVENT_SOURCE = "eventSource";
	public static final String EVENT_USER = "eventUser";
	public static final String EVENT_MSG = "eventMsg";
	public static final String TIME_GENERATED = "timeGenerated";
	public static final String TIME_WRITTEN = "timeWritten";
	public static final String SOURCE_DESCRIPTION = "sourceDescription";

	/**
	 * The domain group table and its column names.
	 */
	public static final String ENT_DOMAIN_GROUPS = "ent_domain_groups";
	public static final String DOMAIN = "domain";
	public static final String COMMON_NAME = "commonName";
	public static final String DOMAIN_GROUP = "domainGroup";
	public static final String SID = "sid";
	public static final String EMAIL = "email";
}
