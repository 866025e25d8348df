/*
 * Tests ManagementConsoleServlet reports selected by the mrep parameter, each against rows this
 * class writes for one device named test-mgmt-host. setUp first runs tearDown to drop leftovers,
 * then inserts the device and one current disk-usage row; tearDown deletes child rows before
 * groups, devices and the test user. get() runs the servlet as a given user id, asserts there was
 * no include and checks the exact forward target. It returns the request whose attributes the
 * tests inspect. The reports covered are storage per OS, group totals per OS, backup summaries,
 * the file-age pie and the startup help for a user without devices.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.Group;
import com.melnoto.domain.HostStorageTemplate;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.tags.SimplePieChartTag;
import com.melnoto.utils.PathUtils;

/**
 * The management reports: storage per OS, backup summaries, and the startup help for a user
 * without devices.
 */
public class ManagementConsoleServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		// Clearing first removes rows left by a run that stopped before its tearDown.
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-mgmt-host', '127.0.0.1', 'Linux', 1, 0)");
		// The storage report is expected to list this row's os value, while the group report
		// counts the device under its HostOS of Linux.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, os, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time)"
				+ " SELECT DeviceId, 'test Mgmt OS', '/testmgmt', 'FS', 512, 512, 1024, ? FROM devices WHERE DeviceHostName = 'test-mgmt-host'", System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE FileSystemId = '/testmgmt'");
		jdbc.update("DELETE FROM ent_file_age_cat_current WHERE FileSystemId = '/testc-fa'");
		// devicetogroups rows are found through the group's name and removed before the group
		// itself.
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId IN (SELECT groupId FROM groups WHERE groupName = 'test-mgmt-group')");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test-mgmt-group'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-mgmt-host'");
		jdbc.update("DELETE FROM users WHERE loginName = 'testmgmtuser'");
	}

	private MockHttpServletRequest get(int userId, String forwardedUrl, String mrep) throws Exception {
		ManagementConsoleServlet servlet = new ManagementConsoleServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ManagementConsoleServlet");
		request.setContextPath("/app");
		request.addParameter("mrep", mrep);
		// The user id is resolved through SecurityMetaData.getUser and set as the session user, so
		// the report is built for that user.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(userId));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// Every call must end in a forward to the expected page, never in an include.
		assertEquals(null, response.getIncludedUrl());
		assertEquals(forwardedUrl, response.getForwardedUrl());
		return request;
	}

	@Test
	public void totalsTheStorageOfEachOs() throws Exception {
		MockHttpServletRequest request = get(1, "/jsp/ManagementConsole.jsp", "-1");
		// Other OS rows may exist in the shared database, so the loop picks the one with this
		// test's os name.
		HostStorageTemplate mine = null;
		for (Object t : (List) request.getAttribute("osCount")) {
			if ("test Mgmt OS".equals(((HostStorageTemplate) t).getOs())) {
				mine = (HostStorageTemplate) t;
			}
		}
		assertEquals(1, mine.getHostCount());
		// All 1024 MB of the FS row count as local storage and none as SAN.
		assertEquals(1024.0, mine.getLocalMb(), 0.001);
		assertEquals(0.0, mine.getSanMb(), 0.001);
		assertEquals("-1", request.getAttribute("mrep"));
	}

	@Test
	public void countsTheDevicesOfEachGroupByOsInTheGroupsRow() throws Exception {
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test-mgmt-group')");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) SELECT d.DeviceId, g.groupId FROM devices d, groups g"
				+ " WHERE d.DeviceHostName = 'test-mgmt-host' AND g.groupName = 'test-mgmt-group'");
		MockHttpServletRequest request = get(1, "/jsp/ManagementConsole.jsp", "-2");
		List groups = (List) request.getAttribute("groups");
		List osTitles = (List) request.getAttribute("osTitles");
		for (int i = 0; i < groups.size(); i++) {
			if ("test-mgmt-group".equals(((Group) groups.get(i)).getGroupName())) {
				// Rows of groupVsOsTotals line up with the groups list, with one column per OS
				// title plus a final total column. With two titles a row has three cells, and here
				// both the Linux cell and the total are 1.
				String[] row = ((String[][]) request.getAttribute("groupVsOsTotals"))[i];
				assertEquals(osTitles.size() + 1, row.length);
				assertEquals("1", row[osTitles.indexOf("Linux")]);
				assertEquals("1", row[osTitles.size()]);
				return;
			}
		}
		fail("no row for the group");
	}

	@Test
	public void summarizesTheBackupsOfEachPeriod() throws Exception {
		// The forward target for this report carries mrep=-11 as a query string.
		MockHttpServletRequest request = get(1, "/jsp/ManagementBackup.jsp?mrep=-11", "-11");
		assertEquals("Weekly", request.getAttribute("backthisup"));
		// arrayValues holds twelve values here; the next test checks the same length with a backup
		// row present.
		assertEquals(12, ((float[]) request.getAttribute("arrayValues")).length);
	}

	@Test
	public void summarizesTheWeeksWhenADeviceBackedUpThisMonth() throws Exception {
		// The summary row is dated 20 days, 20 × 86400000 ms, in the past and is deleted again in
		// finally.
		jdbc.update("INSERT INTO ent_bu_client_summary (DeviceId, Time, ClientDevId, clientName, finalStatus, backedupAmount)"
				+ " SELECT DeviceId, ?, DeviceId, 'test-mgmt-host', 'Successful', 1024 FROM devices WHERE DeviceHostName = 'test-mgmt-host'",
				System.currentTimeMillis() - 20 * 86400000L);
		try {
			MockHttpServletRequest request = get(1, "/jsp/ManagementBackup.jsp?mrep=-11", "-11");
			assertEquals(12, ((float[]) request.getAttribute("arrayValues")).length);
		} finally {
			jdbc.update("DELETE FROM ent_bu_client_summary WHERE clientName = 'test-mgmt-host'");
		}
	}

	@Test
	public void drawsTheFileCountsOfTheAgeCategoriesAsAPie() throws Exception {
		jdbc.update("INSERT INTO ent_file_age_cat_current (deviceId, FileSystemId, accessCount1, accessCat1) SELECT DeviceId, '/testc-fa', 3, 1"
				+ " FROM devices WHERE DeviceHostName = 'test-mgmt-host'");
		MockHttpServletRequest request = get(1, "/jsp/ManagementConsole.jsp", "-7");
		MockHttpServletResponse page = new MockHttpServletResponse();
		SimplePieChartTag tag = new SimplePieChartTag();
		// The tag writes into the mock page response, whose text is then searched for the
		// generated image path.
		tag.setPageContext(new MockPageContext(WebAppContext.servletContext(), request, page));
		tag.setyData((double[][]) request.getAttribute("faPie"));
		tag.setColors((String[]) request.getAttribute("faPieColors"));
		// A name stamped with the current time keeps each run's image file distinct.
		tag.setFileName("host_testc_" + System.currentTimeMillis());
		tag.doStartTag();
		// Captures the file name that follows /output/, up to the closing quote.
		Matcher image = Pattern.compile("/output/([^\"]+)\"").matcher(page.getContentAsString());
		assertTrue(page.getContentAsString(), image.find());
		// delete() returning true shows the tag wrote the file under PathUtils.getOutputPath, and
		// it removes the file.
		assertTrue(new File(PathUtils.getOutputPath(), image.group(1)).delete());
	}

	@Test
	public void aUserWithoutDevicesGetsTheStartupHelp() throws Exception {
		// A new user with no devices is expected at /help/userstartup.jsp instead of the console;
		// tearDown deletes the user.
		jdbc.update("INSERT INTO users (loginName, userName, password, isAdmin) VALUES ('testmgmtuser', 'Mgmt User', 'x', 5)");
		get(jdbc.queryForInt("SELECT userId FROM users WHERE loginName = 'testmgmtuser'"), "/help/userstartup.jsp", "-1");
	}
}
