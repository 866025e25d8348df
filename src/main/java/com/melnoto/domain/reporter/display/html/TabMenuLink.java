package com.melnoto.domain.reporter.display.html;

/**
 * A link below a tab of the tab menu, a row of table tab_menu_links.
 */
public class TabMenuLink {
	private final int tabId;
	private final int displayOrder;
	private final String label;
	private final String link;
	private final String target;

	public TabMenuLink(int tabId, int displayOrder, String label, String link, String target) {
		this.tabId = tabId;
		this.displayOrder = displayOrder;
		this.label = label;
		this.link = link;
		this.target = target;
	}

	public int getTabId() {
		return tabId;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public String getLabel() {
		return label;
	}

	public String getLink() {
		return link;
	}

	public String getTarget() {
		return target;
	}
}
