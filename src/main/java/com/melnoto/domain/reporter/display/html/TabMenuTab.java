package com.melnoto.domain.reporter.display.html;

/**
 * A tab (category) of the tab menu of an OS, a row of table tab_menu_tabs.
 */
public class TabMenuTab {
	private final int id;
	private final String os;
	private final String category;
	private final int displayOrder;

	public TabMenuTab(int id, String os, String category, int displayOrder) {
		this.id = id;
		this.os = os;
		this.category = category;
		this.displayOrder = displayOrder;
	}

	public int getId() {
		return id;
	}

	public String getOs() {
		return os;
	}

	public String getCategory() {
		return category;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}
}
