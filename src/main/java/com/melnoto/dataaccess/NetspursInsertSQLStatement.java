/*
 * Builds one INSERT statement for a table from parallel lists of column names and values, prepares
 * it on a given connection and binds each value by its Java type. getPreparedStatement writes the
 * column list and then one '?' per value from getPlaceHolders, and assignValues fills those
 * placeholders in list order. The result is a one-element array, or null when no column list was
 * given.
 */
package com.melnoto.dataaccess;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetspursInsertSQLStatement implements NetspursSQLStatement {
	private static final Log LOG = LogFactory.getLog("profiler");

	private List cimClassesVector = null;
	private List values = null;
	private List columns = null;
	private String tableName = null;

	public NetspursInsertSQLStatement(String table, List columnsv, List valuesv) {
		tableName = table;
		columns = columnsv;
		values = valuesv;
	}

	public PreparedStatement[] getPreparedStatement(Connection conn) throws Exception {
		PreparedStatement tmpPstmt;

		// Without columns there is no statement to build, so null is returned instead of an array
		// and callers must check for it.
		if (columns == null) {
			return null;
		}
		int counter = 0;

		PreparedStatement[] pstmts = new PreparedStatement[1];
		// Create the SQL Statement
		StringBuffer sqlString = new StringBuffer();
		sqlString.append("INSERT INTO " + tableName + " (");

		Iterator flds = columns.iterator();
		while (flds.hasNext()) {
			String field = (String) flds.next();
			sqlString.append(field);
			if (flds.hasNext()) {
				sqlString.append(", ");
			}
		}
		// retrieve and append the '?' (placeholders) for the values
		sqlString.append(") VALUES (");
		// Placeholders are counted from the values list, not the columns, so both lists need the
		// same length for the SQL to be valid.
		String placeHolders = getPlaceHolders(values);
		sqlString.append(placeHolders + ")");

		tmpPstmt = conn.prepareStatement(sqlString.toString());

		tmpPstmt = assignValues(tmpPstmt);
		pstmts[0] = tmpPstmt;

		return pstmts;
	}

	/**
	 * Walks the values in order with a 1-based parameter index, matching JDBC numbering: for
	 * columns [a, b] and values ["x", Long 5] it calls setString(1, "x") and then setLong(2, 5).
	 */
	private PreparedStatement assignValues(PreparedStatement pstmt) {
		int fieldCounter = 1;
		String str;
		Integer intObject;
		Float floatObject;
		Double doubleObject;
		Long longObject;
		Date dateObject;

		Iterator vals = values.iterator();
		while (vals.hasNext()) {
			Object value = vals.next();

			// convert to proper type then assign
			try {
				// null values are stored as empty strings
				if (value == null) {
					str = "";
					pstmt.setString(fieldCounter, str);
				} else {
					// Only String, Integer, Long, Float, Double and java.sql.Date get a setter;
					// the checks are separate ifs, but a value can be an instance of at most one
					// of these classes.
					if (value instanceof String) {
						str = (String) value;
						pstmt.setString(fieldCounter, str);
					}
					if (value instanceof Integer) {
						intObject = (Integer) value;
						pstmt.setInt(fieldCounter, intObject.intValue());
					}
					if (value instanceof Long) {
						longObject = (Long) value;
						pstmt.setLong(fieldCounter, longObject.longValue());
					}
					if (value instanceof Float) {
						floatObject = (Float) value;
						pstmt.setFloat(fieldCounter, floatObject.floatValue());
					}
					if (value instanceof Double) {
						doubleObject = (Double) value;
						pstmt.setDouble(fieldCounter, doubleObject.doubleValue());
					}
					if (value instanceof Date) {
						dateObject = (Date) value;
						pstmt.setDate(fieldCounter, dateObject);
					}

				}

				fieldCounter++;
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}

		return pstmt;
	}

	/**
	 * Emits one '?' per list element, separated by commas: three elements give "?, ?, ?", and a
	 * null or empty list gives an empty string.
	 */
	private String getPlaceHolders(List propsVector) {
		StringBuffer placeHolders = new StringBuffer();

		if (propsVector != null) {
			Iterator props = propsVector.iterator();
			while (props.hasNext()) {
				props.next();

				placeHolders.append("?");
				if (props.hasNext()) {
					placeHolders.append(", ");
				}
			}
		}
		return placeHolders.toString();
	}
}
