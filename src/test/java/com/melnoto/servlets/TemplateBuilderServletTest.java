/*
 * Drives the report template builder through its states; each call posts a state plus name/value
 * pairs as user 1 to a fresh servlet. The main test follows a template from its first save, which
 * takes fields from the chosen raw table, through dropping fields, editing one and listing. Other
 * tests create a quick report, round-trip the edit page's table selection and try an SQL upload at
 * two admin levels. Every row is tied to the name 'test tb' or table id 915901, and clean removes
 * them both before and after each test.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.reporter.Table;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.support.WebAppContext;

/**
 * Building a report template: a new template takes the columns of its table as fields, columns
 * can be left out, and a field can be edited. A root administrator may load templates from SQL.
 */
public class TemplateBuilderServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	@After
	public void clean() {
		// Rows pointing at a template go before the template itself, because their subqueries find
		// its id by name and would match nothing once it is gone.
		jdbc.update("DELETE FROM reporter_templates_to_tables WHERE TableId = 915901");
		jdbc.update("DELETE FROM reporter_tables WHERE tableId = 915901");
		jdbc.update("DELETE FROM reporter_reports WHERE TemplateId IN (SELECT TemplateId FROM reporter_templates WHERE Name = 'test tb')");
		jdbc.update("DELETE FROM reporter_fields WHERE TemplateId IN (SELECT TemplateId FROM reporter_templates WHERE Name = 'test tb')");
		jdbc.update("DELETE FROM reporter_templates WHERE Name = 'test tb'");
	}

	/**
	 * The forwarded URL is stored as a request attribute, so one returned object carries both the
	 * chosen page and the attributes the servlet set.
	 */
	private MockHttpServletRequest service(String state, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/TemplateBuilderServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("state", state);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		TemplateBuilderServlet servlet = new TemplateBuilderServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		return request;
	}

	private List fields(int templateId) {
		// Ordering by FieldId fixes the list order so it can be compared as a string.
		return jdbc.queryForList("SELECT ActualName FROM reporter_fields WHERE TemplateId = ? ORDER BY FieldId", String.class, templateId);
	}

	@Test
	public void buildsATemplateFromATable() throws Exception {
		MockHttpServletRequest one = service("saveTemplateOne", "name", "test tb", "Category", "Status", "selectedOsList", "testTB",
				"rawTable", "ent_sum_uptime", "summaryTable", "", "os", "testTB");
		assertEquals("/jsp/TemplateFields.jsp", one.getAttribute("forwardedUrl"));
		int templateId = jdbc.queryForInt("SELECT TemplateId FROM reporter_templates WHERE Name = 'test tb'");
		// The first save gives one field per column: Time, upTime and downTime from the uptime
		// table, plus the host name and IP address columns.
		assertEquals("[Time, upTime, downTime, DeviceHostName, DeviceIPAddress]", fields(templateId).toString());

		// availableFields is posted twice, so the servlet sees two values; those two fields are
		// the ones missing from the list that follows.
		assertEquals("/jsp/TemplateEdit.jsp", service("saveTemplateTwo", "templateId", String.valueOf(templateId),
				"availableFields", "downTime", "availableFields", "DeviceIPAddress").getAttribute("forwardedUrl"));
		assertEquals("[Time, upTime, DeviceHostName]", fields(templateId).toString());

		int upTime = jdbc.queryForInt("SELECT FieldId FROM reporter_fields WHERE TemplateId = ? AND ActualName = 'upTime'", templateId);
		// Every attribute the field form posts is sent, but only DisplayName and Chartable are
		// checked afterwards.
		service("saveField", "fieldId", String.valueOf(upTime), "templateId", String.valueOf(templateId), "actualName", "upTime / 1000",
				"displayName", "Up (s)", "selected", "t", "units", "s", "conversionMethod", "0", "data", "0", "description", "Up time",
				"chartable", "1", "pieChartable", "0", "groupable", "0", "trendable", "1", "rulable", "0", "forecastable", "0",
				"currentHistoricalType", "0", "rawSummaryType", "0", "order", "2", "summaryFunction", "1", "summaryFunctionCurrent", "1",
				"dataKeyTypeId", "0", "access", "0", "alwaysInclude", "0");
		assertEquals("Up (s)", jdbc.queryForObject("SELECT DisplayName FROM reporter_fields WHERE FieldId = ?", String.class, upTime));
		assertEquals(1, jdbc.queryForInt("SELECT Chartable FROM reporter_fields WHERE FieldId = ?", upTime));

		MockHttpServletRequest list = service("listTemplates");
		// startsWith leaves room for a query string after the page name.
		assertTrue(((String) list.getAttribute("forwardedUrl")).startsWith("/jsp/TemplateList.jsp"));
		boolean listed = false;
		for (Object t : (List) list.getAttribute("templates")) {
			// The or-assignment keeps listed true once any template carries the name.
			listed |= "test tb".equals(((ReportTemplate) t).getName());
		}
		assertTrue(listed);
	}

	/** A quick report of a template for an OS is saved under the template's name, with a negative id. */
	@Test
	public void createsAQuickReportNamedAfterTheTemplate() throws Exception {
		service("saveTemplateOne", "name", "test tb", "Category", "Status", "selectedOsList", "testTB", "rawTable", "ent_sum_uptime",
				"summaryTable", "", "os", "testTB");
		String templateId = String.valueOf(jdbc.queryForInt("SELECT TemplateId FROM reporter_templates WHERE Name = 'test tb'"));
		MockHttpServletRequest quick = service("createQuickReport", "templateId", templateId, "os", "testTB");
		assertEquals("", quick.getAttribute("errorMsg"));
		// The quick report is found by its template, its OS and a negative ReportId, and its name
		// must equal the template's.
		assertEquals("test tb", jdbc.queryForObject("SELECT ReportName FROM reporter_reports WHERE TemplateId = ? AND os = 'testTB' AND ReportId < 0",
				String.class, Integer.valueOf(templateId)));
	}

	/** The edit page lists the template's tables selected, so saving it as posted keeps them; posting none clears them. */
	@Test
	public void savingTheEditedTemplateKeepsItsTables() throws Exception {
		service("saveTemplateOne", "name", "test tb", "Category", "Status", "selectedOsList", "testTB", "rawTable", "ent_sum_uptime",
				"summaryTable", "", "os", "testTB");
		String templateId = String.valueOf(jdbc.queryForInt("SELECT TemplateId FROM reporter_templates WHERE Name = 'test tb'"));
		// A reporter_tables row with the fixed id 915901 is linked to the template by hand, so
		// clean can remove both by that id.
		jdbc.update("INSERT INTO reporter_tables (tableId, tableName, alias) VALUES (915901, 'ent_sum_uptime', 'a')");
		jdbc.update("INSERT INTO reporter_templates_to_tables (TemplateId, TableId) VALUES (?, 915901)", Integer.valueOf(templateId));

		MockHttpServletRequest edit = service("editTemplate", "templateId", templateId);
		assertEquals("/jsp/TemplateEdit.jsp", edit.getAttribute("forwardedUrl"));
		List tables = ((ReportTemplate) edit.getAttribute("template")).getTables();
		assertEquals(1, tables.size());
		// The id is read from the template the edit page received, which ties the save below to
		// what the page lists.
		String tableId = String.valueOf(((Table) tables.get(0)).getTableId());

		String[] page = {"templateId", templateId, "name", "test tb", "Category", "Status", "selectedOsList", "testTB", "rawTable",
				"ent_sum_uptime", "summaryTable", "", "data", "0", "charting", "f", "join", "", "loopFor", "", "chartingSeries", "",
				"queryType", "1", "groupBy", "", "groupByCurrent", "", "description", "", "hasDataKeys", "0", "numRows", "250", "access", "0",
				"currentData", "0", "summaryUnitIndexes", "", "defaultTimeRangeValue", "0", "defaultSortBy", "", "filter", "",
				"deviceType", "1", "deviceString", "a.DeviceId", "timeField", "Time", "display", "0", "sortable", "true", "osString", ""};
		// copyOf grows the array by two slots, so one selectedTables pair is appended while page
		// itself stays without it.
		String[] withTables = java.util.Arrays.copyOf(page, page.length + 2);
		withTables[page.length] = "selectedTables";
		withTables[page.length + 1] = tableId;
		assertTrue(((String) service("saveTemplateThree", withTables).getAttribute("forwardedUrl")).startsWith("/jsp/TemplateList.jsp"));
		String links = "SELECT COUNT(*) FROM reporter_templates_to_tables WHERE TemplateId = " + templateId + " AND TableId = 915901";
		assertEquals(1, jdbc.queryForInt(links));

		// Posting page as it is, with no selectedTables, removes the link row.
		service("saveTemplateThree", page);
		assertEquals(0, jdbc.queryForInt(links));
	}

	@Test
	public void onlyARootAdministratorLoadsSql() throws Exception {
		User user = SecurityMetaData.getUser(1);
		// isAdmin 5 runs before 1. The refused upload must find no row, then the allowed upload
		// inserts the single row counted as 1. In the other order that row would already exist
		// when 5 is checked.
		for (int isAdmin : new int[] { 5, 1 }) {
			MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/TemplateBuilderServlet");
			request.addParameter("state", "loadSql");
			request.setContentType("multipart/form-data; boundary=b");
			// The multipart body has one file part named file, whose content is a single INSERT;
			// boundary b matches the content type above.
			request.setContent(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"t.sql\"\r\n\r\n"
					+ "INSERT INTO reporter_tables (tableId, tableName, alias) VALUES (915901, 'ent_sum_uptime', 'a')\r\n--b--\r\n").getBytes());
			// The same User object is changed on each pass and put into that pass's new session.
			user.setIsAdmin(isAdmin);
			request.getSession().setAttribute("sessionCurrentUser", user);
			TemplateBuilderServlet servlet = new TemplateBuilderServlet();
			servlet.init(new MockServletConfig(WebAppContext.servletContext()));
			servlet.service(request, new MockHttpServletResponse());
			assertEquals(isAdmin == 1 ? 1 : 0, jdbc.queryForInt("SELECT COUNT(*) FROM reporter_tables WHERE tableId = 915901"));
		}
	}
}
