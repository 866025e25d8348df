/*
 * Runs the enterprise report servlet as user 1 over rows it seeds and compares the table the
 * servlet leaves in the results attribute. setUp adds a raw-data template, 915601, with two fields
 * over ent_host_disk_usage, plus four file systems on two devices. The second test adds its own
 * group, hosts and current-usage rows and uses template 1. tearDown removes the rows of both
 * tests, children before parents, and setUp calls it first to clear what an interrupted run left.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.enterpriseReports.EnterpriseReportResults;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * An enterprise report: the rows of its table for the device, sorted on the column asked for.
 */
public class EnterpriseReportServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO reporter_ent_templates (TemplateId, TemplateName, TableName, JoinStatement, GroupJoinStatement, Filters, SummaryUnit)"
				+ " VALUES (915601, 'test Disks', 'ent_host_disk_usage ent', '', '', '', 'Raw')");
		// The FieldIds matter: sortField names a field by its id, so 915602 sorts on Used MB, and
		// fieldOrder puts File System first in each row.
		jdbc.update("INSERT INTO reporter_ent_fields (FieldId, TemplateId, ActualName, DisplayName, DataType, fieldOrder) VALUES"
				+ " (915601, 915601, 'ent.FileSystemId', 'File System', 'String', 1), (915602, 915601, 'ent.UsedMB', 'Used MB', 'Float', 2)");
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (915601, 'test-ent1', 'Windows'), (915602, 'test-ent2', 'Windows')");
		// Only device 915601's drives should appear in the first test; Z: on 915602 checks the
		// DeviceId filter.
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, Time, UsedMB, TotalMB) VALUES (915601, 'C:', 1, 30, 100),"
				+ " (915601, 'D:', 1, 70, 100), (915601, 'E:', 1, 50, 100), (915602, 'Z:', 1, 90, 100)");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_host_disk_usage WHERE DeviceId IN (915601, 915602)");
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE DeviceId IN (915611, 915612, 915613)");
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId = 915611");
		jdbc.update("DELETE FROM groups WHERE groupId = 915611");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (915601, 915602, 915611, 915612, 915613)");
		jdbc.update("DELETE FROM reporter_ent_fields WHERE TemplateId = 915601");
		jdbc.update("DELETE FROM reporter_ent_templates WHERE TemplateId = 915601");
	}

	@Test
	public void listsTheDevicesRowsSorted() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/EnterpriseReportServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("templateId", "915601");
		request.addParameter("DeviceId", "915601");
		request.addParameter("sortField", "915602");
		request.addParameter("sortDirection", "DESC");
		EnterpriseReportServlet servlet = new EnterpriseReportServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		// Only the sort field is carried into the page URL.
		assertEquals("/jsp/EnterpriseReport.jsp?sortField=915602", response.getForwardedUrl());
		List fileSystems = new ArrayList();
		for (Iterator it = ((EnterpriseReportResults) request.getAttribute("results")).getRows().iterator(); it.hasNext();) {
			// Column 0 of each row is the file system, per fieldOrder.
			fileSystems.add(((List) it.next()).get(0));
		}
		// Used MB descending gives D: 70, E: 50, C: 30.
		assertEquals("[D:, E:, C:]", fileSystems.toString());
	}

	@Test
	public void seededDiskUsageByOsSumsEachHostsFileSystemsInTheGroup() throws Exception {
		jdbc.update("INSERT INTO groups (groupId, groupName) VALUES (915611, 'test Ent Group')");
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (915611, 'test-win1', 'Windows'),"
				+ " (915612, 'test-win2', 'Windows'), (915613, 'test-lin', 'Linux')");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (915611, 915611), (915612, 915611), (915613, 915611)");
		// test-win1 has two FS drives and a Share, test-win2 has one FS drive, and test-lin is
		// Linux.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, os, FileSystemId, spType, FreeMB, UsedMB, TotalMB) VALUES"
				+ " (915611, 'Windows', 'C:', 'FS', 70, 30, 100), (915611, 'Windows', 'D:', 'FS', 30, 70, 100),"
				+ " (915611, 'Windows', 'share1', 'Share', 0, 500, 500), (915612, 'Windows', 'C:', 'FS', 150, 50, 200),"
				+ " (915613, 'Linux', '/', 'FS', 10, 90, 100)");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/EnterpriseReportServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("templateId", "1");
		request.addParameter("os", "Windows");
		request.addParameter("groupId", "915611");
		EnterpriseReportServlet servlet = new EnterpriseReportServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		servlet.service(request, new MockHttpServletResponse());
		// Each row is host, os, total, used, free and percent used, summed over the host's FS rows
		// only. test-win1 gives 100+100=200 total, 30+70=100 used, 100 free and 50 percent, with
		// share1's 500 left out; test-win2 gives 200, 50, 150 and 25 percent. test-lin is dropped
		// by the Windows filter.
		assertEquals("[[test-win1, Windows, 200, 100, 100, 50], [test-win2, Windows, 200, 50, 150, 25]]",
				((EnterpriseReportResults) request.getAttribute("results")).getRows().toString());
	}
}
