/*
 * Builds a tab menu for an OS named 'test OS' through the tab menu editor's actions and checks it
 * through both the controller's JSON output and TabMenuMetaData. Each call is a POST with an
 * actionName; the response is kept in a field because several actions write JSON straight to it.
 * Teardown deletes the OS from the tab menu by name.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.reporter.display.html.TabMenuMetaData;
import com.melnoto.domain.reporter.display.html.TabMenuTab;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The tab menu editor: OSes, their tabs and the tabs' links, kept in the tab_menu tables.
 */
public class TabMenuEditorControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/TabMenuEditor.do");

	/**
	 * Replaced on every call, so it holds the output of the latest action only.
	 */
	private MockHttpServletResponse response;

	private ModelAndView call(String action, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/TabMenuEditor.do");
		request.addParameter("actionName", action);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		response = new MockHttpServletResponse();
		return controller.handleRequest(request, response);
	}

	@After
	public void tearDown() {
		TabMenuMetaData.deleteOsFromTabMenu("test OS");
	}

	/**
	 * index is the tab's position in the order TabMenuMetaData returns the OS's tabs.
	 */
	private int tabId(int index) {
		return ((TabMenuTab) TabMenuMetaData.getTabsForOs("test OS").get(index)).getId();
	}

	@Test
	public void buildsAnOsWithTabsAndLinks() throws Exception {
		call("addOs", "os", "test OS");
		call("addTab", "os", "test OS", "tab", "Summary");
		call("addTab", "os", "test OS", "tab", "Usage");
		call("getTabsForOs", "os", "test OS");
		// The regex needs Summary before Usage, so tabs come back in the order they were added;
		// with default flags '.' does not cross line breaks, so the JSON must be on one line.
		assertTrue(response.getContentAsString().matches(".*\"category\":\"Summary\".*\"category\":\"Usage\".*"));

		String summary = String.valueOf(tabId(0));
		// The link URL keeps the <<DEVICE_ID>> text as given; the save returns the editor view
		// with the OS list and the database name.
		ModelAndView mav = call("saveTabLink", "osSelect", "test OS", "tabSelect", summary, "linkDisplayOrder", "0", "linkLabel", "Disks",
				"linkUrl", "/RunReportServlet?DeviceId=<<DEVICE_ID>>", "linkTarget", "text");
		assertEquals("EditTabMenu", mav.getViewName());
		assertTrue(((List<?>) mav.getModel().get("osList")).contains("test OS"));
		assertEquals("profiler", mav.getModel().get("dbName"));
		call("addNewLink", "tabId", summary, "linkLabel", "Files");
		call("getLinksForTab", "tabId", summary);
		assertTrue(response.getContentAsString().matches(".*\"label\":\"Disks\".*\"label\":\"Files\".*"));

		// Moving Files up puts it ahead of Disks, as the reversed order in the next JSON shows.
		call("moveLink", "tabId", summary, "linkLabel", "Files", "direction", "up");
		call("getLinksForTab", "tabId", summary);
		assertTrue(response.getContentAsString().matches(".*\"label\":\"Files\".*\"label\":\"Disks\".*"));

		// Moving Summary down puts it in second place, after Usage.
		call("moveTab", "tabId", summary, "direction", "down");
		assertEquals(Integer.parseInt(summary), tabId(1));

		// The export contains the OS and tab names as the quoted pair 'test OS', 'Summary'.
		call("exportTabMenu");
		assertTrue(response.getContentAsString().contains("'test OS', 'Summary'"));

		// Deleting the tab leaves only Usage and also removes the tab's links.
		call("deleteItem", "deleteType", "deleteTab", "tabId", summary, "os", "test OS");
		assertEquals(1, TabMenuMetaData.getTabsForOs("test OS").size());
		assertEquals(0, TabMenuMetaData.getLinksForTab(Integer.parseInt(summary)).size());
	}
}
