package com.melnoto.domain.reporter.display.html;

/**
 * One entry of a legend: an icon from the images folder and what it means.
 */
public class LegendSectionItem {
	private final String image;
	private final String description;

	public LegendSectionItem(String image, String description) {
		this.image = image;
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}
}
