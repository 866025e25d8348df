/*
 * Reads, edits, exports and renders the tab menu held in three tables: tab_menu_os lists the OSes,
 * tab_menu_tabs their tabs and tab_menu_links each tab's links. Each call gets its JdbcTemplate
 * from SpringApplicationContext and runs its statements one after another. Moves renumber display
 * orders before swapping. Deletes remove links, then tabs, then OSes. Rendering loads an OS's tabs
 * and the selected tab's links and fills placeholders from a map built by the public getTabMenu
 * overloads.
 */
package com.melnoto.domain.reporter.display.html;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.Group;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.ReplaceString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The tab menu of the console pages: per OS (or page kind such as "Host Group") a row of tabs
 * (categories), each with its links. Link URLs may hold the placeholders &lt;&lt;DEVICE_ID&gt;&gt;,
 * &lt;&lt;VALUE&gt;&gt; (host name), &lt;&lt;GROUP_ID&gt;&gt;, &lt;&lt;TARGET_NAME&gt;&gt; and
 * &lt;&lt;TARGET_TYPE&gt;&gt;, filled in for the page shown.
 */
public class TabMenuMetaData {

	/**
	 * Both tab queries select *, so the columns tabId, os, category and displayOrder must be
	 * present.
	 */
	private static final RowMapper TAB_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new TabMenuTab(rs.getInt("tabId"), rs.getString("os"), rs.getString("category"), rs.getInt("displayOrder"));
		}
	};

	private static final RowMapper LINK_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new TabMenuLink(rs.getInt("tabId"), rs.getInt("displayOrder"), rs.getString("label"), rs.getString("link"),
					rs.getString("target"));
		}
	};

	/**
	 * Each call asks SpringApplicationContext for a template; the class keeps no connection or
	 * template of its own.
	 */
	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	public static List getTabMenuOsList() {
		return jdbc().queryForList("SELECT os FROM tab_menu_os ORDER BY os", String.class);
	}

	/**
	 * Tabs of an OS in display order; of all OSes when os is null.
	 */
	public static List getTabsForOs(String os) {
		// exportTabMenuToSQL passes null to get every tab, grouped by os and then ordered.
		if (os == null) {
			return jdbc().query("SELECT * FROM tab_menu_tabs ORDER BY os, displayOrder", TAB_MAPPER);
		}
		return jdbc().query("SELECT * FROM tab_menu_tabs WHERE os = ? ORDER BY displayOrder", new Object[] { os }, TAB_MAPPER);
	}

	public static List getLinksForTab(int tabId) {
		return jdbc().query("SELECT * FROM tab_menu_links WHERE tabId = ? ORDER BY displayOrder", new Object[] { Integer.valueOf(tabId) },
				LINK_MAPPER);
	}

	public static void addOsToTabMenu(String os) {
		// INSERT IGNORE lets a repeated add of an existing OS pass without error where tab_menu_os
		// has a unique key on os; addTabToTabMenu calls this for every new tab.
		jdbc().update("INSERT IGNORE INTO tab_menu_os (os) VALUES (?)", new Object[] { os });
	}

	/**
	 * Renames the OS in both the OS list and its tabs; links follow their tab through tabId and
	 * need no change.
	 */
	public static void updateOs(String os, String newOsName) {
		jdbc().update("UPDATE tab_menu_os SET os = ? WHERE os = ?", new Object[] { newOsName, os });
		jdbc().update("UPDATE tab_menu_tabs SET os = ? WHERE os = ?", new Object[] { newOsName, os });
	}

	public static void deleteOsFromTabMenu(String os) {
		// Links go first, through a join on their tabs, because once the tabs are deleted the
		// links can no longer be found by os.
		jdbc().update("DELETE l FROM tab_menu_links l JOIN tab_menu_tabs t ON t.tabId = l.tabId WHERE t.os = ?", new Object[] { os });
		jdbc().update("DELETE FROM tab_menu_tabs WHERE os = ?", new Object[] { os });
		jdbc().update("DELETE FROM tab_menu_os WHERE os = ?", new Object[] { os });
	}

	/**
	 * Adds a tab; a display order of 0 puts it after the OS's last tab.
	 */
	public static void addTabToTabMenu(TabMenuTab tab) {
		// Registers the OS first, so a tab for a new OS also shows up in getTabMenuOsList.
		addOsToTabMenu(tab.getOs());
		int order = tab.getDisplayOrder();
		// Example: an OS with tabs at orders 1, 2 and 5 gets 6 (MAX 5 plus 1); with no tabs,
		// COALESCE gives 0, so the order is 1. Negative values are treated like 0.
		if (order <= 0) {
			order = jdbc().queryForInt("SELECT COALESCE(MAX(displayOrder), 0) + 1 FROM tab_menu_tabs WHERE os = ?", new Object[] { tab.getOs() });
		}
		// tabId is left out, so the database assigns it, and the id of the TabMenuTab passed in is
		// not used.
		jdbc().update("INSERT INTO tab_menu_tabs (os, category, displayOrder) VALUES (?, ?, ?)",
				new Object[] { tab.getOs(), tab.getCategory(), Integer.valueOf(order) });
	}

	public static void updateTab(TabMenuTab tab) {
		// Writes every column by tabId, so the tab can move to another OS here; the display order
		// is stored as given and may tie with another tab.
		jdbc().update("UPDATE tab_menu_tabs SET os = ?, category = ?, displayOrder = ? WHERE tabId = ?",
				new Object[] { tab.getOs(), tab.getCategory(), Integer.valueOf(tab.getDisplayOrder()), Integer.valueOf(tab.getId()) });
	}

	public static void deleteTabFromTabMenu(int tabId, boolean deleteLinks) {
		// With deleteLinks false, the tab's rows in tab_menu_links stay in place.
		if (deleteLinks) {
			jdbc().update("DELETE FROM tab_menu_links WHERE tabId = ?", new Object[] { Integer.valueOf(tabId) });
		}
		jdbc().update("DELETE FROM tab_menu_tabs WHERE tabId = ?", new Object[] { Integer.valueOf(tabId) });
	}

	/**
	 * Adds a link; a display order of 0 puts it after the tab's last link.
	 */
	public static void addLinkToTabMenu(TabMenuLink link) {
		int order = link.getDisplayOrder();
		if (order <= 0) {
			// Same rule as for tabs but per tabId: a tab whose links end at order 4 gets 5; an
			// empty tab gets 1.
			order = jdbc().queryForInt("SELECT COALESCE(MAX(displayOrder), 0) + 1 FROM tab_menu_links WHERE tabId = ?",
					new Object[] { Integer.valueOf(link.getTabId()) });
		}
		jdbc().update("INSERT INTO tab_menu_links (tabId, displayOrder, label, link, target) VALUES (?, ?, ?, ?, ?)",
				new Object[] { Integer.valueOf(link.getTabId()), Integer.valueOf(order), link.getLabel(), link.getLink(), link.getTarget() });
	}

	public static void deleteLinkFromTabMenu(int tabId, String label) {
		// Links are keyed by tabId and label, so all links with that label in the tab are deleted
		// together.
		jdbc().update("DELETE FROM tab_menu_links WHERE tabId = ? AND label = ?", new Object[] { Integer.valueOf(tabId), label });
	}

	/**
	 * Renumbers the OS's tabs 1, 2, ... in their current order.
	 */
	public static void resetDisplayOrderForOs(String os) {
		// Follows the current order from getTabsForOs. Example: orders 2, 2, 7 become 1, 2, 3,
		// with the two ties in whatever order the database returned them.
		int order = 1;
		for (Iterator it = getTabsForOs(os).iterator(); it.hasNext();) {
			TabMenuTab tab = (TabMenuTab) it.next();
			jdbc().update("UPDATE tab_menu_tabs SET displayOrder = ? WHERE tabId = ?", new Object[] { Integer.valueOf(order++), Integer.valueOf(tab.getId()) });
		}
	}

	public static void resetDisplayOrderForTab(int tabId) {
		int order = 1;
		for (Iterator it = getLinksForTab(tabId).iterator(); it.hasNext();) {
			TabMenuLink link = (TabMenuLink) it.next();
			// Rows are matched by label, so links sharing a label in one tab all end up with the
			// last number given to that label.
			jdbc().update("UPDATE tab_menu_links SET displayOrder = ? WHERE tabId = ? AND label = ?",
					new Object[] { Integer.valueOf(order++), Integer.valueOf(tabId), link.getLabel() });
		}
	}

	/**
	 * Swaps the tab with its neighbour before ("up") or after it in the OS's display order.
	 */
	public static void moveTab(int tabId, String direction) {
		// queryForObject expects exactly one row; for an unknown tabId it throws before anything
		// is changed.
		String os = jdbc().queryForObject("SELECT os FROM tab_menu_tabs WHERE tabId = ?", new Object[] { Integer.valueOf(tabId) }, String.class);
		// Renumbering first makes list position i hold display order i + 1, so the swap can write
		// positions directly. Example: A, B, C at 3, 8, 9 become 1, 2, 3; moving B up (i 1, j 0)
		// gives B order 1 and A order 2.
		resetDisplayOrderForOs(os);
		// Reloaded so the list reflects the renumbered orders.
		List tabs = getTabsForOs(os);
		for (int i = 0; i < tabs.size(); i++) {
			TabMenuTab tab = (TabMenuTab) tabs.get(i);
			if (tab.getId() == tabId) {
				int j = "up".equalsIgnoreCase(direction) ? i - 1 : i + 1;
				// Moving the first tab up or the last tab down finds no neighbour, so only the
				// renumbering takes effect.
				if (j >= 0 && j < tabs.size()) {
					TabMenuTab other = (TabMenuTab) tabs.get(j);
					jdbc().update("UPDATE tab_menu_tabs SET displayOrder = ? WHERE tabId = ?", new Object[] { Integer.valueOf(j + 1), Integer.valueOf(tabId) });
					jdbc().update("UPDATE tab_menu_tabs SET displayOrder = ? WHERE tabId = ?", new Object[] { Integer.valueOf(i + 1), Integer.valueOf(other.getId()) });
				}
				return;
			}
		}
	}

	/**
	 * Swaps the link with its neighbour before ("up") or after it in the tab.
	 */
	public static void moveLink(int tabId, String label, String direction) {
		// Renumbers first for the same reason as moveTab: position i then holds display order i +
		// 1.
		resetDisplayOrderForTab(tabId);
		List links = getLinksForTab(tabId);
		for (int i = 0; i < links.size(); i++) {
			// The first link with the label is the one moved; a null label never matches.
			if (((TabMenuLink) links.get(i)).getLabel().equals(label)) {
				int j = "up".equalsIgnoreCase(direction) ? i - 1 : i + 1;
				if (j >= 0 && j < links.size()) {
					String other = ((TabMenuLink) links.get(j)).getLabel();
					String sql = "UPDATE tab_menu_links SET displayOrder = ? WHERE tabId = ? AND label = ?";
					jdbc().update(sql, new Object[] { Integer.valueOf(j + 1), Integer.valueOf(tabId), label });
					jdbc().update(sql, new Object[] { Integer.valueOf(i + 1), Integer.valueOf(tabId), other });
				}
				return;
			}
		}
	}

	private static String quote(String value) {
		// Null becomes the SQL literal NULL; any other value is wrapped in single quotes after
		// ReplaceString.replaceSpclSQLChars.
		return value == null ? "NULL" : "'" + ReplaceString.replaceSpclSQLChars(value) + "'";
	}

	/**
	 * The whole tab menu as SQL statements, one a line, that replace the tab menu of the
	 * database they run in.
	 */
	public static String exportTabMenuToSQL() {
		StringBuilder sb = new StringBuilder();
		// Clears links, then tabs, then OSes, the same order deleteOsFromTabMenu uses, so the
		// inserts that follow start from empty tables.
		sb.append("DELETE FROM tab_menu_links;\nDELETE FROM tab_menu_tabs;\nDELETE FROM tab_menu_os;\n");
		for (Iterator it = getTabMenuOsList().iterator(); it.hasNext();) {
			sb.append("INSERT INTO tab_menu_os (os) VALUES (").append(quote((String) it.next())).append(");\n");
		}
		for (Iterator it = getTabsForOs(null).iterator(); it.hasNext();) {
			TabMenuTab tab = (TabMenuTab) it.next();
			// tabId is written explicitly, so the link rows below still point at their tab when
			// the script runs elsewhere.
			sb.append("INSERT INTO tab_menu_tabs (tabId, os, category, displayOrder) VALUES (").append(tab.getId()).append(", ")
					.append(quote(tab.getOs())).append(", ").append(quote(tab.getCategory())).append(", ").append(tab.getDisplayOrder()).append(");\n");
			// Each tab's links are emitted right after it, so a tab's insert always precedes the
			// inserts that refer to its id.
			for (Iterator li = getLinksForTab(tab.getId()).iterator(); li.hasNext();) {
				TabMenuLink link = (TabMenuLink) li.next();
				sb.append("INSERT INTO tab_menu_links (tabId, displayOrder, label, link, target) VALUES (").append(link.getTabId()).append(", ")
						.append(link.getDisplayOrder()).append(", ").append(quote(link.getLabel())).append(", ").append(quote(link.getLink()))
						.append(", ").append(quote(link.getTarget())).append(");\n");
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- rendering

	/**
	 * Renders the tabs of os, the tab named category selected (the first tab when none is
	 * named) with its links below, the link at display order selectedLink marked.
	 */
	private static HtmlString render(String contextPath, String os, String category, Map values, Integer selectedLink) {
		List tabs = getTabsForOs(os);
		// Defaults to the first tab, so a null or unmatched category still selects one; with no
		// tabs nothing is selected and no link row is drawn.
		TabMenuTab selected = tabs.isEmpty() ? null : (TabMenuTab) tabs.get(0);
		for (Iterator it = tabs.iterator(); it.hasNext();) {
			TabMenuTab tab = (TabMenuTab) it.next();
			// The match ignores case; a null category never matches because equalsIgnoreCase(null)
			// is false.
			if (tab.getCategory().equalsIgnoreCase(category)) {
				selected = tab;
				break;
			}
		}
		StringBuilder sb = new StringBuilder("<!-- tabmenu start -->\n<div class=\"tabmenu\">\n<ul class=\"tabs\">\n");
		for (Iterator it = tabs.iterator(); it.hasNext();) {
			TabMenuTab tab = (TabMenuTab) it.next();
			List links = getLinksForTab(tab.getId());
			// A tab's href is its first link's URL, or # when the tab has no links; this runs one
			// link query per tab.
			String href = links.isEmpty() ? "#" : url(contextPath, os, tab.getCategory(), (TabMenuLink) links.get(0), values);
			sb.append("<li").append(tab == selected ? " class=\"selected\"" : "").append("><a href=\"").append(href).append("\">")
					.append(StringEscapeUtils.escapeHtml(tab.getCategory())).append("</a></li>\n");
		}
		sb.append("</ul>\n");
		if (selected != null) {
			sb.append("<ul class=\"links\">\n");
			// A null selectedLink becomes 0, which marks no link unless some link has display
			// order 0.
			int sel = selectedLink == null ? 0 : selectedLink.intValue();
			for (Iterator it = getLinksForTab(selected.getId()).iterator(); it.hasNext();) {
				TabMenuLink link = (TabMenuLink) it.next();
				// No target attribute is written for a null target or the value text; any other
				// value becomes the anchor's target.
				sb.append("<li").append(link.getDisplayOrder() == sel ? " class=\"selected\"" : "").append("><a href=\"")
						.append(url(contextPath, os, selected.getCategory(), link, values)).append("\"")
						.append(link.getTarget() == null || "text".equals(link.getTarget()) ? "" : " target=\"" + link.getTarget() + "\"")
						.append(">").append(StringEscapeUtils.escapeHtml(link.getLabel())).append("</a></li>\n");
			}
			sb.append("</ul>\n");
		}
		sb.append("</div>\n<!-- tabmenu end -->\n");
		return new HtmlString(sb.toString());
	}

	private static String encode(Object value) {
		return com.melnoto.utils.StringUtils.encodeURL(String.valueOf(value));
	}

	/**
	 * Example: link /Report?id=<<DEVICE_ID>> with DEVICE_ID 7, context /app and display order 2
	 * becomes /app/Report?id=7&os=…&category=…&selectedTabLink=2, which lets the next page select
	 * the same tab and link.
	 */
	private static String url(String contextPath, String os, String category, TabMenuLink link, Map values) {
		String url = link.getLink();
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// A placeholder whose key is not in the map stays in the URL as written.
			url = url.replace("<<" + e.getKey() + ">>", String.valueOf(e.getValue()));
		}
		// Links starting with http (including https) or javascript: are kept as they are; all
		// others are taken as relative to the web application.
		if (!url.startsWith("http") && !url.startsWith("javascript:")) {
			url = contextPath + url;
		}
		// Uses & when the link already has a query string, otherwise ?.
		url += (url.indexOf('?') > -1 ? "&" : "?") + "os=" + os + "&category=" + encode(category) + "&selectedTabLink=" + link.getDisplayOrder();
		// The whole URL is HTML-escaped, so each & appears as &amp; inside the href attribute.
		return StringEscapeUtils.escapeHtml(url);
	}

	public static HtmlString getTabMenu(String contextPath, String os, String category, User user) {
		return getTabMenu(contextPath, os, category, user, null);
	}

	public static HtmlString getTabMenu(String contextPath, String os, String category, User user, Integer selectedLink) {
		// Passes an empty map, so any <<...>> placeholder in the links stays unreplaced.
		return render(contextPath, os, category, new HashMap(), selectedLink);
	}

	/**
	 * Tab menu of os filled in for a device and/or group (either may be null).
	 */
	public static HtmlString getTabMenu(String contextPath, String os, String category, User user, Device device, Group group) {
		// Device and group may each be null; only the keys for the ones given are filled in.
		Map values = new HashMap();
		if (device != null) {
			values.put("DEVICE_ID", Integer.valueOf(device.getDeviceId()));
			values.put("VALUE", device.getHostName());
		}
		if (group != null) {
			values.put("GROUP_ID", Integer.valueOf(group.getGroupId()));
		}
		return render(contextPath, os, category, values, null);
	}

	public static HtmlString getTabMenuForDevice(String contextPath, String category, Device device, User user) {
		return getTabMenuForDevice(contextPath, category, device, user, null);
	}

	public static HtmlString getTabMenuForDevice(String contextPath, String category, Device device, User user, Integer selectedLink) {
		Map values = new HashMap();
		values.put("DEVICE_ID", Integer.valueOf(device.getDeviceId()));
		values.put("VALUE", device.getHostName());
		// The menu's OS is the device's own; the host name goes in unencoded here, while the group
		// and target overloads URL-encode VALUE.
		return render(contextPath, device.getOs(), category, values, selectedLink);
	}

	public static HtmlString getTabMenuForDevice(String contextPath, String category, com.melnoto.profiler.domain.Device device, User user) {
		// Looks up the domain Device by the profiler device's id and marks no link as selected.
		return getTabMenuForDevice(contextPath, category, DeviceMetaData.getDevice(device.getDeviceId()), user, null);
	}

	public static HtmlString getTabMenuForGroup(String contextPath, String os, String category, User user, Group group) {
		return getTabMenuForGroup(contextPath, os, category, user, group, null);
	}

	public static HtmlString getTabMenuForGroup(String contextPath, String os, String category, User user, Group group, Integer selectedLink) {
		Map values = new HashMap();
		values.put("GROUP_ID", Integer.valueOf(group.getGroupId()));
		// The group name is URL-encoded because it is substituted into a URL.
		values.put("VALUE", encode(group.getGroupName()));
		return render(contextPath, os, category, values, selectedLink);
	}

	public static HtmlString getTabMenuForFileAnalysisTarget(String contextPath, String os, String category, User user, String targetName,
			int targetType, int deviceId) {
		return getTabMenuForFileAnalysisTarget(contextPath, os, category, user, targetName, targetType, deviceId, null);
	}

	public static HtmlString getTabMenuForFileAnalysisTarget(String contextPath, String os, String category, User user, String targetName,
			int targetType, int deviceId, Integer selectedLink) {
		Map values = new HashMap();
		values.put("DEVICE_ID", Integer.valueOf(deviceId));
		// TARGET_NAME and VALUE both carry the URL-encoded target name.
		values.put("TARGET_NAME", encode(targetName));
		values.put("VALUE", encode(targetName));
		values.put("TARGET_TYPE", Integer.valueOf(targetType));
		return render(contextPath, os, category, values, selectedLink);
	}
}
