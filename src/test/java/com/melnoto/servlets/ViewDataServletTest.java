/*
 * Checks the view data servlet's two states on a hand-built disk usage template, using fixed ids
 * from 915501 so tearDown removes exactly what setUp adds. The view state lists the fields for a
 * chart. The run state writes an HTML file under the output path and forwards to it, and the test
 * reads that file to see which usage values appear.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.Field;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * Viewing the data behind a chart: the dialog splits the fields into charted and other, and the
 * run writes the rows of the device, of one series value, over the time range.
 */
public class ViewDataServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		tearDown();
		// The template joins disk usage to devices, with u.FileSystemId as the charting series,
		// u.DeviceId as the device and u.Time as the time field.
		jdbc.update("INSERT INTO reporter_templates (OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, JoinStatement, chartingSeries,"
				+ " TimeRangeIndexes, deviceType, timeField, deviceString, numRows) VALUES ('Windows', 'test View', 915501, 'Test',"
				+ " 'ent_host_disk_usage u JOIN devices d ON d.DeviceId = u.DeviceId', '', 2, 't', '', 'u.FileSystemId', '1,2', 1, 'u.Time', 'u.DeviceId', 100)");
		// Host and File System are not chartable; Used MB and Free MB are.
		jdbc.update("INSERT INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, Selected, Chartable, SortOrder) VALUES"
				+ " (915501, 915501, 'd.DeviceHostName', 'Host', '1', 0, 1), (915502, 915501, 'u.FileSystemId', 'File System', '1', 0, 2),"
				+ " (915503, 915501, 'u.UsedMB', 'Used MB', '1', 1, 3), (915504, 915501, 'u.FreeMB', 'Free MB', '1', 1, 4)");
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (915501, 'test-view1', 'Windows'), (915502, 'test-view2', 'Windows')");
		long hourAgo = System.currentTimeMillis() - 3600000L;
		// Each row has its own UsedMB (1501 for device one C:, 1502 for device one D:, 1503 for
		// device two C:), so the output shows which rows were kept.
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, Time, UsedMB, FreeMB, TotalMB) VALUES (915501, 'C:', ?, 1501, 10, 500),"
				+ " (915501, 'D:', ?, 1502, 10, 500), (915502, 'C:', ?, 1503, 10, 500)", hourAgo, hourAgo, hourAgo);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_host_disk_usage WHERE DeviceId IN (915501, 915502)");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (915501, 915502)");
		jdbc.update("DELETE FROM reporter_fields WHERE TemplateId = 915501");
		jdbc.update("DELETE FROM reporter_templates WHERE TemplateId = 915501");
	}

	/**
	 * Every call carries the template, Used MB as the field to chart, device 915501, time range
	 * index 1 and raw data. params come after these, so a repeated name adds a value.
	 */
	private MockHttpServletRequest service(String state, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/ViewDataServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("state", state);
		request.addParameter("templateId", "915501");
		request.addParameter("fieldToChart", "915503");
		request.addParameter("DeviceId", "915501");
		request.addParameter("timeRangeIndex", "1");
		request.addParameter("data", "Raw");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		ViewDataServlet servlet = new ViewDataServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		return request;
	}

	@Test
	public void showsTheRowsOfTheChartedSeries() throws Exception {
		MockHttpServletRequest view = service("view");
		assertEquals("/jsp/ViewData.jsp", view.getAttribute("forwardedUrl"));
		StringBuilder selected = new StringBuilder();
		for (Object f : (List) view.getAttribute("selectedFields")) {
			selected.append(((Field) f).getDisplayName()).append(',');
		}
		// The series field and the charted field are listed; Host and Free MB are not.
		assertEquals("File System,Used MB,", selected.toString());

		// The run asks for series value D:, with Host, File System and Used MB as columns, sorted
		// by Used MB descending, as HTML.
		MockHttpServletRequest run = service("run", "value", "D:", "selectedFields", "915501", "selectedFields", "915502",
				"selectedFields", "915503", "sortBys", "915503 DESC", "format", "html");
		String url = (String) run.getAttribute("forwardedUrl");
		assertTrue(url, url.startsWith("/output/"));
		File file = new File(PathUtils.getOutputPath(), url.substring("/output/".length()));
		String html = FileUtils.readFileToString(file);
		// The file is deleted before the asserts, so a failing check leaves no output behind.
		file.delete();
		assertTrue(html.contains("1502"));
		// Only 1502 belongs to both device 915501 and series D:.
		assertTrue("other series and devices are left out", !html.contains("1501") && !html.contains("1503"));
	}
}
