package com.melnoto.utils;

import com.melnoto.spring.SpringApplicationContext;

import java.util.Iterator;
import java.util.Map;

/**
 * Builds SQL text from column/value maps and reads facts about the database server.
 */
public class SQLUtils {

	public static String buildSQLInsertStatement(String table, Map fields) {
		return buildStatement("INSERT INTO ", table, fields);
	}

	public static String buildSQLReplaceStatement(String table, Map fields) {
		return buildStatement("REPLACE INTO ", table, fields);
	}

	/**
	 * Numbers go in as they are, other values in single quotes; string values must already be
	 * escaped by the caller (ReplaceString.replaceSpclSQLChars).
	 */
	private static String buildStatement(String verb, String table, Map fields) {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			columns.append(e.getKey());
			Object v = e.getValue();
			if (v == null) {
				values.append("NULL");
			} else if (v instanceof Number) {
				values.append(v);
			} else {
				values.append('\'').append(v).append('\'');
			}
			if (it.hasNext()) {
				columns.append(", ");
				values.append(", ");
			}
		}
		return verb + table + " (" + columns + ") VALUES (" + values + ")";
	}

	public static String getDBServerVersionNumber() {
		return SpringApplicationContext.createJdbcTemplate().queryForObject("SELECT VERSION()", String.class);
	}
}
