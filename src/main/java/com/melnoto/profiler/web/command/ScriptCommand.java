package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.SysScripts;

/**
 * Form object of the script editor: the script and the text of its file.
 */
public class ScriptCommand {

	private SysScripts scriptelement;
	private String file;
	private String msg;

	public SysScripts getScriptelement() { return scriptelement; }
	public void setScriptelement(SysScripts scriptelement) { this.scriptelement = scriptelement; }
	public String getFile() { return file; }
	public void setFile(String file) { this.file = file; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
}
