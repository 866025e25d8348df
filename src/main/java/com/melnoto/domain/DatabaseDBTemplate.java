/*
 * Immutable snapshot of one database of a server at the given time, with its status, versions,
 * sizes and table count. All fields are set in a single constructor and have no setters.
 */
package com.melnoto.domain;

/**
 * Summary of one database on a database server; sizes are -1 when not available.
 */
public class DatabaseDBTemplate {

	private int deviceId;
	private int dbId;
	private String dbName;
	private long time;
	private String status;
	private String status2;
	private long creationDate;
	private int category;
	private int cmptLevel;
	private String previousVersion;
	private String currentVersion;
	/**
	 * A value of -1 in sizeMb, notUsedMb or usedMb marks a figure that was not available, so sums
	 * or percentages must skip it.
	 */
	private double sizeMb;
	private double notUsedMb;
	private double usedMb;
	private int numberOfTables;
	/**
	 * Boxed, unlike the sizes, so it can be null when no rate is known; callers that unbox it must
	 * check for null first.
	 */
	private Double usageRate;
	/**
	 * Tells the view whether to offer the number of tables as a link.
	 */
	private boolean showNumberOfTablesLink;

	/**
	 * Arguments must follow this exact order: several neighbours share a type (three Strings,
	 * three doubles), so swapping any of them still compiles but stores wrong values.
	 */
	public DatabaseDBTemplate(int deviceId, int dbId, String dbName, long time, String status, String status2, long creationDate, int category, int cmptLevel, String previousVersion, String currentVersion, double sizeMb, double notUsedMb, double usedMb, int numberOfTables, Double usageRate, boolean showNumberOfTablesLink) {
		this.deviceId = deviceId;
		this.dbId = dbId;
		this.dbName = dbName;
		this.time = time;
		this.status = status;
		this.status2 = status2;
		this.creationDate = creationDate;
		this.category = category;
		this.cmptLevel = cmptLevel;
		this.previousVersion = previousVersion;
		this.currentVersion = currentVersion;
		this.sizeMb = sizeMb;
		this.notUsedMb = notUsedMb;
		this.usedMb = usedMb;
		this.numberOfTables = numberOfTables;
		this.usageRate = usageRate;
		this.showNumberOfTablesLink = showNumberOfTablesLink;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getDbId() {
		return dbId;
	}

	public String getDbName() {
		return dbName;
	}

	public long getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus2() {
		return status2;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public int getCategory() {
		return category;
	}

	public int getCmptLevel() {
		return cmptLevel;
	}

	public String getPreviousVersion() {
		return previousVersion;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public double getSizeMb() {
		return sizeMb;
	}

	public double getNotUsedMb() {
		return notUsedMb;
	}

	public double getUsedMb() {
		return usedMb;
	}

	public int getNumberOfTables() {
		return numberOfTables;
	}

	public Double getUsageRate() {
		return usageRate;
	}

	public boolean isShowNumberOfTablesLink() {
		return showNumberOfTablesLink;
	}
}
