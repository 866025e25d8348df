/*
 * Holds one agent setup parameter as a mutable bean whose getters and setters read and write the
 * fields with no check or conversion, so callers fill it field by field. String fields stay null,
 * and the ints and the flag stay 0 and false, until they are set.
 */
package com.melnoto.domain;

/**
 * An agent setup parameter: its definition (index, name, section, display and input details), its
 * default value and the values a policy and a device set for it.
 */
public class AgentSetupParameter {

	private int asIndex;
	private String asName;
	private String asSection;
	private String asDisplayName;
	private String asDescription;
	private String asInputType;
	private String asDataType;
	/**
	 * asDefaultNames and asDefaultValues are each a single string, not a list, and this class does
	 * no splitting of them into separate names or values.
	 */
	private String asDefaultNames;
	private String asDefaultValues;
	/**
	 * asValue is a field apart from policyValue and deviceValue, and no method here derives one
	 * from another, so each must be set on its own.
	 */
	private String asValue;
	private String asUnits;
	private String asExposed;
	private String asJavascript;
	private int asDisplayRow;
	/**
	 * Only the flag is kept here; nothing in the class encrypts or decrypts, so the value fields
	 * hold exactly the strings the caller sets.
	 */
	private boolean asEncrypted;
	/**
	 * Both ids are primitives with no null state, so an id of 0 cannot be told apart from one
	 * never set.
	 */
	private int deviceId;
	private int policyId;
	private String deviceValue;
	private String policyValue;

	public int getAsIndex() {
		return asIndex;
	}

	public void setAsIndex(int asIndex) {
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

	public String getAsDefaultNames() {
		return asDefaultNames;
	}

	public void setAsDefaultNames(String asDefaultNames) {
		this.asDefaultNames = asDefaultNames;
	}

	public String getAsDefaultValues() {
		return asDefaultValues;
	}

	public void setAsDefaultValues(String asDefaultValues) {
		this.asDefaultValues = asDefaultValues;
	}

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

	public int getAsDisplayRow() {
		return asDisplayRow;
	}

	public void setAsDisplayRow(int asDisplayRow) {
		this.asDisplayRow = asDisplayRow;
	}

	public boolean isAsEncrypted() {
		return asEncrypted;
	}

	public void setAsEncrypted(boolean asEncrypted) {
		this.asEncrypted = asEncrypted;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getPolicyId() {
		return policyId;
	}

	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}

	public String getDeviceValue() {
		return deviceValue;
	}

	public void setDeviceValue(String deviceValue) {
		this.deviceValue = deviceValue;
	}

	public String getPolicyValue() {
		return policyValue;
	}

	public void setPolicyValue(String policyValue) {
		this.policyValue = policyValue;
	}
}
