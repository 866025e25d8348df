/*
 * Holds one user-defined field as a plain mutable bean: a numeric index, name, display name and
 * section, plus string attributes such as data type, input type, option values and names, units,
 * exposed flag, script, description, level, encrypted flag and value type. The no-argument
 * constructor leaves those attributes null, while the six-argument constructor gives every one a
 * default; the five-argument constructor delegates to it with data type "String". toString renders
 * every field on its own line.
 */
package com.melnoto.udf;

public class UserDefinedField {

	/**
	 * Set from the udfAsId constructor argument; the identity fields default to 0 and empty
	 * strings, so the no-argument constructor never leaves them null.
	 */
	private int udfAsIndex = 0;
	private String udfAsName = "";
	private String udfAsDisplayName = "";
	private String udfAsSectionIndex = "";
	private String udfAsSectionName = "";

	/**
	 * These attribute fields start null and stay null after the no-argument constructor; only the
	 * six-argument constructor or the setters replace them, so callers holding a bare instance
	 * must expect null from these getters.
	 */
	private String udfAsDataType = null;
	private String udfAsInputType = null;
	private String udfAsOptionValues = null;
	private String udfAsOptionNames = null;
	private String udfAsUnits = null;
	private String udfAsExposed = null;
	private String udfAsJavascript = null;
	private String udfAsDescription = null;
	private String udfAsLevel = null;
	private String udfAsEncrypted = null;
	private String udfAsValueType = null;

	/**
	 * Keeps every field at its declared default: index 0, empty identity strings and null
	 * attributes.
	 */
	public UserDefinedField() {
	}

	public UserDefinedField(int udfAsId, String udfAsName, String udfAsDisplayName, String udfAsSectionIndex, String udfAsSectionName) {
		// Delegates with data type "String", the same value as
		// UserDefinedFieldConstants.UDF_DATA_TYPE_STRING.
		this(udfAsId, udfAsName, udfAsDisplayName, udfAsSectionIndex, udfAsSectionName, "String");
	}

	public UserDefinedField(int udfAsId, String udfAsName, String udfAsDisplayName, String udfAsSectionIndex, String udfAsSectionName, String udfAsDataType) {
		setUdfAsIndex(udfAsId);
		setUdfAsName(udfAsName);
		setUdfAsDisplayName(udfAsDisplayName);
		setUdfAsSectionIndex(udfAsSectionIndex);
		setUdfAsSectionName(udfAsSectionName);

		// Values go through the public setters rather than direct assignment, so a subclass that
		// overrides a setter sees these calls during construction.
		setUdfAsDataType(udfAsDataType);
		setUdfAsInputType("");
		setUdfAsOptionValues("");
		setUdfAsOptionNames("");
		setUdfAsUnits("");
		// Exposed defaults to "no", matching UDF_NO, while the other attributes default to "",
		// matching UDF_EMPTY_STRING; after this constructor no attribute field is null unless a
		// setter later stores one.
		setUdfAsExposed("no");
		setUdfAsJavascript("");
		setUdfAsDescription("");
		setUdfAsLevel("");
		setUdfAsEncrypted("");
		setUdfAsValueType("");
	}

	/**
	 * @return the udfAsDataType
	 */
	public String getUdfAsDataType() {
		return udfAsDataType;
	}

	/**
	 * @param dataType
	 *            the udfAsDataType to set
	 */
	public void setUdfAsDataType(String dataType) {
		this.udfAsDataType = dataType;
	}

	/**
	 * @return the udfAsDescription
	 */
	public String getUdfAsDescription() {
		return udfAsDescription;
	}

	/**
	 * @param description
	 *            the udfAsDescription to set
	 */
	public void setUdfAsDescription(String description) {
		this.udfAsDescription = description;
	}

	/**
	 * @return the udfAsName
	 */
	public String getUdfAsName() {
		return udfAsName;
	}

	/**
	 * @param name
	 *            the udfAsName to set
	 */
	public void setUdfAsName(String name) {
		this.udfAsName = name;
	}

	/**
	 * @return the udfAsDisplayName
	 */
	public String getUdfAsDisplayName() {
		return udfAsDisplayName;
	}

	/**
	 * @param defaultValue
	 *            the udfAsDisplayName to set
	 */
	public void setUdfAsDisplayName(String defaultValue) {
		this.udfAsDisplayName = defaultValue;
	}

	public int getUdfAsIndex() {
		return udfAsIndex;
	}

	public void setUdfAsIndex(int udfId) {
		this.udfAsIndex = udfId;
	}

	/**
	 * @return the udfAsSectionIndex
	 */
	public String getUdfAsSectionIndex() {
		return udfAsSectionIndex;
	}

	/**
	 * @param udfSectionIndex
	 *            the udfAsSectionIndex to set
	 */
	public void setUdfAsSectionIndex(String udfSectionIndex) {
		this.udfAsSectionIndex = udfSectionIndex;
	}

	public String getUdfAsEncrypted() {
		return udfAsEncrypted;
	}

	public void setUdfAsEncrypted(String udfAsEncrypted) {
		this.udfAsEncrypted = udfAsEncrypted;
	}

	public String getUdfAsExposed() {
		return udfAsExposed;
	}

	public void setUdfAsExposed(String udfAsExposed) {
		this.udfAsExposed = udfAsExposed;
	}

	public String getUdfAsInputType() {
		return udfAsInputType;
	}

	public void setUdfAsInputType(String udfAsInputType) {
		this.udfAsInputType = udfAsInputType;
	}

	public String getUdfAsJavascript() {
		return udfAsJavascript;
	}

	public void setUdfAsJavascript(String udfAsJavascript) {
		this.udfAsJavascript = udfAsJavascript;
	}

	public String getUdfAsLevel() {
		return udfAsLevel;
	}

	public void setUdfAsLevel(String udfAsLevel) {
		this.udfAsLevel = udfAsLevel;
	}

	public String getUdfAsOptionNames() {
		return udfAsOptionNames;
	}

	public void setUdfAsOptionNames(String udfAsOptionNames) {
		this.udfAsOptionNames = udfAsOptionNames;
	}

	public String getUdfAsOptionValues() {
		return udfAsOptionValues;
	}

	public void setUdfAsOptionValues(String udfAsOptionValues) {
		this.udfAsOptionValues = udfAsOptionValues;
	}

	public String getUdfAsSectionName() {
		return udfAsSectionName;
	}

	public void setUdfAsSectionName(String udfAsSectionName) {
		this.udfAsSectionName = udfAsSectionName;
	}

	public String getUdfAsUnits() {
		return udfAsUnits;
	}

	public void setUdfAsUnits(String udfAsUnits) {
		this.udfAsUnits = udfAsUnits;
	}

	public String getUdfAsValueType() {
		return udfAsValueType;
	}

	public void setUdfAsValueType(String udfAsValueType) {
		this.udfAsValueType = udfAsValueType;
	}

	@Override
	public String toString() {
		if (this == null)
			return "";

		// Builds a multi-line dump in which each entry begins with a newline, so the result itself
		// starts with one, and each label is followed by a tab and the value; null attributes
		// appear as the text "null" through string concatenation.
		StringBuffer sb = new StringBuffer();
		sb.append("\n User Defined Field Asset");
		sb.append("\n    Index:        \t" + getUdfAsIndex());
		sb.append("\n    Name:        \t" + getUdfAsName());
		sb.append("\n    Display Name:        \t" + getUdfAsDisplayName());
		sb.append("\n    Section Index:        \t" + getUdfAsSectionIndex());
		sb.append("\n    Section Name:        \t" + getUdfAsSectionName());
		sb.append("\n    Data Type:    \t" + getUdfAsDataType());
		sb.append("\n    Input Type: \t" + getUdfAsInputType());
		sb.append("\n    Options Values: \t" + getUdfAsOptionValues());
		sb.append("\n    Options Names: \t" + getUdfAsOptionNames());
		sb.append("\n    Units: \t" + getUdfAsUnits());
		sb.append("\n    Exposed: \t" + getUdfAsExposed());
		sb.append("\n    Javascript: \t" + getUdfAsJavascript());
		sb.append("\n    Deescription: \t" + getUdfAsDescription());
		sb.append("\n    Level: \t" + getUdfAsLevel());
		sb.append("\n    Encrypted: \t" + getUdfAsEncrypted());
		sb.append("\n    Value Type: \t" + getUdfAsValueType());
		return sb.toString();
	}
}
