/*
 * Points PathUtils at a temporary web-app folder holding a discovery XML with two hosts. It
 * inserts a device with the first host's address into a group of a new non-admin user, then runs
 * DiscoverHostListServlet as that user and expects only the second host back. tearDown removes the
 * group links before the group and user, deletes the folder, and re-initialises PathUtils with the
 * shared servlet context so later tests see the usual paths.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.melnoto.domain.DiscoveredHost;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * The hosts the auto discovery found (tmp/AutoDiscovery.xml), less those the user already
 * monitors (the devices of the user's groups).
 */
public class DiscoverHostListServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Set by the test and deleted in tearDown.
	 */
	private File webapp;

	@After
	public void tearDown() throws Exception {
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId IN (SELECT groupId FROM groups WHERE groupName = 'test DHL')");
		jdbc.update("DELETE FROM usertogroups WHERE groupId IN (SELECT groupId FROM groups WHERE groupName = 'test DHL')");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test DHL'");
		jdbc.update("DELETE FROM users WHERE loginName = 'testdhl'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-dhl-known'");
		FileUtils.deleteDirectory(webapp);
		new PathUtils().contextInitialized(new ServletContextEvent(WebAppContext.servletContext()));
	}

	@Test
	public void listsTheDiscoveredHostsNotYetMonitored() throws Exception {
		// Creating and then deleting a temp file gives a unique unused path. writeStringToFile
		// then creates that folder and its tmp subfolder.
		webapp = File.createTempFile("webapp", "");
		webapp.delete();
		FileUtils.writeStringToFile(new File(webapp, "tmp/AutoDiscovery.xml"), "<discover>"
				+ "<host ip=\"127.0.0.51\" name=\"known\" os=\"Linux\" fullos=\"Linux 5\"/>"
				+ "<host ip=\"127.0.0.52\" name=\"new\" os=\"Windows\" fullos=\"Windows Server\"/></discover>");
		// The "file:" base path with a FileSystemResourceLoader makes PathUtils resolve paths
		// inside the temporary folder.
		new PathUtils().contextInitialized(new ServletContextEvent(new MockServletContext("file:" + webapp.getAbsolutePath(), new FileSystemResourceLoader())));
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Retire) VALUES ('test-dhl-known', '127.0.0.51', 'Linux', 0)");
		jdbc.update("INSERT INTO users (loginName, userName, isAdmin) VALUES ('testdhl', 'test', 0)");
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test DHL')");
		jdbc.update("INSERT INTO usertogroups (userId, groupId) SELECT u.userId, g.groupId FROM users u, groups g WHERE u.loginName = 'testdhl' AND g.groupName = 'test DHL'");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) SELECT d.DeviceId, g.groupId FROM devices d, groups g"
				+ " WHERE d.DeviceHostName = 'test-dhl-known' AND g.groupName = 'test DHL'");

		DiscoverHostListServlet servlet = new DiscoverHostListServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/DiscoverHostListServlet");
		request.addParameter("deviceState", "discoverHosts");
		// The caller is testdhl, not user 1, so only that user's group, holding test-dhl-known,
		// decides which hosts are left out.
		request.getSession().setAttribute("sessionCurrentUser",
				SecurityMetaData.getUser(jdbc.queryForInt("SELECT userId FROM users WHERE loginName = 'testdhl'")));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(String.valueOf(request.getAttribute("exception")), response.getIncludedUrl());
		assertEquals("/jsp/DiscoverHostList.jsp", response.getForwardedUrl());
		List hosts = (List) request.getAttribute("AllDiscoveredHosts");
		assertEquals(1, hosts.size());
		assertEquals("127.0.0.52 Windows Server", ((DiscoveredHost) hosts.get(0)).getIpAddresss() + " " + ((DiscoveredHost) hosts.get(0)).getFullOsDescription());
	}
}
