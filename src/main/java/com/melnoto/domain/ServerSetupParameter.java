/*
 * Mutable holder pairing a setting name with its string value, filled through setters because no
 * constructor is declared.
 */
package com.melnoto.domain;

/**
 * A named server setting and its value.
 */
public class ServerSetupParameter {

	private String ssName;
	private String ssValue;

	public String getSsName() { return ssName; }
	public void setSsName(String ssName) { this.ssName = ssName; }
	public String getSsValue() { return ssValue; }
	public void setSsValue(String ssValue) { this.ssValue = ssValue; }
}
