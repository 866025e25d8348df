/*
 * Stand-in for the maker's diagnostics gathering library (not served by any package registry):
 * adds the files of a directory tree whose names match a pattern, under the directory's name.
 */
package com.solarwinds.diagnostics.action;

import com.solarwinds.diagnostics.result.ZipFileDiagnosticContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileDiagnosticAction extends DiagnosticAction {

	private File directory;
	private String pattern = ".*";

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void perform(ZipFileDiagnosticContainer container) throws Exception {
		add(container, directory, directory.getName());
	}

	private void add(ZipFileDiagnosticContainer container, File file, String name) throws Exception {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				add(container, children[i], name + "/" + children[i].getName());
			}
		} else if (file.isFile() && file.getName().matches(pattern)) {
			InputStream in = new FileInputStream(file);
			try {
				container.add(name, in);
			} finally {
				in.close();
			}
		}
	}
}
