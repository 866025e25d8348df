/*
 * Tests the round trip of chart parameters through JsonDepositoryUtils. setUp points PathUtils at
 * a fresh temporary webapp folder and seeds one device with two Daily summary rows a day apart and
 * one Weekly row. chart builds a one-field report over that period, stores its parameters in a
 * mock session and withdraws the resulting ChartModel. tearDown removes the rows and the folder,
 * then points PathUtils back at the shared servlet context. The tests check the series points,
 * name, colour and legend, and the message about the point limit.
 */
package com.melnoto.profiler.web.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.melnoto.chart.GenerateChartParameters;
import com.melnoto.domain.Field;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.presentation.reports.models.ChartModel;
import com.melnoto.presentation.reports.models.ChartSeriesModel;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * A report page keeps its chart parameters in the session; the chart then fetches its series
 * from the database as the model of the JSON chart.
 */
public class JsonDepositoryUtilsTest {

	/**
	 * Device id shared by the devices row and the summary rows; setUp and tearDown delete by it,
	 * so the assertions see only the rows inserted here.
	 */
	private static final int SERVER = 916017;
	private static final long T1 = 1700000000000L;
	/**
	 * One day after T1 in milliseconds, so the two Daily rows are two separate points of the
	 * series.
	 */
	private static final long T2 = T1 + 86400000L;
	private JdbcTemplate jdbc;
	private File webapp;

	@Before
	public void setUp() throws Exception {
		jdbc = WebAppContext.jdbc();
		// createTempFile reserves a unique name as a file; deleting it and making a directory
		// under the same name gives a fresh, empty webapp folder.
		webapp = File.createTempFile("webapp", "");
		webapp.delete();
		webapp.mkdirs();
		// Points PathUtils at the temporary folder so paths resolved by the chart code fall there;
		// tearDown resets it to the shared context.
		new PathUtils().contextInitialized(new javax.servlet.ServletContextEvent(
				new MockServletContext("file:" + webapp.getAbsolutePath(), new FileSystemResourceLoader())));
		// Clears rows an aborted earlier run may have left before inserting.
		tearDownRows();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName) VALUES (?, 'test-backup-server')", SERVER);
		// The Weekly row shares T2 with a Daily one, so the test can tell whether the report's
		// Daily unit filters the rows: the expected points are the Daily 1024 at T1 and 3072 at
		// T2, not the Weekly 99.
		jdbc.update("INSERT INTO ent_bu_server_summary (DeviceId, Time, SummaryUnit, backedupAmount) VALUES (?, ?, 'Daily', 1024), (?, ?, 'Daily', 3072),"
				+ " (?, ?, 'Weekly', 99)", SERVER, T1, SERVER, T2, SERVER, T2);
	}

	private void tearDownRows() {
		jdbc.update("DELETE FROM ent_bu_server_summary WHERE DeviceId = ?", SERVER);
		jdbc.update("DELETE FROM devices WHERE deviceId = ?", SERVER);
	}

	@After
	public void tearDown() throws Exception {
		tearDownRows();
		FileUtils.deleteDirectory(webapp);
		new PathUtils().contextInitialized(new javax.servlet.ServletContextEvent(WebAppContext.servletContext()));
	}

	/**
	 * Builds the field, template and report for one chart and returns what the depository yields;
	 * conversionMethod and limitOfPoints are the only values the tests vary.
	 */
	private ChartModel chart(int conversionMethod, int limitOfPoints) throws Exception {
		Field backedUp = new Field(916017, 916017, "a.backedupAmount", "Backed Up", true, "KB", conversionMethod, 0, "", true, false,
				false, false, false, false, 0, 0, 0, 0, 0, 0, false);
		ReportTemplate template = new ReportTemplate(916017, "Backup amounts", "Backup", null, "ent_bu_server_summary", "ent_bu_server_summary",
				0, true, "", null, null, 0, "", "", null, null, null, backedUp, 0, null, null, null, "", 0, "a.DeviceId", "a.Time", 0, 0, 0, 0,
				false, false, false, "");
		Report report = new Report(template);
		// The period starts one second before T1 and ends one second after T2, so both sample rows
		// fall inside it whether the bounds are inclusive or not.
		report.setStartTime(T1 - 1000);
		report.setEndTime(T2 + 1000);
		report.setData("Daily");
		// The FROM clause names the summary table a and devices b, matching the a.backedupAmount,
		// a.DeviceId and a.Time columns of the field and template; the series name expected later
		// is the host name held in devices.
		GenerateChartParameters parameters = new GenerateChartParameters("ent_bu_server_summary a INNER JOIN devices b ON b.deviceId = a.DeviceId",
				SERVER, backedUp, null, null, report, false, limitOfPoints, null);

		MockHttpSession session = new MockHttpSession();
		// storeJson returns the id under which the parameters sit in the session; withdrawJson
		// needs that id and a request carrying the same session.
		String id = JsonDepositoryUtils.storeJson(session, parameters);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath("/app");
		request.setSession(session);
		return JsonDepositoryUtils.withdrawJson(request, id);
	}

	@Test
	public void chartsTheDevicesSeriesOverTheReportPeriod() throws Exception {
		ChartModel model = chart(0, 1000);

		assertEquals(1, model.getData().size());
		ChartSeriesModel series = model.getData().get(0);
		// The expected name includes the surrounding single quotes.
		assertEquals("'test-backup-server'", series.getName());
		assertArrayEquals(new Object[] { T1, 1024.0 }, series.getData().get(0));
		assertArrayEquals(new Object[] { T2, 3072.0 }, series.getData().get(1));
		assertEquals("#006CA9", series.getColor());
		assertEquals(1, model.getLegend().getSeries().size());
		assertNull(model.getMessage());
	}

	@Test
	public void bytesAreScaledAndTheLimitOfPointsIsReported() throws Exception {
		// With conversion method 40 the first Daily value of 1024 comes back as 1.0, and a limit
		// of 1 point makes the model carry the limit message.
		ChartModel model = chart(40, 1);
		assertArrayEquals(new Object[] { T1, 1.0 }, model.getData().get(0).getData().get(0));
		assertEquals("The chart shows only the first 1 points.", model.getMessage());

		// An id not present in a fresh request's session yields null, and storing with no session
		// and no parameters yields null rather than throwing.
		assertNull(JsonDepositoryUtils.withdrawJson(new MockHttpServletRequest(), "1-1"));
		assertNull(JsonDepositoryUtils.storeJson(null, null));
	}
}
