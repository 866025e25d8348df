/*
 * Holds one table that reports select from, by id, name and alias, with its field list; values are
 * set once in the constructor and only read afterwards.
 */
package com.melnoto.domain.reporter;

import java.util.List;

/**
 * A table reports select from (row of reporter_tables) with its fields.
 */
public class Table {

	private int tableId;
	private String tableName;
	private String alias;
	/**
	 * Raw list with no element type fixed here; the list passed in is stored as is, not copied.
	 */
	private List fields;

	public Table(int tableId, String tableName, String alias, List fields) {
		this.tableId = tableId;
		this.tableName = tableName;
		this.alias = alias;
		this.fields = fields;
	}

	public int getTableId() { return tableId; }
	public String getTableName() { return tableName; }
	public String getAlias() { return alias; }
	public List getFields() { return fields; }
}
