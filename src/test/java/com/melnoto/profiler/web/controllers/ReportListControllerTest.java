/*
 * Seeds one report template and three reports for OS 'testOS', two owned by user 1 and one by user
 * 2. It then drives /ReportList.do as user 1 through listing, marking a favourite, listing
 * favourites only, deleting and scheduling. Every request carries reportListState 0 and the OS.
 * names() joins the listed report names into one string, so list content and order can be compared
 * at once. Seeding and cleanup both use ids 915201 to 915203.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.Report;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The report list: the user's own reports of an OS, favourites only on request, and deleting one.
 */
public class ReportListControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		// Runs the cleanup first, so rows left by an interrupted run cannot make the inserts fail.
		tearDown();
		jdbc.update("INSERT INTO reporter_templates (OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, timeField)"
				+ " VALUES ('testOS', 'test List', 915201, 'Test', 'devices d', '', 2, 'f', '')");
		jdbc.update("INSERT INTO reporter_reports (ReportId, UserId, ReportName, TemplateId, os) VALUES"
				+ " (915201, 1, 'test first', 915201, 'testOS'), (915202, 1, 'test second', 915201, 'testOS'), (915203, 2, 'test other user', 915201, 'testOS')");
	}

	@After
	public void tearDown() {
		// Favourites go first, then reports, then the template, the reverse of how the rows refer
		// to each other by reportId and TemplateId.
		jdbc.update("DELETE FROM user_favorite_reports WHERE reportId BETWEEN 915201 AND 915203");
		jdbc.update("DELETE FROM reporter_reports WHERE ReportId BETWEEN 915201 AND 915203");
		jdbc.update("DELETE FROM reporter_templates WHERE TemplateId = 915201");
	}

	private ModelAndView handle(String action, String... params) throws Exception {
		// The request URI carries /app, but the controller is found by its bean name
		// "/ReportList.do".
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ReportList.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", action);
		request.addParameter("reportListState", "0");
		request.addParameter("reportListOs", "testOS");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return ((Controller) WebAppContext.web().getBean("/ReportList.do")).handleRequest(request, new MockHttpServletResponse());
	}

	private static String names(ModelAndView mav) {
		StringBuilder sb = new StringBuilder();
		// Uses raw List and Iterator and casts each element to Report. A comma goes only between
		// names, so two reports give "test first,test second" and an empty list gives "".
		for (Iterator it = ((List) mav.getModel().get("reportList")).iterator(); it.hasNext();) {
			sb.append(((Report) it.next()).getReportName()).append(it.hasNext() ? "," : "");
		}
		return sb.toString();
	}

	@Test
	public void listsFiltersAndDeletesTheUsersReports() throws Exception {
		ModelAndView list = handle("listReports");
		assertEquals("ReportList", list.getViewName());
		// Report 915203 belongs to user 2 and is left out, and user 1's two reports are expected
		// in this order.
		assertEquals("test first,test second", names(list));
		assertEquals("myReports", list.getModel().get("reportLevel"));

		// The toggle makes 915202 a favourite of user 1, so the favourites-only list that follows
		// holds just that report.
		handle("toggleFavorite", "reportId", "915202");
		assertEquals("test second", names(handle("listReports", "showOnlyFavorites", "on")));

		// Deleting returns the refreshed list, which already lacks 915201.
		assertEquals("test second", names(handle("deleteReport", "reportId", "915201")));
		// Scheduling forwards to ScheduleReportServlet instead of rendering a view.
		assertTrue(handle("scheduleReport", "reportId", "915202").getViewName().startsWith("forward:/ScheduleReportServlet?scheduleState=chooseScheduleForReport"));
	}
}
