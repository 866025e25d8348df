/*
 * Describes one agent setup parameter using only boxed Integer and String fields, so a new
 * instance has every field null. Nothing is parsed, split or checked, and no call order is needed.
 */
package com.melnoto.profiler.domain;

/**
 * An agent setup parameter definition (a row of sp_agent_setup).
 */
public class SpAgentSetup {

	private Integer asIndex;
	private String asName;
	private String asSection;
	private String asDisplayName;
	private String asDescription;
	private String asInputType;
	/**
	 * The data type is free text, and asValue stays a String whatever type this names.
	 */
	private String asDataType;
	private String asDefaultNames;
	/**
	 * No check keeps this list and asDefaultNames the same length. To split either one,
	 * String.split needs "\\|", because a bare "|" is an empty regex alternation and yields single
	 * characters.
	 */
	private String asDefaultValues;
	private String asValue;
	private String asUnits;
	/**
	 * Because this is a String, any test that the parameter is shown is a string comparison. Null
	 * and other spellings are stored as given.
	 */
	private String asExposed;
	private String asJavascript;
	/**
	 * Null until set; no ordering among rows is enforced here.
	 */
	private Integer asDisplayRow;
	/**
	 * Boxed, so comparing it to 1 by unboxing throws NullPointerException when it is null, as it
	 * is on a new instance.
	 */
	private Integer asEncrypted;

	/** Null for a parameter not stored yet. */
	public Integer getAsIndex() {
		return asIndex;
	}

	public void setAsIndex(Integer asIndex) {
		this.asIndex = asIndex;
	}

	public String getAsName() {
		return asName;
	}

	public void setAsName(String asName) {
		this.asName = asName;
	}

	public String getAsSection() {
		return asSection;
	}

	public void setAsSection(String asSection) {
		this.asSection = asSection;
	}

	public String getAsDisplayName() {
		return asDisplayName;
	}

	public void setAsDisplayName(String asDisplayName) {
		this.asDisplayName = asDisplayName;
	}

	public String getAsDescription() {
		return asDescription;
	}

	public void setAsDescription(String asDescription) {
		this.asDescription = asDescription;
	}

	public String getAsInputType() {
		return asInputType;
	}

	public void setAsInputType(String asInputType) {
		this.asInputType = asInputType;
	}

	public String getAsDataType() {
		return asDataType;
	}

	public void setAsDataType(String asDataType) {
		this.asDataType = asDataType;
	}

	/** Option names separated by "|". */
	public String getAsDefaultNames() {
		return asDefaultNames;
	}

	public void setAsDefaultNames(String asDefaultNames) {
		this.asDefaultNames = asDefaultNames;
	}

	/** Option values separated by "|". */
	public String getAsDefaultValues() {
		return asDefaultValues;
	}

	public void setAsDefaultValues(String asDefaultValues) {
		this.asDefaultValues = asDefaultValues;
	}

	/** The default value. */
	public String getAsValue() {
		return asValue;
	}

	public void setAsValue(String asValue) {
		this.asValue = asValue;
	}

	public String getAsUnits() {
		return asUnits;
	}

	public void setAsUnits(String asUnits) {
		this.asUnits = asUnits;
	}

	/** "yes" when the setup pages show the parameter. */
	public String getAsExposed() {
		return asExposed;
	}

	public void setAsExposed(String asExposed) {
		this.asExposed = asExposed;
	}

	public String getAsJavascript() {
		return asJavascript;
	}

	public void setAsJavascript(String asJavascript) {
		this.asJavascript = asJavascript;
	}

	public Integer getAsDisplayRow() {
		return asDisplayRow;
	}

	public void setAsDisplayRow(Integer asDisplayRow) {
		this.asDisplayRow = asDisplayRow;
	}

	/** 1 when the value is stored encrypted. */
	public Integer getAsEncrypted() {
		return asEncrypted;
	}

	public void setAsEncrypted(Integer asEncrypted) {
		this.asEncrypted = asEncrypted;
	}
}
