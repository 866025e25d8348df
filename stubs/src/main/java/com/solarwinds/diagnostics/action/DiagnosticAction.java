/*
 * Stand-in for the maker's diagnostics gathering library (not served by any package registry):
 * one step of gathering diagnostics, which adds files to the container.
 */
package com.solarwinds.diagnostics.action;

import com.solarwinds.diagnostics.result.ZipFileDiagnosticContainer;

public abstract class DiagnosticAction {

	private String description;
	private boolean ignoringErrors = true;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return true when a failure of this action is recorded in the container and gathering goes
	 *         on, false when it stops the gathering
	 */
	public boolean isIgnoringErrors() {
		return ignoringErrors;
	}

	public void setIgnoringErrors(boolean ignoringErrors) {
		this.ignoringErrors = ignoringErrors;
	}

	public abstract void perform(ZipFileDiagnosticContainer container) throws Exception;
}
