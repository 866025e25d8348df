/*
 * A plain holder for one table column's description, with every field starting as an empty string.
 */
package com.melnoto.domain;

public class ColumnInfo {

	public String columnName = "";
	public String typeExpr = "";
	public String dataType = "";
	public String precision = "";
	public String isUnsigned = "";
	public String scale = "";
	public String canBeNull = "";
	public String keyType = "";
	public String defaultValue = "";
	public String extra = "";

}
