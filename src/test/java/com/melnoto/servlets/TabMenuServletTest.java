/*
 * Renders the tab menu page for an OS and for a group, then checks its title and menu. setUp adds
 * an OS with one tab and one link through TabMenuMetaData, plus a group row, and tearDown removes
 * both. setUp calls tearDown first so leftovers from a failed run are not duplicated. The get
 * helper signs in user 1, asserts that the page is TabMenu.jsp every time and returns the request
 * for its attributes.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.reporter.display.html.TabMenuLink;
import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.domain.reporter.display.html.TabMenuTab;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The tab menu page of an OS (management reports) or of a group.
 */
public class TabMenuServletTest {

	private TabMenuServlet servlet;
	private JdbcTemplate jdbc;

	@Before
	public void setUp() throws Exception {
		servlet = new TabMenuServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		jdbc = WebAppContext.jdbc();
		tearDown();
		TabMenuMetaData.addTabToTabMenu(new TabMenuTab(0, "test Tabs", "Summary", 0));
		// The tab was added with id 0, so its stored id is read back from the first tab of the OS
		// before the link is attached to it.
		int tabId = ((TabMenuTab) TabMenuMetaData.getTabsForOs("test Tabs").get(0)).getId();
		TabMenuMetaData.addLinkToTabMenu(new TabMenuLink(tabId, 0, "Group Disks", "/RunReportServlet?GroupId=<<GROUP_ID>>", "text"));
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test Tab Group')");
	}

	@After
	public void tearDown() {
		TabMenuMetaData.deleteOsFromTabMenu("test Tabs");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test Tab Group'");
	}

	/**
	 * params are name/value pairs; an odd count makes the last name reach past the end of the
	 * array.
	 */
	private MockHttpServletRequest get(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/TabMenuServlet");
		request.setContextPath("/app");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertEquals("/jsp/TabMenu.jsp", response.getForwardedUrl());
		return request;
	}

	@Test
	public void showsTheTabMenuOfAnOsOrOfAGroup() throws Exception {
		MockHttpServletRequest request = get("os", "test Tabs", "category", "Summary");
		assertEquals("Management Reports for Administrator", request.getAttribute("pageTitle").toString());
		assertTrue(request.getAttribute("tabMenu").toString().contains(">Group Disks</a>"));

		int groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test Tab Group'");
		request = get("groupId", String.valueOf(groupId));
		// The group title is the group name followed by " Console ", trailing space included.
		assertEquals("test Tab Group Console ", request.getAttribute("pageTitle").toString());
	}
}
