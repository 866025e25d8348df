/*
 * Checks that report filters posted to the report edit servlet are saved with the report, read
 * back with the typed value intact, and turned into SQL conditions. Each test first clears and
 * then seeds a template, its two fields and two devices. It then posts a new report, reads the
 * stored filters through ReporterMetaData, and runs their SQL against the devices table. The
 * seeded device names differ only at the quote and the underscore, so only an exact match picks
 * one of them.
 */
package com.melnoto.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.servlets.ReportEditServlet;
import com.melnoto.support.WebAppContext;

/**
 * The filters a user sets on a report: saved with the report and read back unchanged, and turned
 * into SQL conditions that select by the value as typed (quotes, blanks and underscores included).
 */
public class FilterElementTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		// Clears rows left by an interrupted earlier run first, so the inserts with fixed ids do
		// not collide.
		tearDown();
		jdbc.update("INSERT INTO reporter_templates (OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, timeField) "
				+ "VALUES ('test', 'test hosts', 345301, 'Hosts', 'devices a', '', 1, 'f', '')");
		// Field 345311 maps to a.DeviceHostName and 345312 to a.HostOS. The posted filters refer
		// to these ids, and the stored SQL uses the actual names.
		jdbc.update("INSERT INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, SortOrder) VALUES "
				+ "(345311, 345301, 'a.DeviceHostName', 'Host', 1), (345312, 345301, 'a.HostOS', 'OS', 2)");
		// The doubled quote stores a single quote, so the names are "test it's_x" and "test
		// its-x".
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, HostOS) VALUES (345031, 'test it''s_x', 'testos'), (345032, 'test its-x', 'testos')");
	}

	@After
	public void tearDown() {
		// Rows that refer to the template are removed before the template itself.
		jdbc.update("DELETE FROM reporter_reports WHERE TemplateId = 345301");
		jdbc.update("DELETE FROM reporter_fields WHERE TemplateId = 345301");
		jdbc.update("DELETE FROM reporter_templates WHERE TemplateId = 345301");
		jdbc.update("DELETE FROM devices WHERE DeviceId IN (345031, 345032)");
	}

	@Test
	public void aSavedReportKeepsItsFiltersAndTheyMatchTheValuesTyped() throws Exception {
		ReportEditServlet servlet = new ReportEditServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/ReportEditServlet");
		// Name and value pairs are flattened into one array, so the loop below steps by two.
		String[] params = { "actionName", "createNewReport", "editReportState", "3", "templateId", "345301", "timeStamp", "testts",
				"selectedOS", "test", "ReportPermission", "1", "reportName", "test report", "saveAsNew", "true", "selectedTimeZone", "UTC" };
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		// Each filter is "connector fieldId operator value". The test expects <<SPACE>> to come
		// back as a blank in the stored value.
		request.addParameter("filters", new String[] { "AND 345311 = test<<SPACE>>it's_x", "OR 345312 like testo%" });
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// Success shows as a forward to the report list, with no page included.
		assertNull(response.getIncludedUrl());
		assertEquals("/ReportList.do?actionName=listReports", response.getForwardedUrl());

		// queryForInt fails unless exactly one report exists for the template, which the cleanup
		// keeps true.
		int reportId = jdbc.queryForInt("SELECT ReportId FROM reporter_reports WHERE TemplateId = 345301");
		List<?> filters = ReporterMetaData.getReport(reportId).getFilters();
		assertEquals(2, filters.size());
		FilterElement host = (FilterElement) filters.get(0);
		assertEquals("test it's_x", host.getValue());
		// Without an argument, the filter uses the actual column name and backslash-escapes the
		// quote in the value.
		assertEquals(" AND a.DeviceHostName = 'test it\\'s_x' ", host.getFilter());
		// With true, the filter uses the field's display name in backticks instead of its column.
		assertEquals(" OR `OS` like 'testo%' ", ((FilterElement) filters.get(1)).getFilter(true));

		// The value is compared with "=", so the underscore matches only itself and device 345032
		// ("test its-x") is not selected.
		assertEquals(345031, jdbc.queryForInt("SELECT a.DeviceId FROM devices a WHERE 1 = 1" + host.getFilter()));
		// Appended to "1 = 0", the OR condition alone decides the match, and both devices' HostOS
		// "testos" match 'testo%'.
		assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM devices a WHERE 1 = 0" + ((FilterElement) filters.get(1)).getFilter(false)));
		// A FilterTemplate built from raw SQL gives the same text whichever naming is asked for.
		FilterTemplate own = new FilterTemplate(" AND a.DeviceId = 345032 ");
		assertEquals(own.getFilter(false), own.getFilter(true));
		assertEquals(345032, jdbc.queryForInt("SELECT a.DeviceId FROM devices a WHERE a.HostOS = 'testos'" + own.getFilter()));
	}
}
