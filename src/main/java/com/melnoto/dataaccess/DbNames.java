/*
 * Holds table and column names of the profiler database as string constants, each table name
 * followed by the column names listed with it: the process list, the scripts table and the
 * consequence values table.
 */
package com.melnoto.dataaccess;

/**
 * Table and column names of the profiler database.
 */
public interface DbNames {
	/**
	 * Interface fields are implicitly public, static and final, so these two are constants just
	 * like the declared ones below.
	 */
	String PROCESS_LIST_TABLE = "processes_list";
	String PROCESS_ID = "processId";
	public static final String SCRIPTS_TABLE = "sys_scripts";
	public static final String SCRIPT_ID = "scriptId";
	public static final String SCRIPT_NAME = "scriptName";
	public static final String SCRIPT_DESCRIPTION = "description";
	public static final String SCRIPT_FILENAME = "fileName";
	public static final String USER_ID = "userId";
	public static final String LAST_UPDATED_TIME = "lastUpdatedTime";
	public static final String CONSEQUENCE_VALUES_TABLE = "sys_consequence_values";
	public static final String CONSEQUENCE_ID = "consequenceId";
	public static final String PARAM = "param";
	public static final String VALUE = "value";

}
