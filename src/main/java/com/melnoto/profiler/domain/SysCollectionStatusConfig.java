package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of sys_collection_status_config: a kind of collected data, the table and time
 * column it is stored in, and after how many minutes without new data a device's collection
 * counts as late.
 */
public class SysCollectionStatusConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String tableName;
	private String timeColumn;
	private Integer lateMinutes;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public String getTimeColumn() { return timeColumn; }
	public void setTimeColumn(String timeColumn) { this.timeColumn = timeColumn; }
	public Integer getLateMinutes() { return lateMinutes; }
	public void setLateMinutes(Integer lateMinutes) { this.lateMinutes = lateMinutes; }
}
