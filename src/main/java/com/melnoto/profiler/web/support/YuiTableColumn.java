package com.melnoto.profiler.web.support;

/**
 * A column definition of a YUI data table: the result field it shows (key), its header label,
 * whether it sorts, its minimum width in pixels (0: none) and the name of the JavaScript function
 * that formats its cells (null: plain text).
 */
public class YuiTableColumn {

	private String key;
	private String label;
	private boolean sortable;
	private int minWidth;
	private String formatter;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public String getFormatter() {
		return formatter;
	}

	public void setFormatter(String formatter) {
		this.formatter = formatter;
	}
}
