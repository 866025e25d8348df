/*
 * Carries the script's SysScripts record plus two strings for the page, a duplicate marker and an
 * error message; all three are plain properties with a getter and setter each.
 */
package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.SysScripts;

/**
 * Form object of the script upload page.
 */
public class ScriptUploadCommand {

	private SysScripts scriptelement;
	private String duplicate;
	private String errorMessage;

	public SysScripts getScriptelement() { return scriptelement; }
	public void setScriptelement(SysScripts scriptelement) { this.scriptelement = scriptelement; }
	public String getDuplicate() { return duplicate; }
	public void setDuplicate(String duplicate) { this.duplicate = duplicate; }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
}
