/*
 * Exercises the tape drive utilisation controller on bu_drive_status rows belonging to
 * BackupFixture's backup server. Setup inserts the fixture's rows and two drive records on a fixed
 * Tuesday: drive1 busy for an hour from 10:00 with jobs test-1 and test-2, drive2 down two hours
 * later. Requests go through an /app context path. The summary page gives a row per server with
 * one entry per day, the chart action writes a chart file and an image map, and the details action
 * writes JSON straight to the response.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.reporter.data.DataObject;
import com.melnoto.domain.reporter.display.html.LegendSection;
import com.melnoto.domain.reporter.display.html.LegendSectionItem;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.BackupFixture;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * Tape drive utilisation: a week of daily drive status per master or media server, the timeline
 * chart of a server's drives and the jobs a drive ran.
 */
public class TapeDriveUtilControllerTest {

	private final Controller controller = (Controller) WebAppContext.web().getBean("/TapeDriveUtil.do");
	private final BackupFixture fixture = new BackupFixture();
	/**
	 * Set in setUp to the fixed Tuesday at 10:00 and used to build the day labels of chart
	 * requests.
	 */
	private final Calendar tuesday = Calendar.getInstance();

	@Before
	public void setUp() {
		fixture.insert();
		// clear() resets every field, so seconds and milliseconds stay zero and the stored times
		// are whole hours apart; Calendar months count from 0.
		tuesday.clear();
		tuesday.set(2010, 0, 5, 10, 0);
		long t = tuesday.getTimeInMillis();
		// drive1 runs from t for one hour; drive2 is down from t + 2 h to t + 3 h, so the two
		// intervals don't overlap.
		fixture.jdbc.update("INSERT INTO bu_drive_status (DeviceId, mediaServer, driveName, status, startTime, endTime, jobs) VALUES"
				+ " (?, 'test-media', 'test-drive1', 'Busy', ?, ?, 'test-1,test-2'), (?, 'test-media', 'test-drive2', 'Down', ?, ?, NULL)",
				BackupFixture.SERVER, t, t + 3600000L, BackupFixture.SERVER, t + 7200000L, t + 10800000L);
	}

	@After
	public void tearDown() {
		fixture.jdbc.update("DELETE FROM bu_drive_status WHERE DeviceId = ?", BackupFixture.SERVER);
		fixture.delete();
	}

	/**
	 * Sets the /app context path and adds name/value pairs, so params needs an even count; the
	 * caller passes the response so it can read JSON output.
	 */
	private ModelAndView get(MockHttpServletResponse response, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/TapeDriveUtil.do");
		request.setContextPath("/app");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return controller.handleRequest(request, response);
	}

	/**
	 * Returns the row whose name matches, failing with the full row list when none does.
	 */
	private static Map row(DataObject data, String name) {
		for (Object o : data.getRows()) {
			if (name.equals(((Map) o).get("name"))) {
				return (Map) o;
			}
		}
		throw new AssertionError(name + " not in " + data.getRows());
	}

	@Test
	public void showsTheWeeksDriveStatusPerMasterOrMediaServer() throws Exception {
		// The week starts on the Monday before the records, so entry 0 is empty and entry 1, the
		// Tuesday, is Busy; the 12to12 range starts at 12:00 AM.
		ModelAndView mav = get(new MockHttpServletResponse(), "actionName", "showMainPage", "startday", "01/04/2010", "timerange", "12to12");
		assertEquals("TapeDriveUtil", mav.getViewName());
		assertEquals("01/04/2010", mav.getModel().get("startday"));
		assertEquals("12:00 AM", mav.getModel().get("StartTime"));
		// Each legend image must exist under the web app's images folder and be readable by
		// ImageIO; the image name serves as the failure message.
		for (LegendSectionItem item : ((LegendSection) ((List) mav.getModel().get("legendList")).get(0)).getSectionItems())
			assertNotNull(item.getImage(), ImageIO.read(new File("src/main/webapp/images", item.getImage())));
		List days = (List) row((DataObject) mav.getModel().get("dataObject"), "test-nbu").get("days");
		assertNull(days.get(0));
		assertEquals("Busy", ((Map) days.get(1)).get("status"));

		// Moving the start back six days lands on the Tuesday of the records, so that day becomes
		// entry 0 of the media server's row.
		mav = get(new MockHttpServletResponse(), "actionName", "showMainPage", "startday", "01/11/2010", "moveday", "-6", "level", "MediaServer",
				"timerange", "12to12");
		assertEquals("01/05/2010", mav.getModel().get("startday"));
		assertEquals("Busy", ((Map) ((List) row((DataObject) mav.getModel().get("dataObject"), "test-media").get("days")).get(0)).get("status"));
	}

	@Test
	public void drawsTheDrivesTimelineOfADayAndListsTheJobsOfADrive() throws Exception {
		// Chart days are addressed by a label in the yy EEE MM/dd pattern, formatted from the same
		// Tuesday.
		String day = new SimpleDateFormat("yy EEE MM/dd").format(tuesday.getTime());
		ModelAndView mav = get(new MockHttpServletResponse(), "actionName", "showChart", "day", day, "timerange", "12to12", "idstring", "test-nbu",
				"level", "MasterServer");
		assertEquals("TapeDriveUtilChart", mav.getViewName());
		assertEquals("y", mav.getModel().get("daily"));
		assertTrue(new File(PathUtils.getOutputPath() + mav.getModel().get("utilchart")).isFile());
		// The image map carries a moveItem call with the drive name and its job list, the same
		// values the details action takes; the map text is the failure message.
		assertTrue(String.valueOf(mav.getModel().get("imagemap")), String.valueOf(mav.getModel().get("imagemap")).contains("moveItem('test-drive1','test-1,test-2')"));

		MockHttpServletResponse response = new MockHttpServletResponse();
		// The details action writes JSON to the response and returns no ModelAndView; each listed
		// job id comes back with its client, policy, status and size.
		assertNull(get(response, "actionName", "getTapeDriveDetails", "tapeDrive", "test-drive1", "jobs", "test-1,test-2"));
		assertEquals("{\"tapeDrive\":\"test-drive1\",\"jobs\":[{\"jobId\":\"test-1\",\"client\":\"test-client1\",\"policy\":\"test-policy\",\"status\":\"Done\",\"size\":2097152},"
				+ "{\"jobId\":\"test-2\",\"client\":\"test-client2\",\"policy\":\"test-policy\",\"status\":\"Done\",\"size\":0}]}", response.getContentAsString());
	}

	@Test
	public void showsTheBackupWindowOfTheSettingsOnTheSummaryAndTheDayChart() throws Exception {
		// Without a timerange the summary starts at the backup window start from the settings,
		// 8:00 PM here.
		assertEquals("8:00 PM", get(new MockHttpServletResponse(), "actionName", "showMainPage", "startday", "01/04/2010").getModel().get("StartTime"));
		String day = new SimpleDateFormat("yy EEE MM/dd").format(tuesday.getTime());
		// BW selects the backup window, which spans 8:00 PM to 6:00 AM the next morning.
		ModelAndView mav = get(new MockHttpServletResponse(), "actionName", "showChart", "day", day, "timerange", "BW", "idstring", "test-nbu", "level", "MasterServer");
		assertEquals("8:00 PM", mav.getModel().get("StartTime"));
		assertEquals("6:00 AM", mav.getModel().get("EndTime"));
	}

	@Test
	public void aDayChartWithoutTimesOrRangeShowsTheBackupWindow() throws Exception {
		String day = new SimpleDateFormat("yy EEE MM/dd").format(tuesday.getTime());
		ModelAndView mav = get(new MockHttpServletResponse(), "actionName", "showChart", "day", day, "idstring", "test-nbu", "level", "MasterServer");
		assertEquals("TapeDriveUtilChart", mav.getViewName());
		assertEquals("8:00 PM", mav.getModel().get("StartTime"));
		assertEquals("6:00 AM", mav.getModel().get("EndTime"));
		// delete() both checks the chart file was written and removes it.
		assertTrue(new File(PathUtils.getOutputPath() + mav.getModel().get("utilchart")).delete());
	}

	@Test
	public void linksABackupWindowCellToTheNightItCounts() throws Exception {
		// Moving drive1 to 10:00 PM puts it inside the night's backup window, which the summary
		// counts under entry 2, the Wednesday.
		long night = tuesday.getTimeInMillis() + 12 * 3600000L;
		fixture.jdbc.update("UPDATE bu_drive_status SET startTime = ?, endTime = ? WHERE driveName = 'test-drive1'", night, night + 3600000L);
		Map wednesday = (Map) ((List) row((DataObject) get(new MockHttpServletResponse(), "actionName", "showMainPage", "startday", "01/04/2010").getModel()
				.get("dataObject"), "test-nbu").get("days")).get(2);
		assertEquals("Busy", wednesday.get("status"));
		// Sending the cell's own day label with BW finds drive1 from the evening before, so the
		// chart and the summary count the same night.
		ModelAndView mav = get(new MockHttpServletResponse(), "actionName", "showChart", "day", (String) wednesday.get("day"), "timerange", "BW", "idstring",
				"test-nbu", "level", "MasterServer");
		assertTrue(String.valueOf(mav.getModel().get("imagemap")).contains("moveItem('test-drive1'"));
	}
}
