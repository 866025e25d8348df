package com.melnoto.domain.reporter.display.yui.datatable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A field of a YUI DataTable: its column definition and its entry in the data source's response schema.
 */
public class DatatableField {

	private String key;
	private String label;
	private String formatter;
	private String parser;
	private String className;
	private boolean display = true;
	private List sortOptions = new ArrayList();

	public DatatableField(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public void setFormatter(String formatter) {
		this.formatter = formatter;
	}

	public void setParser(String parser) {
		this.parser = parser;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	/**
	 * Adds a sort option given as "name:value", e.g. "sortFunction:sortStartTime".
	 */
	public void addSortOption(String option) {
		sortOptions.add(option);
	}

	/**
	 * The column definition, or an empty string for a field that is not displayed.
	 */
	public String getColumnDefString() {
		if (!display) {
			return "";
		}
		StringBuffer sb = new StringBuffer("{key:\"").append(key).append("\", label:\"").append(label)
				.append("\", sortable:true");
		if (!sortOptions.isEmpty()) {
			sb.append(", sortOptions:{");
			for (Iterator it = sortOptions.iterator(); it.hasNext();) {
				sb.append(it.next());
				if (it.hasNext()) {
					sb.append(", ");
				}
			}
			sb.append("}");
		}
		if (formatter != null) {
			sb.append(", formatter:").append(formatter);
		}
		if (className != null) {
			sb.append(", className:\"").append(className).append("\"");
		}
		return sb.append("}").toString();
	}

	/**
	 * The field entry of the data source's response schema.
	 */
	public String getResponseSchemaString() {
		if (parser == null) {
			return "{key:\"" + key + "\"}";
		}
		return "{key:\"" + key + "\", parser:" + parser + "}";
	}
}
