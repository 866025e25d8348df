package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * Key of a data retention policy value: its category and type.
 */
public class DrpValuesId implements Serializable {

	private static final long serialVersionUID = 1L;

	private String category;
	private String type;

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
