package com.melnoto.domain;

import java.io.Serializable;

/**
 * An agent setup policy (row of sys_policy) and the policy class it belongs to.
 * Default policies of a class have a negative id.
 */
public class Policy implements Serializable {

	private static final long serialVersionUID = 1L;

	private int policyId;
	private String policyName;
	private PolicyClass policyClass;

	public Policy(int policyId, String policyName, PolicyClass policyClass) {
		this.policyId = policyId;
		this.policyName = policyName;
		this.policyClass = policyClass;
	}

	public int getPolicyId() { return policyId; }
	public void setPolicyId(int policyId) { this.policyId = policyId; }
	public String getPolicyName() { return policyName; }
	public void setPolicyName(String policyName) { this.policyName = policyName; }
	public PolicyClass getPolicyClass() { return policyClass; }
	public void setPolicyClass(PolicyClass policyClass) { this.policyClass = policyClass; }

	public boolean equals(Object o) {
		return o instanceof Policy && ((Policy) o).policyId == policyId;
	}

	public int hashCode() {
		return policyId;
	}
}
