package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of the server_setup table: a named server setting with its value, the section of the
 * server setup page it is shown in and its position there.
 */
public class ServerSetup implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer index;
	private String name;
	private String value;
	private String section;
	private String description;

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

	public String toString() {
		return name + "=" + value;
	}
}
