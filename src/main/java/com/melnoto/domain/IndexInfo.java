/*
 * Carries one row of index description data as public string fields, each null until assigned,
 * which callers read and write directly without accessors or checks.
 */
package com.melnoto.domain;

public class IndexInfo {
	public String tableName = null; 
	public String nonUnique = null;
	public String keyName = null;
	public String seqInIndex = null;
	public String columnName = null; 
	public String collation = null; 
	public String cardinality = null; 
	public String subPart = null; 
	public String packed = null; 
	public String canBeNull = null; 
	public String indexType = null; 
	public String comment = null;
}
