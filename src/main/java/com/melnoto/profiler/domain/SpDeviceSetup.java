/*
 * Holds one device setup parameter definition as plain properties with no behavior of its own.
 * Every value except dsIndex is a String, so flags such as dsAllowNull, dsExposed and dsEncrypted
 * are matched by their text ("1", "yes") and not as numbers or booleans.
 */
package com.melnoto.profiler.domain;

/**
 * A device setup parameter definition (a row of sp_device_setup).
 */
public class SpDeviceSetup {

	/**
	 * An Integer rather than an int, so an unset index stays null instead of reading 0.
	 */
	private Integer dsIndex;
	private String dsName;
	private String dsDisplayName;
	/**
	 * Kept as a String although it names an index, so comparing it with a numeric index needs a
	 * parse first.
	 */
	private String dsSectionIndex;
	private String dsSectionName;
	private String dsDataType;
	private String dsInputType;
	private String dsOptionValues;
	private String dsOptionNames;
	/**
	 * Any other text, including null on a new object, does not mark the value as allowed to be
	 * empty.
	 */
	private String dsAllowNull;
	/**
	 * Null, which is the value before the setter runs, does not count as "yes".
	 */
	private String dsExposed;
	private String dsJavascript;
	private String dsDescription;
	private String dsLevel;
	/**
	 * Like dsAllowNull, this flag is compared as text, so null or any text other than "1" means
	 * not encrypted.
	 */
	private String dsEncrypted;
	private String dsValueType;

	public Integer getDsIndex() {
		return dsIndex;
	}

	public void setDsIndex(Integer dsIndex) {
		this.dsIndex = dsIndex;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getDsDisplayName() {
		return dsDisplayName;
	}

	public void setDsDisplayName(String dsDisplayName) {
		this.dsDisplayName = dsDisplayName;
	}

	public String getDsSectionIndex() {
		return dsSectionIndex;
	}

	public void setDsSectionIndex(String dsSectionIndex) {
		this.dsSectionIndex = dsSectionIndex;
	}

	public String getDsSectionName() {
		return dsSectionName;
	}

	public void setDsSectionName(String dsSectionName) {
		this.dsSectionName = dsSectionName;
	}

	public String getDsDataType() {
		return dsDataType;
	}

	public void setDsDataType(String dsDataType) {
		this.dsDataType = dsDataType;
	}

	public String getDsInputType() {
		return dsInputType;
	}

	public void setDsInputType(String dsInputType) {
		this.dsInputType = dsInputType;
	}

	/** Option values separated by "|". */
	public String getDsOptionValues() {
		return dsOptionValues;
	}

	public void setDsOptionValues(String dsOptionValues) {
		this.dsOptionValues = dsOptionValues;
	}

	/** Option names separated by "|". */
	public String getDsOptionNames() {
		return dsOptionNames;
	}

	public void setDsOptionNames(String dsOptionNames) {
		this.dsOptionNames = dsOptionNames;
	}

	/** "1" when the value may be empty. */
	public String getDsAllowNull() {
		return dsAllowNull;
	}

	public void setDsAllowNull(String dsAllowNull) {
		this.dsAllowNull = dsAllowNull;
	}

	/** "yes" when the device page shows the parameter. */
	public String getDsExposed() {
		return dsExposed;
	}

	public void setDsExposed(String dsExposed) {
		this.dsExposed = dsExposed;
	}

	public String getDsJavascript() {
		return dsJavascript;
	}

	public void setDsJavascript(String dsJavascript) {
		this.dsJavascript = dsJavascript;
	}

	public String getDsDescription() {
		return dsDescription;
	}

	public void setDsDescription(String dsDescription) {
		this.dsDescription = dsDescription;
	}

	/** "101" when the value is the devices column named dsName. */
	public String getDsLevel() {
		return dsLevel;
	}

	public void setDsLevel(String dsLevel) {
		this.dsLevel = dsLevel;
	}

	/** "1" when the value is stored encrypted. */
	public String getDsEncrypted() {
		return dsEncrypted;
	}

	public void setDsEncrypted(String dsEncrypted) {
		this.dsEncrypted = dsEncrypted;
	}

	public String getDsValueType() {
		return dsValueType;
	}

	public void setDsValueType(String dsValueType) {
		this.dsValueType = dsValueType;
	}
}
