/*
 * Presents a whole database table as an AbsTable for paging. The constructor counts the rows and
 * reads the column names with SHOW COLUMNS. Cell reads go through a window of rows fetched with
 * LIMIT, which getValue or notifyRequestRows refreshes when a row outside the window is requested.
 * resultSetFirst and resultSetCount describe the window currently held in currResultSet, and SQL
 * errors are printed rather than thrown.
 */
package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class ScrollableTable implements AbsTable {

	private String tableName = null;
	private List columnNameList = new ArrayList();
	private ResultSet currResultSet = null;
	private int numRows = 0;
	private int resultSetFirst = 0;
	private int resultSetCount = 0;

	public ScrollableTable(String tableName) {
		this.tableName = tableName;
		Connection connection = null;
		try {
			connection = ((DataSource) SpringApplicationContext
					.getBean("dataSource")).getConnection();
			Statement statement = connection.createStatement();
			String query = "select count(*) from ";
			// The table name passes through quoteIdentifier before it is placed in each query.
			query += quoteIdentifier(tableName);
			ResultSet results = statement.executeQuery(query);
			if (results.next()) {
				numRows = results.getInt(1);
			}
			columnNameList = new ArrayList();
			query = "show columns from ";
			query += quoteIdentifier(tableName);
			// The first column of the SHOW COLUMNS output is the column name; SHOW COLUMNS, LIMIT
			// with an offset and backtick quoting are MySQL syntax.
			results = statement.executeQuery(query);
			while (results.next()) {
				columnNameList.add(results.getString(1));
			}
		} catch (SQLException e) {
			// On failure numRows and columnNameList keep whatever was read before the error,
			// possibly 0 and an empty list.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	private boolean getResultSet(int first, int count) {
		boolean rc = true;
		Connection connection = null;
		try {
			connection = ((DataSource) SpringApplicationContext
					.getBean("dataSource")).getConnection();
			Statement statement = connection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			String query = "select * from ";
			query += quoteIdentifier(tableName);
			// The offset comes first, then the count, e.g. first 60 and count 30 fetch rows 60 to
			// 89 counted from 0.
			query += " limit " + first + ", " + count;
			currResultSet = statement.executeQuery(query);
			// The window bounds are updated only on success, so a failed fetch leaves the previous
			// bounds in place.
			resultSetFirst = first;
			resultSetCount = count;
		} catch (SQLException e) {
			e.printStackTrace();
			rc = false;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
				}
			}
		}
		return rc;
	}

	private static String quoteIdentifier(String name) {
		// Wraps the name in backticks and doubles every backtick inside it, e.g. a`b becomes
		// `a``b`; String.valueOf turns null into the text null.
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}

	public void notifyRequestRows(int first, int count) {
		getResultSet(first, count);
	}

	public String getColName(int col) {
		return (String) columnNameList.get(col);
	}

	public int getNumCols() {
		return columnNameList.size();
	}

	public int getNumRows() {
		return numRows;
	}

	public String getValue(int row, int col) {
		try {
			// reload a page of rows when the requested row is outside the fetched range
			if (row < resultSetFirst
					|| row > resultSetFirst + resultSetCount - 1) {
				getResultSet(row, 30);
			}
			// The position is relative to the window and starts at 1, e.g. row 95 in a window from
			// 95 is result set row 1; past the table end absolute returns false and null comes
			// back.
			if (currResultSet.absolute(row - resultSetFirst + 1) == false) {
				return null;
			} else {
				return currResultSet.getString(col + 1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getColWidth(int col) {
		return 80;
	}

	public String getCellLink(int row, int col) {
		return null;
	}

	public String getCellImage(int row, int col) {
		return null;
	}

	public String getAltText(int row, int col) {
		return null;
	}

	public String getRowData(int row) {
		return null;
	}

	public String getTableName() {
		return tableName;
	}

	public void sortByColumn(int columnIndex) {
	}

	public int findNext() {
		return 0;
	}

	public void setSearchString(String searchStr) {
	}

	public int getSortCol(int sortOrder) {
		return 0;
	}

	public int getSortDirection(int sortOrder) {
		return 0;
	}

	public int getColByName(String columnName) {
		return 0;
	}

	public void sortByColumn(int columnIndex, String sortOrder) {
	}

	public void setSortOrder(String sortInfo) {
	}

	public String getStatus() {
		return null;
	}
	
	public String getColAlign(int col) {
		return "left";
	}
}
