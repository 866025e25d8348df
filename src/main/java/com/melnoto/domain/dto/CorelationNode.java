package com.melnoto.domain.dto;

/**
 * How a device of an operating system is drawn on the application components map: its icon and the link it opens.
 */
public class CorelationNode {

	private String os;
	private String iconName;
	private String urlLink;

	public CorelationNode() {
	}

	public CorelationNode(String os, String iconName, String urlLink) {
		this.os = os;
		this.iconName = iconName;
		this.urlLink = urlLink;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getUrlLink() {
		return urlLink;
	}

	public void setUrlLink(String urlLink) {
		this.urlLink = urlLink;
	}
}
