package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of the drp_values table: how long the data of a category and type is kept.
 */
public class DrpValues implements Serializable {

	private static final long serialVersionUID = 1L;

	private DrpValuesId id = new DrpValuesId();
	private String description;
	private Integer value;

	public DrpValuesId getId() { return id; }
	public void setId(DrpValuesId id) { this.id = id; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Integer getValue() { return value; }
	public void setValue(Integer value) { this.value = value; }
}
