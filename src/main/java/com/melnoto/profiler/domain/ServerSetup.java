package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of the server_setup table: a named server setting with its value and data type, and
 * the section, position and input type it has on the server setup page.
 */
public class ServerSetup implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer index;
	private String name;
	private String value;
	private String section;
	private String description;
	private String inputType;
	private String dataType;

	public Integer getIndex() { return index; }
	public void setIndex(Integer index) { this.index = index; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getSection() { return section; }
	public void setSection(String section) { this.section = section; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	public String getInputType() { return inputType; }
	public void setInputType(String inputType) { this.inputType = inputType; }
	public String getDataType() { return dataType; }
	public void setDataType(String dataType) { this.dataType = dataType; }

	/**
	 * @return the value as an Integer for an "int" setting, else as the string stored
	 */
	public Object getTypedValue() {
		return "int".equalsIgnoreCase(dataType) ? Integer.valueOf(value.trim()) : value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
