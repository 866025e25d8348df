/*
 * Runs one SQL statement at construction and exposes its result as an AbsTable for a scroll area.
 * Statements starting with SELECT or SHOW, in any case, are read through a scrollable read-only
 * result set that supplies column names, row count and cell values. Any other statement is
 * executed as an update, and only a status text with the affected row count is kept. SQL errors
 * are stored as message and code rather than thrown, and for the "processList" type getValue reads
 * rows through a sorted index.
 */
package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.sql.DataSource;

public class ScrollableQueryResults implements AbsTable {

	private List columnNameList = null;
	private ResultSet currResultSet = null;

	private int numRows = 0;
	private String errorMessage = "";
	private int errorCode = 0;
	private String status = "";
	private String scrollAreaType;

	public ScrollableQueryResults(String query, String _scrollAreaType) {
		scrollAreaType = _scrollAreaType;

		Connection connection = null;
		try {
			connection = ((DataSource) SpringApplicationContext.getBean("dataSource"))
					.getConnection();
			// A scroll-insensitive type is needed because the row count comes from jumping to the
			// last row and getValue later jumps with absolute().
			Statement statement = connection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			columnNameList = new ArrayList();
			numRows = 0;
			errorMessage = "";
			errorCode = 0;
			currResultSet = null;

			// Trimming lets leading whitespace pass the prefix check, e.g. "  select 1" is run as
			// a query.
			query = query.trim();
			if (query.regionMatches(true, 0, "SELECT", 0, 6)
					|| query.regionMatches(true, 0, "SHOW", 0, 4)) {
				// call is executeQuery and get the resultset:
				currResultSet = statement.executeQuery(query);
				ResultSetMetaData metaData = currResultSet.getMetaData();
				int cols = metaData.getColumnCount();
				for (int i = 0; i < cols; i++) {
					columnNameList.add(metaData.getColumnName(i + 1));
				}

				// getRow on the last row gives the count, e.g. 25 for 25 rows; with no rows there
				// is no current row and getRow returns 0.
				currResultSet.last();
				numRows = currResultSet.getRow();
				currResultSet.beforeFirst();

				// scrollAreaType must not be null here, since equals is called on it.
				if (scrollAreaType.equals("processList")) {
					// create the sortArray
					int rowIndex = 0;
					sortArray = new ArrayList();
					while (currResultSet.next()) {
						SortArrayEntry entry = new SortArrayEntry();
						entry.rowIndex = rowIndex++;
						// The result needs a column labelled State; without it getString throws
						// and the error is recorded like any other SQL error.
						entry.key = currResultSet.getString("State");

						sortArray.add(entry);
					}
					// Collections.sort is stable, so this comparator only moves empty keys and
					// then null keys behind all others and keeps every other row in query order;
					// e.g. keys "R", null, "", "S" give the row order 0, 3, 2, 1.
					Collections.sort(sortArray, new Comparator() {
						public int compare(Object a, Object b) {
							SortArrayEntry sa1 = (SortArrayEntry) a;
							SortArrayEntry sa2 = (SortArrayEntry) b;
							if (sa1.key == null)
								return sa2.key == null ? 0 : 1;
							if (sa2.key == null)
								return -1;
							if (sa1.key.length() == 0)
								return sa2.key.length() == 0 ? 0 : 1;
							if (sa2.key.length() == 0)
								return -1;
							return 0;
						}
						
					});
				}
				// Rewinds after the sort pass so the cursor sits before the first row again.
				currResultSet.beforeFirst();

			} else {
				// call is executeUpdate:
				int numRowsAffected = statement.executeUpdate(query);
				// For non-query statements no columns or rows are set, so getNumRows stays 0 and
				// status carries the count, e.g. "3 rows affected".
				status = Integer.toString(numRowsAffected) + " rows affected";
			}

		} catch (SQLException e) {
			// Fields set before the error keep their values; callers learn of the failure through
			// getErrorMessage and getErrorCode.
			errorMessage = e.getMessage();
			errorCode = e.getErrorCode();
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

	public String getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void notifyRequestRows(int first, int count) {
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

	/**
	 * The display row is first mapped through sortArray when present, then moved to row + 1
	 * because JDBC rows start at 1; with the keys above, display row 1 reads query row 3, and a
	 * row past the end returns null.
	 */
	public String getValue(int row, int col) {
		if (sortArray != null)
			row = ((SortArrayEntry) sortArray.get(row)).rowIndex;
		try {
			if (currResultSet.absolute(row + 1) == false) {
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

	public int findNext() {
		return 0;
	}

	public void setSearchString(String searchStr) {
	}

	public void sortByColumn(int columnIndex) {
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
	
	public String getColAlign(int col) {
		return "left";
	}
	
	/**
	 * Pairs one row's State value with its position in the query result.
	 */
	class SortArrayEntry {
		String key;
		int rowIndex;
	}
	/**
	 * Stays null except for the processList type, where it maps each display position to a query
	 * row index.
	 */
	ArrayList sortArray = null;
}
