/*
 * Builds one UPDATE statement that sets each listed column to a placeholder and appends optional
 * WHERE text. It then prepares the statement on the connection and binds the values in order.
 * getPreparedStatement returns null for missing or mismatched lists, and assignValues binds
 * String, Integer and java.sql.Date values.
 */
package com.melnoto.dataaccess;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetspursUpdateSQLStatement implements NetspursSQLStatement {
	private static final Log LOG = LogFactory.getLog("profiler");
	private String tableName;
	private List columns;
	private List values;
	private List filters;

	public NetspursUpdateSQLStatement(String table, List columnsv, List valuesv, List filtersv) {
		tableName = table;
		columns = columnsv;
		values = valuesv;
		filters = filtersv;
	}

	/**
	 * A columns vector must be the same size as the values vector.
	 * 
	 * @throws Exception
	 */
	public PreparedStatement[] getPreparedStatement(Connection conn) throws Exception {
		// Each column gets exactly one '?', so the value count must match it, and null or unequal
		// lists yield null rather than a statement.
		if (columns == null || values == null || columns.size() != values.size()) {
			return null;
		}

		PreparedStatement[] pstmts = new PreparedStatement[1];
		// Create the SQL Statement
		StringBuffer sqlString = new StringBuffer();
		sqlString.append("UPDATE " + tableName + " SET ");

		PreparedStatement tmpPstmt;
		// build the columns = valuePlaceHolders string
		Iterator flds = columns.iterator();
		while (flds.hasNext()) {
			String field = (String) flds.next();
			sqlString.append(field + "=?");
			if (flds.hasNext()) {
				sqlString.append(", ");
			}
		}
		// do filtering
		if (filters != null) {
			// Filter pieces are joined with single spaces and no operators are added, so callers
			// supply the connectors: columns [a, b] with filters ["id=3", "AND", "x=1"] give
			// "UPDATE t SET a=?, b=? WHERE id=3 AND x=1".
			sqlString.append(" WHERE ");
			Iterator fltrs = filters.iterator();
			while (fltrs.hasNext()) {
				String element = (String) fltrs.next();
				sqlString.append(element);
				if (fltrs.hasNext()) {
					sqlString.append(" ");
				}
			}
		}
		tmpPstmt = conn.prepareStatement(sqlString.toString());
		tmpPstmt = assignValues(tmpPstmt);
		pstmts[0] = tmpPstmt;

		return pstmts;
	}

	private PreparedStatement assignValues(PreparedStatement pstmt) {
		int fieldCounter = 1;
		String str;
		Integer intObject;
		Date dateObject;

		// The n-th value binds to the n-th SET placeholder, counting from 1, because the WHERE
		// text adds no placeholders of its own.
		Iterator vals = values.iterator();
		while (vals.hasNext()) {
			Object value = vals.next();

			// convert to proper type then assign
			try {
				if (value instanceof String) {
					str = (String) value;
					pstmt.setString(fieldCounter, str);
				}
				if (value instanceof Integer) {
					intObject = (Integer) value;
					pstmt.setInt(fieldCounter, intObject.intValue());
				}
				if (value instanceof Date) {
					dateObject = (Date) value;
					pstmt.setDate(fieldCounter, dateObject);
				}
				fieldCounter++;
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}

		return pstmt;
	}
}
