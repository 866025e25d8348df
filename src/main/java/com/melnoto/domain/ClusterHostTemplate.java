package com.melnoto.domain;

/**
 * Health counts (up, warning, error) of a set of clusters, hosts or virtual machines for a main console chart.
 */
public class ClusterHostTemplate {

	private String title;
	private int up;
	private int warning;
	private int error;

	public ClusterHostTemplate() {
	}

	public ClusterHostTemplate(String title, int up, int warning, int error) {
		this.title = title;
		this.up = up;
		this.warning = warning;
		this.error = error;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUp() {
		return up;
	}

	public void setUp(int up) {
		this.up = up;
	}

	public int getWarning() {
		return warning;
	}

	public void setWarning(int warning) {
		this.warning = warning;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
}
