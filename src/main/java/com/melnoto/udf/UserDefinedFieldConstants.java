/*
 * Shared values for user-defined field attributes, equal to the "String" data type and the empty
 * and "no" defaults that UserDefinedField's constructors write as literals.
 */
package com.melnoto.udf;

public interface UserDefinedFieldConstants {
	public static final String UDF_DATA_TYPE_INT = "int";
	public static final String UDF_DATA_TYPE_STRING = "String";
	
	public static final String UDF_EMPTY_STRING = "";
	
	public static final String UDF_YES = "yes";
	public static final String UDF_NO = "no";
}
