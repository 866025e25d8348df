package com.melnoto.domain.device;

/**
 * A device setup parameter (a row of sp_device_setup as the agent type maps it) with the value a
 * device holds for it (actualValue).
 */
public class DeviceSetupParameter {

	private int deviceId;
	private int asIndex;
	private String asName;
	private String asDisplayName;
	private String asDescription;
	private String asInputType;
	private String asDataType;
	private String asDefaultNames;
	private String asDefaultValues;
	private String asAllowNull;
	private String asExposed;
	private String asJavascript;
	private int asLevel;
	private boolean asEncrypted;
	private String asValueType;
	private String actualValue;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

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

	/** "1" when the parameter may be left empty, "0" when a value is required. */
	public String getAsAllowNull() {
		return asAllowNull;
	}

	public void setAsAllowNull(String asAllowNull) {
		this.asAllowNull = asAllowNull;
	}

	/** "yes" when the parameter is shown on the device page. */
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

	/** Where the value is kept: 101 the devices column named asName, else sp_device_values. */
	public int getAsLevel() {
		return asLevel;
	}

	public void setAsLevel(int asLevel) {
		this.asLevel = asLevel;
	}

	public boolean isAsEncrypted() {
		return asEncrypted;
	}

	public void setAsEncrypted(boolean asEncrypted) {
		this.asEncrypted = asEncrypted;
	}

	/** "1" when a select offers a leading "0" option labelled with the description. */
	public String getAsValueType() {
		return asValueType;
	}

	public void setAsValueType(String asValueType) {
		this.asValueType = asValueType;
	}

	public String getActualValue() {
		return actualValue;
	}

	public void setActualValue(String actualValue) {
		this.actualValue = actualValue;
	}
}
