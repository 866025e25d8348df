/*
 * Runs saved reports and template charts through RunReportServlet, whose runReportState picks the
 * page. State 0 shows the run options, 1 writes a report file to the output folder, 2 re-runs one
 * kept in the session and 4 opens a chart page whose data a later jsonId request fetches. setUp
 * builds template 915101 over disk usage joined to devices, a report on it, two Windows hosts and
 * three usage rows at known ages. Some tests also read Report.jsp from the source tree and replay
 * the parameters its forms and links would send. tearDown deletes everything by fixed ids,
 * dependents first, and every written file is deleted once read.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.Device;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.tags.QuickChartTag;
import com.melnoto.tags.reports.TimeRangeCreatorTag;
import com.melnoto.utils.PathUtils;

/**
 * Running a saved report: the options page lists the report's hosts, and running it writes the
 * report of the selected hosts over the chosen time range, with its filter, to the output folder.
 */
public class RunReportServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		// Clears rows a failed earlier run may have left before inserting the fixed ids.
		tearDown();
		// QuickReportOptions names field 915102, the file system, which the options page offers as
		// a list of its values.
		jdbc.update("INSERT INTO reporter_templates (OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, JoinStatement, QueryType,"
				+ " QuickReportOptions, DefaultSortBy, deviceType, timeField, deviceString, numRows)"
				+ " VALUES ('Windows', 'test Disk', 915101, 'Test', 'ent_host_disk_usage u JOIN devices b ON b.DeviceId = u.DeviceId', '', 2, 'f', '', 1,"
				+ " '915102', '', 1, 'u.Time', 'u.DeviceId', 100)");
		jdbc.update("INSERT INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, Selected, Chartable, SortOrder) VALUES"
				+ " (915101, 915101, 'b.DeviceHostName', 'Host', '1', 0, 1), (915102, 915101, 'u.FileSystemId', 'File System', '1', 0, 2),"
				+ " (915103, 915101, 'u.UsedMB', 'Used MB', '1', 1, 3)");
		// The stored filter uses underscores for spaces and keeps every file system except Z:.
		jdbc.update("INSERT INTO reporter_reports (ReportId, UserId, ReportName, TemplateId, SelectedFields, filter, os) VALUES (915101, 1, 'test Disk report',"
				+ " 915101, '915101,915102,915103', 'AND_915102_<>_Z:', 'Windows')");
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (915101, 'test-win1', 'Windows'), (915102, 'test-win2', 'Windows')");
		// An hour is 3,600,000 ms; the third row is ten days older, 10 × 86,400,000 ms, so it
		// falls outside any last-day range.
		long hourAgo = System.currentTimeMillis() - 3600000L;
		// Rows: test-win1 C: 111 and test-win2 D: 222 an hour ago, and test-win1 E: 333 ten days
		// and an hour ago.
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, Time, UsedMB, TotalMB) VALUES (915101, 'C:', ?, 111, 500),"
				+ " (915102, 'D:', ?, 222, 500), (915101, 'E:', ?, 333, 500)", hourAgo, hourAgo, hourAgo - 10 * 86400000L);
	}

	@After
	public void tearDown() {
		// Group rows are deleted first; only aGroupPagesChartAndTableKeepTheGroup creates them.
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId = 915101");
		jdbc.update("DELETE FROM `groups` WHERE groupId = 915101");
		jdbc.update("DELETE FROM ent_host_disk_usage WHERE DeviceId IN (915101, 915102)");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (915101, 915102)");
		jdbc.update("DELETE FROM reporter_reports WHERE ReportId = 915101");
		jdbc.update("DELETE FROM reporter_fields WHERE TemplateId = 915101");
		jdbc.update("DELETE FROM reporter_templates WHERE TemplateId = 915101");
	}

	private MockHttpServletResponse service(MockHttpServletRequest request) throws Exception {
		RunReportServlet servlet = new RunReportServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		// Each request runs on a new servlet with user 1 set in its session under
		// sessionCurrentUser.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		return response;
	}

	@Test
	public void runsTheReportForTheSelectedHostsAndTimeRange() throws Exception {
		MockHttpServletRequest options = new MockHttpServletRequest("GET", "/app/RunReportServlet");
		options.addParameter("runReportState", "0");
		options.addParameter("reportId", "915101");
		assertTrue(service(options).getForwardedUrl().startsWith("/jsp/RunReport.jsp"));
		List devices = (List) options.getAttribute("devices");
		assertTrue(devices.contains(new Device(915101)) && devices.contains(new Device(915102)));
		// The options page lists the values of the File System option under that display name,
		// including C:.
		assertTrue(((List) options.getAttribute("File System")).contains("C:"));

		String html = run("html");
		assertTrue(html.contains("test-win1") && html.contains("111"));
		// Only host 915101 is selected and the range covers one day, so test-win2 and the
		// ten-day-old E: row are left out.
		assertTrue("other hosts and older rows are left out", !html.contains("test-win2") && !html.contains("333"));
	}

	@Test
	public void anOrInTheFilterKeepsTheTimeRangeAndTheRunsOptions() throws Exception {
		// With UsedMB 333 the old E: row would pass the OR branch; it must still be dropped, so
		// the time range is not joined into the OR.
		jdbc.update("UPDATE reporter_reports SET filter = 'AND_915102_=_C:_OR_915103_>=_300' WHERE ReportId = 915101");
		String html = run("html");
		assertTrue(html, html.contains("111") && !html.contains("333"));

		jdbc.update("UPDATE reporter_reports SET filter = 'AND_915102_=_/_OR_915103_>=_600' WHERE ReportId = 915101");
		// Adds a '/' row of 444 and a C: row of 666, both ten minutes old.
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, Time, UsedMB, TotalMB) VALUES (915101, '/', ?, 444, 500),"
				+ " (915101, 'C:', ?, 666, 1000)", System.currentTimeMillis() - 600000L, System.currentTimeMillis() - 600000L);
		// The run page's File_System C: must hold beside the filter's OR: 666 is C: and at least
		// 600, 444 is '/' but not C:, and 111 is C: but neither '/' nor at least 600.
		html = run("html", "File_System", "C:");
		assertTrue("the file system chosen on the run page holds beside the OR", html.contains("666") && !html.contains("444") && !html.contains("111"));
	}

	@Test
	public void aRerunOfAReportNoLongerInTheSessionGoesBackToTheReportList() throws Exception {
		MockHttpServletRequest rerun = new MockHttpServletRequest("POST", "/app/RunReportServlet");
		rerun.addParameter("runReportState", "2");
		rerun.addParameter("reportTimeStamp", "report1");
		// State 2 with a timestamp that was never stored goes back to the report list.
		assertEquals("/ReportList.do?actionName=listReports", service(rerun).getForwardedUrl());
	}

	/** Runs the report for host 915101 over the last day in the format, with the options given, and returns the file written. */
	private String run(String format, String... options) throws Exception {
		MockHttpServletRequest run = new MockHttpServletRequest("POST", "/app/RunReportServlet");
		// Defaults for a raw run of report 915101 over the last day for host 915101; File_System
		// all_values takes every file system.
		String[] params = { "runReportState", "1", "reportId", "915101", "selectedGroup", "All Groups", "selectedHosts", "915101", "data", "Raw",
				"optionTitles", "File System,", "File_System", "all_values", "format", format,
				"startTime", String.valueOf(System.currentTimeMillis() - 86400000L), "endTime", String.valueOf(System.currentTimeMillis()) };
		for (int i = 0; i < params.length; i += 2) {
			run.addParameter(params[i], params[i + 1]);
		}
		for (int i = 0; i < options.length; i += 2) {
			// setParameter replaces a default of the same name, so options override it, such as
			// File_System.
			run.setParameter(options[i], options[i + 1]);
		}
		String url = service(run).getForwardedUrl();
		// The forwarded URL names the written file under /output/, ending in the requested format.
		assertTrue(url, url.startsWith("/output/") && url.endsWith("." + format));
		File report = new File(PathUtils.getOutputPath(), url.substring("/output/".length()));
		String text = FileUtils.readFileToString(report);
		// The file is read and then deleted so runs leave nothing in the output folder.
		report.delete();
		return text;
	}

	@Test
	public void writesACsvReportWithTimesAsDates() throws Exception {
		// Adds u.Time as a fourth field with ConversionMethod 1 and selects only file system and
		// time.
		jdbc.update("INSERT INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, Selected, Chartable, SortOrder, ConversionMethod)"
				+ " VALUES (915104, 915101, 'u.Time', 'Time', '1', 0, 4, 1)");
		jdbc.update("UPDATE reporter_reports SET SelectedFields = '915102,915104' WHERE ReportId = 915101");
		String csv = run("csv");
		// One header line and one data line ending in CRLF: C: with its time shown as a date and
		// hours:minutes; D: and E: are excluded by host and time range.
		assertTrue(csv, csv.matches("File System,Time\r\nC:,\\d+/\\d+/\\d+ \\d\\d:\\d\\d\r\n"));
	}

	/** The template joins the devices as b, as the sparkline of the chart page filters them; the series carry the host name. */
	@Test
	public void chartsATemplateForADeviceAndServesItsData() throws Exception {
		MockHttpServletRequest chart = openChart("category", "Performance");
		// The chart offers C: as its only series value.
		assertEquals("[C:]", chart.getAttribute("values").toString());
		String body = chartData(chart);
		assertTrue(body, body.contains("test-win1 - C:") && body.contains("111"));
	}

	/** Opens the template's chart page for its device, the template set to chart its file systems. */
	private MockHttpServletRequest openChart(String... params) throws Exception {
		// Turns charting on for the template: series by u.FileSystemId, field 915103 charted by
		// default, time ranges 1 and 2 with 1 as default.
		jdbc.update("UPDATE reporter_templates SET Chart = 't', chartingSeries = 'u.FileSystemId', DefaultFieldToChart = 915103, TimeRangeIndexes = '1,2',"
				+ " DefaultTimeRange = 1 WHERE TemplateId = 915101");
		MockHttpServletRequest chart = new MockHttpServletRequest("GET", "/app/RunReportServlet");
		// State 4 opens a template's chart page for device 915101 over raw data; the caller's
		// pairs are added after these.
		String[] all = { "runReportState", "4", "templateId", "915101", "DeviceId", "915101", "data", "Raw" };
		for (int i = 0; i < all.length; i += 2) {
			chart.addParameter(all[i], all[i + 1]);
		}
		for (int i = 0; i < params.length; i += 2) {
			chart.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = service(chart);
		// The forwarded URL is the assertion message, so a wrong page is shown on failure.
		assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/Report.jsp"));
		return chart;
	}

	/** The chart data that the opened page asks for. */
	private String chartData(MockHttpServletRequest chart) throws Exception {
		MockHttpServletRequest json = new MockHttpServletRequest("GET", "/app/RunReportServlet");
		// The data request shares the chart page's session and sends the id the page left as
		// jsonIdSessionAttr.
		json.setSession(chart.getSession());
		json.addParameter("jsonId", (String) chart.getAttribute("jsonIdSessionAttr"));
		return service(json).getContentAsString();
	}

	@Test
	public void chartsATemplateOpenedWithoutACategory() throws Exception {
		assertEquals("[C:]", openChart().getAttribute("values").toString());
	}

	/** A second field is charted on the right axis by a query of its own, built as the first field's; this template joins its hosts by USING. */
	@Test
	public void chartsASecondFieldBesideTheFirst() throws Exception {
		// This variant joins devices with USING (DeviceId) instead of an ON clause.
		jdbc.update("UPDATE reporter_templates SET RawTable = 'ent_host_disk_usage u JOIN devices b USING (DeviceId)' WHERE TemplateId = 915101");
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, Time, UsedMB, TotalMB) VALUES (915101, 'F:', ?, 444, 500)",
				System.currentTimeMillis() - 3600000L);
		jdbc.update("INSERT INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, Selected, Chartable, SortOrder)"
				+ " VALUES (915104, 915101, 'u.TotalMB', 'Total MB', '1', 1, 4)");
		String body = chartData(openChart("category", "Performance", "secondFieldToChart", "915104"));
		// Each series must end with the charted values: 111 for the first field and 500 for the
		// second.
		assertTrue(body, body.contains(",111]]") && body.contains(",500]]"));
		for (Matcher marker = Pattern.compile("/output/(legend_\\w+\\.png)").matcher(body); marker.find();) {
			// Every legend image the chart data names is deleted from the output folder.
			new File(PathUtils.getOutputPath(), marker.group(1)).delete(); // the legend's colour markers
		}
	}

	/** The usage forecast tables link each file system to the seeded template 1, which charts the one named by value. */
	@Test
	public void chartsTheFileSystemTheForecastTableLinks() throws Exception {
		jdbc.update("INSERT INTO ent_host_disk_usage (DeviceId, FileSystemId, Time, UsedMB, TotalMB) VALUES (915101, 'F:', ?, 444, 500)",
				System.currentTimeMillis() - 3600000L);
		// Opens seeded template 1 for device 915101 with value C:, as the forecast table link
		// sends it.
		MockHttpServletRequest chart = new MockHttpServletRequest("GET", "/RunReportServlet");
		String[] params = { "runReportState", "4", "templateId", "1", "value", "C:", "DeviceId", "915101", "category", "Storage" };
		for (int i = 0; i < params.length; i += 2) {
			chart.addParameter(params[i], params[i + 1]);
		}
		assertTrue(service(chart).getForwardedUrl().startsWith("/jsp/Report.jsp"));
		// Both file systems of the device with rows in range are offered, C: and F:, while the
		// data holds only the chosen C: series.
		assertEquals("[C:, F:]", chart.getAttribute("values").toString());
		MockHttpServletRequest json = new MockHttpServletRequest("GET", "/RunReportServlet");
		json.setSession(chart.getSession());
		json.addParameter("jsonId", (String) chart.getAttribute("jsonIdSessionAttr"));
		String body = service(json).getContentAsString();
		assertTrue(body, body.contains("111") && !body.contains("444"));

		// the page's chart, as Report.jsp draws it: the chosen field, series value and time range
		String page = FileUtils.readFileToString(new File("src/main/webapp/jsp/Report.jsp"));
		// The page source must pass these attributes to quickChart, so the tag below is set up the
		// same way from the chart request.
		assertTrue(page.contains("<p:quickChart templateId=\"${template.templateId}\" fieldToChart=\"${f0.actualName}\" deviceId=\"${param.DeviceId}\""
				+ " timePeriod=\"${endTime - startTime}\" summaryUnit=\"${summaryUnit}\" seriesField=\"${seriesField}\" seriesValue=\"${param.value}\""));
		final List<Long> drawn = new ArrayList<Long>();
		// The subclass records the y values instead of drawing, so the test sees what the tag
		// would plot.
		QuickChartTag tag = new QuickChartTag() {
			protected String renderChart(double[] xValues, double[] yValues, String path, boolean allZeroes) {
				for (double y : yValues) drawn.add(Math.round(y * 100)); // the tag draws a hundredth of each value
				return path;
			}
		};
		tag.setPageContext(new MockPageContext(WebAppContext.servletContext(), chart, new MockHttpServletResponse()));
		tag.setTemplateId(1);
		tag.setFieldToChart("u.UsedMB");
		tag.setDeviceId(915101);
		tag.setTimePeriod(Long.parseLong((String) chart.getAttribute("endTime")) - Long.parseLong((String) chart.getAttribute("startTime")));
		tag.setSeriesField((String) chart.getAttribute("seriesField"));
		tag.setSeriesValue("C:");
		tag.doStartTag();
		// One point is drawn, the C: row of 111 scaled back from hundredths.
		assertEquals("[111]", drawn.toString());
		// the Chart form redraws with another field and time range, sending the parameters of the page that it names
		MockHttpServletRequest redraw = new MockHttpServletRequest("GET", "/RunReportServlet");
		// Finds the page's hidden inputs that echo a request parameter and copies those the chart
		// request had into the redraw request.
		Matcher hidden = Pattern.compile("name=\"(\\w+)\" value=\"<c:out value=\"\\$\\{param\\.\\w+\\}\"/>\"").matcher(page);
		while (hidden.find()) {
			if (chart.getParameter(hidden.group(1)) != null) redraw.addParameter(hidden.group(1), chart.getParameter(hidden.group(1)));
		}
		// The redraw asks for field 103 and time range index 2.
		String[] form = { "runReportState", "4", "templateId", "1", "fieldToChart", "103", "value", "C:", "timeRangeIndex", "2" };
		for (int i = 0; i < form.length; i += 2) {
			redraw.addParameter(form[i], form[i + 1]);
		}
		assertTrue(service(redraw).getForwardedUrl().startsWith("/jsp/Report.jsp"));
		// Range index 2 must span more time than the default range the first page used.
		assertTrue(Long.parseLong((String) redraw.getAttribute("endTime")) - Long.parseLong((String) redraw.getAttribute("startTime"))
				> Long.parseLong((String) chart.getAttribute("endTime")) - Long.parseLong((String) chart.getAttribute("startTime")));
		// the time range list and the Time field of template 1
		assertTrue(((int[]) chart.getAttribute("timeRangeIndexes")).length > 0);
		// Template 1 has exactly one u.Time field.
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM reporter_fields WHERE TemplateId = 1 AND ActualName = 'u.Time'"));
	}

	/** A group's page, opened from its tab menu: the Chart form and the Table link send only the parameters the page was opened with. */
	@Test
	public void aGroupPagesChartAndTableKeepTheGroup() throws Exception {
		jdbc.update("INSERT INTO `groups` (groupId, groupName, groupType) VALUES (915101, 'test group', 'Host Group')");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (915101, 915101)");
		MockHttpServletRequest page = new MockHttpServletRequest("GET", "/RunReportServlet");
		String[] params = { "runReportState", "4", "templateId", "1", "groupId", "915101", "os", "Host Group", "category", "Storage" };
		for (int i = 0; i < params.length; i += 2) {
			page.addParameter(params[i], params[i + 1]);
		}
		assertTrue(service(page).getForwardedUrl().startsWith("/jsp/Report.jsp"));
		String jsp = FileUtils.readFileToString(new File("src/main/webapp/jsp/Report.jsp"));
		// Keeps each block guarded by a non-empty param test only when the group page request had
		// that parameter, and drops the others.
		Matcher ifs = Pattern.compile("<c:if test=\"\\$\\{not empty param\\.(\\w+)\\}\">(.*?)</c:if>").matcher(jsp);
		StringBuffer shown = new StringBuffer();
		while (ifs.find()) {
			ifs.appendReplacement(shown, page.getParameter(ifs.group(1)) == null ? "" : Matcher.quoteReplacement(ifs.group(2)));
		}
		ifs.appendTail(shown);
		// Then fills each ${param.x} from the page request, empty when absent, and the template id
		// with 1.
		Matcher values = Pattern.compile("\\$\\{param\\.(\\w+)\\}").matcher(shown);
		StringBuffer html = new StringBuffer();
		while (values.find()) {
			String value = page.getParameter(values.group(1));
			values.appendReplacement(html, value == null ? "" : Matcher.quoteReplacement(value));
		}
		values.appendTail(html);
		String rendered = html.toString().replace("${template.templateId}", "1");

		MockHttpServletRequest chart = new MockHttpServletRequest("GET", "/RunReportServlet");
		// Sends every hidden input of the rendered form, whether its value is literal or wrapped
		// in c:out.
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"(?:<c:out value=\")?([^\"]*)\"").matcher(rendered);
		while (hidden.find()) {
			chart.addParameter(hidden.group(1), hidden.group(2));
		}
		String[] form = { "fieldToChart", "103", "value", "All", "timeRangeIndex", "2" };
		for (int i = 0; i < form.length; i += 2) {
			chart.addParameter(form[i], form[i + 1]);
		}
		assertTrue(service(chart).getForwardedUrl().startsWith("/jsp/Report.jsp"));
		// Field 103 is charted under the title Free MB, so the form kept the group's parameters.
		assertEquals("Free MB", chart.getAttribute("chartTitle"));

		MockHttpServletRequest table = new MockHttpServletRequest("GET", "/RunReportServlet");
		// Reads the c:param pairs of the tableUrl link and everything after it in the rendered
		// page.
		Matcher link = Pattern.compile("<c:param name=\"(\\w+)\" value=\"([^\"]*)\"/>").matcher(rendered.substring(rendered.indexOf("<c:url var=\"tableUrl\"")));
		while (link.find()) {
			table.addParameter(link.group(1), link.group(2));
		}
		String url = service(table).getForwardedUrl();
		assertTrue(url, url.startsWith("/jsp/"));
		File report = new File(PathUtils.getOutputPath(), (String) table.getAttribute("link"));
		String rows = FileUtils.readFileToString(report);
		report.delete();
		// The table file holds the grouped host's C: row but not D:, which belongs to test-win2
		// outside the group.
		assertTrue(rows, rows.contains(">C:<") && !rows.contains(">D:<"));
	}

	@Test
	public void theTimeRangeSelectOfAReusedTagPreselectsOnlyEachTemplatesDefault() {
		// the container hands one pooled tag to the next run page, which sets no timeRange
		TimeRangeCreatorTag tag = new TimeRangeCreatorTag();
		// Moves the template to another id, loads it there for the tag, then restores its id and
		// sets currentData to 1, so the tag's two templates differ.
		jdbc.update("UPDATE reporter_templates SET TemplateId = 1205487250 WHERE TemplateId = 915101");
		tag.setReportTemplate(ReportTemplateMetaData.getTemplate(1205487250));
		jdbc.update("UPDATE reporter_templates SET TemplateId = 915101, currentData = 1 WHERE TemplateId = 1205487250");
		// The first template preselects the next24hours option.
		assertTrue(tag.generateTimeRangeSelectElementHtml().matches("(?s).*<option value=\"next24hours\" class=\"[0-9/]*\" selected>.*"));

		tag.setReportTemplate(ReportTemplateMetaData.getTemplate(915101));
		String[] selected = tag.generateTimeRangeSelectElementHtml().split(" selected>");
		// Splitting on " selected>" gives two parts only when exactly one option is selected.
		assertEquals(2, selected.length);
		// With the second template, that one selected option is the one with value 24.
		assertTrue(selected[0], selected[0].matches("(?s).*<option value=\"24\" class=\"[0-9/]*\"\\s*"));
	}
}
