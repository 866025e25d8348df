/*
 * Immutable size figures of one table in one database, sampled at the given time. All values are
 * set by the constructor and have no setters.
 */
package com.melnoto.domain;

/**
 * Size figures of one table of a database.
 */
public class DatabaseTableTemplate {

	private int deviceId;
	private String dbName;
	private String tableName;
	private long time;
	/**
	 * Row count is held as a double, like the size figures.
	 */
	private double rows;
	private double reserved;
	private double data;
	private double indexSize;
	private double unused;

	/**
	 * Arguments follow a fixed order with five adjacent doubles, so a swap of rows, reserved,
	 * data, indexSize or unused compiles unnoticed.
	 */
	public DatabaseTableTemplate(int deviceId, String dbName, String tableName, long time, double rows, double reserved, double data, double indexSize, double unused) {
		this.deviceId = deviceId;
		this.dbName = dbName;
		this.tableName = tableName;
		this.time = time;
		this.rows = rows;
		this.reserved = reserved;
		this.data = data;
		this.indexSize = indexSize;
		this.unused = unused;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getDbName() {
		return dbName;
	}

	public String getTableName() {
		return tableName;
	}

	public long getTime() {
		return time;
	}

	public double getRows() {
		return rows;
	}

	public double getReserved() {
		return reserved;
	}

	public double getData() {
		return data;
	}

	public double getIndexSize() {
		return indexSize;
	}

	public double getUnused() {
		return unused;
	}
}
