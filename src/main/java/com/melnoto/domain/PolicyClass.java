package com.melnoto.domain;

/**
 * The class of devices (RTU type) a policy applies to.
 */
public class PolicyClass {

	private int classId;
	private String className;

	public PolicyClass(int classId, String className) {
		this.classId = classId;
		this.className = className;
	}

	public int getClassId() { return classId; }
	public String getClassName() { return className; }
}
