/*
 * Collects legend items under a title in the order they are added; getSectionItems returns the
 * live list, so callers see later additions.
 */
package com.melnoto.domain.reporter.display.html;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of legend entries shown beside a dashboard.
 */
public class LegendSection {
	private final String title;
	private final List<LegendSectionItem> sectionItems = new ArrayList<LegendSectionItem>();

	public LegendSection(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void addSectionItem(LegendSectionItem item) {
		sectionItems.add(item);
	}

	public List<LegendSectionItem> getSectionItems() {
		return sectionItems;
	}
}
