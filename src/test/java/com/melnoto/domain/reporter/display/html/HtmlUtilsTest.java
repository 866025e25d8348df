/*
 * Runs ApplComponentsServlet for a seeded device and checks the page head it leaves in request
 * attributes: the title, the icon, the title bar links and the tab menu. The device's name
 * contains "&" so that HTML and URL escaping show. Its OS gets its own tab with an internal link
 * and an external link. Both links use the <<DEVICE_ID>> and <<VALUE>> placeholders, which the
 * servlet fills in. The same page is built for user 1 and for a plain user to compare their title
 * bar links.
 */
package com.melnoto.domain.reporter.display.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.servlets.ApplComponentsServlet;
import com.melnoto.support.WebAppContext;

/**
 * The title, icon, title bar links and tab menu of a device page, as the components page builds them.
 */
public class HtmlUtilsTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		// The "&" in the host name is there to show escaping in the title, the links and the menu.
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (345001, 'test-web&db', '127.0.0.45', 'test OS/2')");
		// Plain user (isAdmin 5), used to compare its title bar with user 1's.
		jdbc.update("INSERT INTO users (userId, loginName, isAdmin) VALUES (345201, 'testuser', 5)");
		TabMenuMetaData.addTabToTabMenu(new TabMenuTab(0, "test OS/2", "Components", 0));
		// The new tab's id is assigned on insert, so it is read back before the links are
		// attached.
		int tabId = ((TabMenuTab) TabMenuMetaData.getTabsForOs("test OS/2").get(0)).getId();
		TabMenuMetaData.addLinkToTabMenu(new TabMenuLink(tabId, 0, "Console", "/ConsoleServlet?DeviceId=<<DEVICE_ID>>&host=<<VALUE>>", "text"));
		TabMenuMetaData.addLinkToTabMenu(new TabMenuLink(tabId, 0, "Vendor", "http://vendor.example/<<VALUE>>", "_blank"));
	}

	@After
	public void tearDown() {
		// Removing the OS from the tab menu also removes the tab and links set up above.
		TabMenuMetaData.deleteOsFromTabMenu("test OS/2");
		jdbc.update("DELETE FROM devices WHERE DeviceId = 345001");
		jdbc.update("DELETE FROM users WHERE userId = 345201");
	}

	private MockHttpServletRequest show(int userId) throws Exception {
		ApplComponentsServlet servlet = new ApplComponentsServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ApplComponentsServlet");
		// The context path "/app" is what the generated internal URLs are expected to start with.
		request.setContextPath("/app");
		request.addParameter("DeviceId", "345001");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// If the servlet included an error page, the failure message shows the exception it
		// stored.
		assertNull(String.valueOf(request.getAttribute("exception")), response.getIncludedUrl());
		assertEquals("/jsp/TopologyMap.jsp", response.getForwardedUrl());
		return request;
	}

	@Test
	public void buildsTheHeadOfADevicePage() throws Exception {
		MockHttpServletRequest request = show(1);
		// The host name is HTML-escaped in the title, and the IP address and OS follow in a
		// smaller span.
		assertEquals("test-web&amp;db <span class=\"titlepagelitexsm\">(127.0.0.45)&nbsp;&nbsp;OS: test OS/2</span>",
				request.getAttribute("pageTitle").toString());
		// the title icon is an image that exists; Device Settings opens the device's edit page, as the device list's link does
		assertTrue(request.getAttribute("titleIcon").toString().startsWith("<img src=\"/app/images/device.png\""));
		// The path is relative to the working directory, so the project root must be the working
		// directory.
		assertTrue(new java.io.File("src/main/webapp/images/device.png").isFile());

		List<?> links = (List<?>) request.getAttribute("titleBarLinks");
		// For user 1 the links are print, e-mail and device settings, in that order.
		assertEquals(3, links.size());
		assertEquals("javascript:window.print();", ((HtmlLink) links.get(0)).getUrl());
		String mail = ((HtmlLink) links.get(1)).getUrl();
		String requestUrl = (String) request.getAttribute("requestUrl");
		// The subject is URL-encoded: "&" becomes %26 and spaces become "+".
		assertTrue(mail, mail.startsWith("/app/EmailHandlerServlet?emailState=showEmailPage&requestUrl=" + URLEncoder.encode(requestUrl, "UTF-8")
				+ "&emailSubject=Console+for+test-web%26db+-+127.0.0.45+-+"));
		assertEquals("/app/DeviceEditServlet?deviceState=editDevice&DeviceId=345001", ((HtmlLink) links.get(2)).getUrl());
		// The plain user gets one title bar link fewer.
		assertEquals(2, ((List<?>) show(345201).getAttribute("titleBarLinks")).size());

		String menu = request.getAttribute("tabMenu").toString();
		// The tab takes its first link. The placeholders are filled with the device id and the
		// host name, and os, category and selectedTabLink=1 are appended. Each "&" is written as
		// &amp;, and /app is put in front.
		assertTrue(menu, menu.contains("<li class=\"selected\"><a href=\"/app/ConsoleServlet?DeviceId=345001&amp;host=test-web&amp;db"
				+ "&amp;os=test OS/2&amp;category=Components&amp;selectedTabLink=1\">Components</a></li>"));
		// The external link gets no context path. Its query starts with "?" because it had none,
		// and it opens in its target.
		assertTrue(menu, menu.contains("<a href=\"http://vendor.example/test-web&amp;db?os=test OS/2&amp;category=Components&amp;selectedTabLink=2\""
				+ " target=\"_blank\">Vendor</a>"));
	}
}
