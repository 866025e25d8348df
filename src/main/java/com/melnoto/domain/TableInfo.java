package com.melnoto.domain;

import java.util.List;

/**
 * Plain holder with public fields. Text statistics default to empty strings, and messages stays
 * null until it is assigned, so check it before iterating.
 */
public class TableInfo {
	public String tableName = "";
	public long statusTimestamp = 0;
	public String engineType = "";
	public String version = "";
	public String rowFormat = "";
	public String avgRowLength = ""; // Average row length
	public String maxDataLength = "";
	public String dataFree = ""; // Bytes allocated but unused
	public String autoIncrement = ""; // Next AUTO_INCREMENT value
	public String createTime = ""; // Time the table was created
	public String updateTime = ""; // Time the table data was last updated
	public String checkTime = ""; // Time of last table check
	public String collation = "";
	public String checksum = ""; // Live checksum value (if any)
	public String createOptions = ""; // Extra options used with CREATE TABLE
	public String comment = "";
	
	public boolean isDRPEnabled = false;
	
	public int numRows = 0;
	public int dataLength = 0;
	public int indexLength = 0;
	public int tableSize = 0;
	/**
	 * These MB values are kept apart from the integer byte counts above, and nothing here derives
	 * one from the other.
	 */
	public double dataLengthMB = 0;
	public double indexLengthMB = 0;
	public double tableSizeMB = 0;
	
	public int numErrors = 0;
	public int numWarnings = 0;
	public String status = "";
	public List messages = null;
}
