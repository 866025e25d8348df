/*
 * Walks the report editor wizard one step per request. Step 0 lists the OS's templates, step 1
 * picks a template, step 2 picks fields and step 3 sets filter, sort, rows, permission and name
 * and saves. The steps share one session, where the report under construction is kept under the
 * key given as timeStamp. setUp inserts template 915401 with two fields, and tearDown removes
 * reports, fields and the template in that order. A repeated report name is refused with an error
 * on the filter page.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Creating a report: choose a template of the OS, its fields, then a filter, order and name; the
 * report is stored for the user, and a second report of the same name is refused.
 */
public class ReportEditServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * One session serves every request of a test, so the report built in steps 1 and 2 is still
	 * there for step 3.
	 */
	private final MockHttpSession session = new MockHttpSession();

	@Before
	public void setUp() {
		// Clears rows a failed earlier run may have left before inserting the fixed template and
		// field ids.
		tearDown();
		jdbc.update("INSERT INTO reporter_templates (OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, timeField, numRows)"
				+ " VALUES ('testEdit', 'test Edit hosts', 915401, 'Test', 'devices d', '', 2, 'f', '', 50)");
		// Field 915401 maps to d.DeviceHostName and is preselected; 915402 maps to d.HostOS and is
		// not.
		jdbc.update("INSERT INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, Selected, SortOrder) VALUES"
				+ " (915401, 915401, 'd.DeviceHostName', 'Host', '1', 1), (915402, 915401, 'd.HostOS', 'OS', '0', 2)");
		session.setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
	}

	@After
	public void tearDown() {
		// Reports and fields go before the template they refer to.
		jdbc.update("DELETE FROM reporter_reports WHERE TemplateId = 915401");
		jdbc.update("DELETE FROM reporter_fields WHERE TemplateId = 915401");
		jdbc.update("DELETE FROM reporter_templates WHERE TemplateId = 915401");
	}

	/**
	 * Runs one wizard step, given by editReportState, with timeStamp testts as the session key and
	 * the extra name/value pairs. A new servlet is made for each call, so only the session carries
	 * state between steps. The forwarded URL is stored on the request as forwardedUrl so callers
	 * read both it and the servlet's attributes from one object.
	 */
	private MockHttpServletRequest request(int state, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/ReportEditServlet");
		request.setSession(session);
		request.addParameter("actionName", "createNewReport");
		request.addParameter("editReportState", String.valueOf(state));
		request.addParameter("timeStamp", "testts");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		ReportEditServlet servlet = new ReportEditServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		return request;
	}

	private MockHttpServletRequest save(String name) throws Exception {
		request(1, "templateId", "915401", "selectedOS", "testEdit");
		request(2, "selectedFields", "915401", "selectedFields", "915402");
		// Step 3 names the filter with spaces and the sort as "field DESC"; saveAsNew true asks
		// for a new report row.
		return request(3, "filters", "AND 915402 = test<<SPACE>>OS", "sortBys", "915401 DESC", "reportRows", "20",
				"ReportPermission", "2", "reportName", name, "description", "test hosts", "saveAsNew", "true");
	}

	@Test
	public void createsAReportFromATemplate() throws Exception {
		MockHttpServletRequest choose = request(0, "selectedOS", "testEdit");
		// Step 0 echoes the selected OS in the URL and offers the test template first.
		assertEquals("/jsp/ReportEditChooseTemplate.jsp?selectedOS=testEdit", choose.getAttribute("forwardedUrl"));
		assertEquals(915401, ((ReportTemplate) ((List) choose.getAttribute("templates")).get(0)).getTemplateId());

		assertEquals("/jsp/ReportEditChooseFields.jsp?timeStamp=testts",
				request(1, "templateId", "915401", "selectedOS", "testEdit").getAttribute("forwardedUrl"));
		assertEquals("/jsp/ReportEditChooseFilters.jsp", request(2, "selectedFields", "915401", "selectedFields", "915402").getAttribute("forwardedUrl"));
		// After step 2, the Report kept in the session under testts holds both chosen fields.
		assertEquals(2, ((Report) session.getAttribute("testts")).getFields().size());

		assertEquals("/ReportList.do?actionName=listReports", save("test my hosts").getAttribute("forwardedUrl"));
		Map row = jdbc.queryForMap("SELECT * FROM reporter_reports WHERE TemplateId = 915401");
		assertEquals("test my hosts", row.get("ReportName"));
		assertEquals("915401,915402", row.get("SelectedFields"));
		assertEquals("915401 DESC", row.get("SortBy"));
		// The stored filter has each space replaced by an underscore: "AND 915402 =
		// test<<SPACE>>OS" becomes "AND_915402_=_test<<SPACE>>OS".
		assertEquals("AND_915402_=_test<<SPACE>>OS", row.get("filter"));
		assertEquals(2, ((Number) row.get("ReportPermission")).intValue());
		assertEquals(20, ((Number) row.get("numRows")).intValue());
		// A successful save removes the wizard's Report from the session.
		assertNull(session.getAttribute("testts"));

		MockHttpServletRequest again = save("test my hosts");
		assertEquals("/jsp/ReportEditChooseFilters.jsp", again.getAttribute("forwardedUrl"));
		assertTrue(((String) again.getAttribute("errorMsg")).contains("already in use"));
		// The refused second save adds no row, so the template still has exactly one report.
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM reporter_reports WHERE TemplateId = 915401"));
	}

	@Test
	public void aNewReportAfterAQuickReportGetsAPositiveId() throws Exception {
		// A quick report with the negative id -915401 already exists for the template before the
		// new report is saved.
		jdbc.update("INSERT INTO reporter_reports (ReportId, UserId, ReportPermission, ReportName, TemplateId, os) VALUES (-915401, 1, 3, 'test quick', 915401, 'testEdit')");
		save("test mine");
		// The new report must get an id above zero despite that negative row.
		assertTrue(jdbc.queryForInt("SELECT ReportId FROM reporter_reports WHERE ReportName = 'test mine'") > 0);
	}
}
