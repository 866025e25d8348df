/*
 * Exercises ScheduleReportServlet through its scheduleState values, using report fixture rows with
 * id 915001 and a local GreenMail SMTP server. setUp clears old rows and inserts a template, one
 * field, a report and a device. It then starts the mail server on port 3727 and points the
 * mail.smtp host and port system properties at it. tearDown restores the port property, stops the
 * server and deletes the rows again. The tests save a schedule, attach the report, run the
 * schedule and read the delivered message. They also check that another user's schedule is left
 * alone, and that a scheduled report whose report row is missing does not keep the others from
 * being mailed.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * A report schedule is saved with its frequency and first run time, a report is added to it, and
 * running it mails the report, in the message body, to the recipients.
 */
public class ScheduleReportServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private GreenMail smtp;
	/**
	 * Value of mail.smtp.port before setUp changed it, or null when it was unset; tearDown puts it
	 * back.
	 */
	private String port;

	@Before
	public void setUp() {
		// Deleting first removes rows left by a run that stopped before tearDown, so the fixed-id
		// inserts below don't collide.
		tearDownData();
		// ScheduleTimeRangeIndexes '1,2' lists two time ranges, which the createScheduledReport
		// step later shows as two time periods. RawTable devices d with deviceString d.DeviceId
		// lets the report read device rows, including the test-host row inserted below.
		jdbc.update("INSERT INTO reporter_templates (OS, Name, TemplateId, Category, RawTable, SummaryTable, Data, Chart, JoinStatement,"
				+ " ScheduleTimeRangeIndexes, QuickReportOptions, DefaultSortBy, deviceType, timeField, deviceString, numRows)"
				+ " VALUES ('Windows', 'test Hosts', 915001, 'Test', 'devices d', '', 2, 'f', '', '1,2', '', '', 1, '', 'd.DeviceId', 100)");
		// The single selected field reads d.DeviceHostName, which is how test-host ends up in the
		// mailed body.
		jdbc.update("INSERT INTO reporter_fields (FieldId, TemplateId, ActualName, DisplayName, Selected, Chartable, SortOrder)"
				+ " VALUES (915001, 915001, 'd.DeviceHostName', 'Host Name', '1', 0, 1)");
		// The report belongs to user 1, the same user that every request puts in the session.
		// SelectedFields names field 915001.
		jdbc.update("INSERT INTO reporter_reports (ReportId, UserId, ReportName, TemplateId, SelectedFields, os) VALUES (915001, 1, 'test Hosts report', 915001, '915001', 'Windows')");
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (915001, 'test-host', 'Windows')");
		smtp = new GreenMail(new ServerSetup(3727, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		port = System.getProperty("mail.smtp.port");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "3727");
	}

	@After
	public void tearDown() {
		// Restores the saved port, or clears the property when none was set before setUp.
		if (port == null) System.clearProperty("mail.smtp.port"); else System.setProperty("mail.smtp.port", port);
		smtp.stop();
		tearDownData();
	}

	private void tearDownData() {
		// Removes every row a test may create. Schedules are matched by the 'test ' name prefix
		// because their ids are generated.
		jdbc.update("DELETE FROM scheduled_reports WHERE reportId = 915001");
		jdbc.update("DELETE FROM reporter_schedules WHERE name LIKE 'test %'");
		jdbc.update("DELETE FROM reporter_reports WHERE ReportId = 915001");
		jdbc.update("DELETE FROM reporter_fields WHERE TemplateId = 915001");
		jdbc.update("DELETE FROM reporter_templates WHERE TemplateId = 915001");
		jdbc.update("DELETE FROM devices WHERE deviceId = 915001");
	}

	/**
	 * Each call uses a newly initialized servlet, puts user 1 in the session and adds
	 * schedulePath=schedulePathSchedule to the request. The null-include check runs before the
	 * caller reads the forward target.
	 */
	private MockHttpServletResponse service(MockHttpServletRequest request) throws Exception {
		ScheduleReportServlet servlet = new ScheduleReportServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("schedulePath", "schedulePathSchedule");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		return response;
	}

	/**
	 * Every request is a POST whose scheduleState parameter picks the servlet action.
	 */
	private MockHttpServletRequest request(String state) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/ScheduleReportServlet");
		request.addParameter("scheduleState", state);
		return request;
	}

	@Test
	public void runningAScheduleMailsItsReports() throws Exception {
		// The run time is three hours ahead. For example, at 10:15 the hour is 13, so the
		// frequency is stored as Daily-1,2,3,4,5,6,7-13:30 and nextRunTime falls at 13:30.
		Calendar in3Hours = Calendar.getInstance();
		in3Hours.add(Calendar.HOUR_OF_DAY, 3);
		MockHttpServletRequest save = request("saveSchedule");
		save.addParameter("name", "test nightly");
		save.addParameter("frequency", "Daily");
		save.addParameter("hourToRun", String.valueOf(in3Hours.get(Calendar.HOUR_OF_DAY)));
		save.addParameter("minuteToRun", "30");
		save.addParameter("selectedRecipients", "testreader@example.com");
		save.addParameter("schedulePublish", "3");
		save.addParameter("scheduleEmail", "1");
		// A successful save forwards back to the listAllSchedules action rather than straight to a
		// JSP.
		assertEquals("/ScheduleReportServlet?scheduleState=listAllSchedules", service(save).getForwardedUrl());
		// The generated schedule id is looked up by name, since the forward does not carry it.
		int scheduleId = jdbc.queryForInt("SELECT scheduleId FROM reporter_schedules WHERE name = 'test nightly'");
		// Daily is stored with all seven day numbers, followed by hour:minute.
		assertEquals("Daily-1,2,3,4,5,6,7-" + in3Hours.get(Calendar.HOUR_OF_DAY) + ":30",
				jdbc.queryForObject("SELECT frequency FROM reporter_schedules WHERE scheduleId = ?", String.class, scheduleId));
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(jdbc.queryForLong("SELECT nextRunTime FROM reporter_schedules WHERE scheduleId = ?", scheduleId));
		assertEquals(in3Hours.get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));
		// Whatever the date, the next run time must lie in the future.
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());

		MockHttpServletRequest choose = request("createScheduledReport");
		choose.addParameter("scheduleId", String.valueOf(scheduleId));
		choose.addParameter("reportId", "915001");
		// Opening the add-report form for report 915001 lists the two time periods from the
		// template's '1,2' ranges.
		assertTrue(service(choose).getForwardedUrl().startsWith("/jsp/ScheduledReport.jsp"));
		assertEquals(2, ((List) choose.getAttribute("timePeriods")).size());

		MockHttpServletRequest add = request("saveScheduledReport");
		add.addParameter("scheduleId", String.valueOf(scheduleId));
		add.addParameter("reportId", "915001");
		add.addParameter("scheduledReportName", "test hosts");
		add.addParameter("timePeriodIndex", "1");
		add.addParameter("format", "html");
		add.addParameter("optionTitles", "");
		service(add);
		// Exactly one scheduled report named test hosts is attached to the schedule.
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM scheduled_reports WHERE scheduleId = ? AND scheduledReportName = 'test hosts'", scheduleId));

		MockHttpServletRequest run = request("runSchedule");
		run.addParameter("scheduleId", String.valueOf(scheduleId));
		service(run);
		// waitForIncomingEmail waits up to 5000 ms for one message and returns false if none
		// arrives in time.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		// The subject is the schedule name, the first recipient is the one selected, and the html
		// report in the body contains the device host name.
		assertEquals("test nightly", mail.getSubject());
		assertEquals("testreader@example.com", mail.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mail).contains("test-host"));
	}

	/** Saves a schedule that mails testreader@example.com daily at 1:30 and returns its id. */
	private int saveDailySchedule(String name) throws Exception {
		// Parameters are laid out as name, value pairs and added two at a time.
		MockHttpServletRequest save = request("saveSchedule");
		String[] params = { "name", name, "frequency", "Daily", "hourToRun", "1", "minuteToRun", "30", "selectedRecipients", "testreader@example.com",
				"schedulePublish", "3", "scheduleEmail", "1" };
		for (int i = 0; i < params.length; i += 2) {
			save.addParameter(params[i], params[i + 1]);
		}
		service(save);
		return jdbc.queryForInt("SELECT scheduleId FROM reporter_schedules WHERE name = ?", name);
	}

	@Test
	public void anotherUsersScheduleIsNeitherShownRunNorDeleted() throws Exception {
		int scheduleId = saveDailySchedule("test others");
		// Reassigning the schedule to user 3 makes it another user's, while the session user stays
		// 1.
		jdbc.update("UPDATE reporter_schedules SET userId = 3 WHERE scheduleId = ?", scheduleId);
		// Edit, run and delete each forward to ScheduleList.jsp. The state is the assertion
		// message, so a failure names the action.
		for (String state : new String[] { "editSchedule", "runSchedule", "deleteSchedule" }) {
			MockHttpServletRequest request = request(state);
			request.addParameter("scheduleId", String.valueOf(scheduleId));
			assertEquals(state, "/jsp/ScheduleList.jsp", service(request).getForwardedUrl());
		}
		// The row still exists, so the delete was refused.
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM reporter_schedules WHERE scheduleId = ?", scheduleId));
	}

	@Test
	public void aDeletedReportDoesNotStopTheOtherReportsOfTheSchedule() throws Exception {
		int scheduleId = saveDailySchedule("test daily");
		// Inserts, directly, a scheduled report that points at report id 915002, which has no
		// reporter_reports row.
		jdbc.update("INSERT INTO scheduled_reports (scheduledReportName, scheduleId, reportId, reportName, timePeriodIndex, format, executionOrder)"
				+ " VALUES ('test deleted', ?, 915002, 'test deleted report', 1, 'html', 0)", scheduleId);
		try {
			MockHttpServletRequest add = request("saveScheduledReport");
			String[] report = { "scheduleId", String.valueOf(scheduleId), "reportId", "915001", "scheduledReportName", "test kept", "timePeriodIndex", "1",
					"format", "html", "optionTitles", "" };
			for (int i = 0; i < report.length; i += 2) {
				add.addParameter(report[i], report[i + 1]);
			}
			service(add);

			MockHttpServletRequest run = request("runSchedule");
			run.addParameter("scheduleId", String.valueOf(scheduleId));
			service(run);
			// The mail still arrives and contains test-host, so the missing report did not stop
			// the kept one.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			assertTrue(GreenMailUtil.getBody(smtp.getReceivedMessages()[0]).contains("test-host"));
		} finally {
			jdbc.update("DELETE FROM scheduled_reports WHERE reportId = 915002");
			for (File file : new File(PathUtils.getOutputPath()).listFiles()) {
				if (file.getName().startsWith("test_kept_")) file.delete();
			}
		}
	}
}
