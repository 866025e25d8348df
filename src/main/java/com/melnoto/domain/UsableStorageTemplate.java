/*
 * Holds a chart title and three untyped lists, set through either the four-argument constructor or
 * the setters. The lists are stored by reference, so later changes made by the caller show
 * through.
 */
package com.melnoto.domain;

/**
 * Usable storage in GB by kind (labels with used and free GB).
 */
public class UsableStorageTemplate {

	private String title;
	/**
	 * Raw lists with no element type. The getters return these same list objects, so any reader
	 * can change the stored contents.
	 */
	private java.util.List labels;
	private java.util.List usedGb;
	private java.util.List freeGb;

	public UsableStorageTemplate() {
	}

	public UsableStorageTemplate(String title, java.util.List labels, java.util.List usedGb, java.util.List freeGb) {
		this.title = title;
		this.labels = labels;
		this.usedGb = usedGb;
		this.freeGb = freeGb;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public java.util.List getLabels() {
		return labels;
	}

	public void setLabels(java.util.List labels) {
		this.labels = labels;
	}

	public java.util.List getUsedGb() {
		return usedGb;
	}

	public void setUsedGb(java.util.List usedGb) {
		this.usedGb = usedGb;
	}

	public java.util.List getFreeGb() {
		return freeGb;
	}

	public void setFreeGb(java.util.List freeGb) {
		this.freeGb = freeGb;
	}
}
