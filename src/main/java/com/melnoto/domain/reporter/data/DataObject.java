package com.melnoto.domain.reporter.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a dashboard table with the script that draws them in the page (a YUI DataTable).
 */
public class DataObject {
	private List rows = new ArrayList();
	private String javaScript;

	public DataObject() {
	}

	public DataObject(List rows) {
		this.rows = rows;
	}

	public List getRows() {
		return rows;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

	public void addRow(Object row) {
		rows.add(row);
	}

	public String getJavaScript() {
		return javaScript;
	}

	public void setJavaScript(String javaScript) {
		this.javaScript = javaScript;
	}
}
