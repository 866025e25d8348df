package com.melnoto.profiler.managers;

import com.melnoto.domain.ScriptMetaData;
import com.melnoto.domain.dto.Script;
import com.melnoto.profiler.domain.SysScripts;
import com.melnoto.utils.DuplicateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * Gives the script controllers the uploaded scripts and their files.
 */
public class ScriptManager {

	/**
	 * @return the script, or null when there is none with this id
	 */
	public SysScripts getScriptElement(int scriptId) {
		return toSysScripts(ScriptMetaData.getScriptElement(scriptId));
	}

	/**
	 * Adds the script and sets the id it was stored under.
	 */
	public boolean addScriptElement(SysScripts s) throws DuplicateException {
		boolean added = ScriptMetaData.addScriptElement(toScript(s));
		for (Iterator it = ScriptMetaData.getScriptList().iterator(); it.hasNext();) {
			Script stored = (Script) it.next();
			if (stored.getFileName().equals(s.getFileName()))
				s.setScriptId(Integer.valueOf(stored.getScriptId()));
		}
		return added;
	}

	public boolean editScriptElement(SysScripts s) throws DuplicateException {
		return ScriptMetaData.editScriptElement(s.getScriptId().intValue(), toScript(s));
	}

	public boolean deleteScriptElement(Integer scriptId) throws Exception {
		Script s = ScriptMetaData.getScriptElement(scriptId.intValue());
		return ScriptMetaData.deleteScriptElement(scriptId.intValue(), s == null ? null : s.getScriptName());
	}

	/**
	 * Deletes the script's file from the upload directory below realPath.
	 * @return true when the file is gone
	 */
	public boolean deleteScriptFile(String realPath, int scriptId) {
		Script s = ScriptMetaData.getScriptElement(scriptId);
		if (s == null)
			return false;
		File f = new File(realPath + "upload" + File.separator + s.getFileName());
		return !f.exists() || f.delete();
	}

	public boolean isScriptAttachedtoRule(int scriptId) throws SQLException {
		return ScriptMetaData.isScriptAttachedtoRule(scriptId);
	}

	/**
	 * Replaces the content of the script file.
	 */
	public void updateScriptFile(File file, String content) throws IOException {
		Writer w = new FileWriter(file);
		try {
			w.write(content == null ? "" : content);
		} finally {
			w.close();
		}
	}

	/**
	 * @return the character as HTML text (markup characters escaped)
	 */
	public String conv2Html(int ch) {
		switch (ch) {
		case '<': return "&lt;";
		case '>': return "&gt;";
		case '&': return "&amp;";
		case '"': return "&quot;";
		default: return String.valueOf((char) ch);
		}
	}

	private static SysScripts toSysScripts(Script s) {
		if (s == null)
			return null;
		SysScripts ss = new SysScripts();
		ss.setScriptId(Integer.valueOf(s.getScriptId()));
		ss.setScriptName(s.getScriptName());
		ss.setDescription(s.getDescription());
		ss.setFileName(s.getFileName());
		ss.setUserId(Integer.valueOf(s.getUserId()));
		return ss;
	}

	private static Script toScript(SysScripts s) {
		return new Script(s.getScriptId() == null ? 0 : s.getScriptId().intValue(), s.getScriptName(), s.getDescription(),
				s.getFileName(), s.getUserId() == null ? 0 : s.getUserId().intValue());
	}
}
