package com.melnoto.profiler.web.support;

/**
 * An option of a select dropdown: the label shown and the value posted.
 */
public class SelectOption implements Option {

	private String label;
	private String value;

	public SelectOption() {
	}

	public SelectOption(String label, int value) {
		this.label = label;
		this.value = String.valueOf(value);
	}

	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
