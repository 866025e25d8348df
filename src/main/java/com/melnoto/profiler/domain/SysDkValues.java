package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of the sys_dk_values table: a value (e.g. a file type, dkTypeId 3) of a value type.
 */
public class SysDkValues implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer dkId;
	private int dkTypeId;
	private String dkValue;

	public Integer getDkId() { return dkId; }
	public void setDkId(Integer dkId) { this.dkId = dkId; }
	public int getDkTypeId() { return dkTypeId; }
	public void setDkTypeId(int dkTypeId) { this.dkTypeId = dkTypeId; }
	public String getDkValue() { return dkValue; }
	public void setDkValue(String dkValue) { this.dkValue = dkValue; }
}
