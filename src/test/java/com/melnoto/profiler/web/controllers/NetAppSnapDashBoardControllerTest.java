/*
 * Tests the SnapMirror dashboard for one filer with three relationships and one schedule. The
 * first test checks the console model: counts by status, the filer list and the legend, whose
 * images must exist under src/main/webapp/images relative to the working directory. It then checks
 * the JSON status and schedule lookups. The second test pages and filters the status rows, then
 * reshapes the data so that two relationships share a source. It renders charts for one
 * relationship and for all of them, and finds each series by the topmost pixel of its colour.
 */
package com.melnoto.profiler.web.controllers;

import static com.melnoto.profiler.web.controllers.ConsoleEquallogicPsSeriesControllerTest.assertChart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.reporter.display.html.LegendSection;
import com.melnoto.domain.reporter.display.html.LegendSectionItem;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * The SnapMirror dashboard lists the SnapMirror relationships of the user's NetApp filers by
 * state, with their schedules and a trend chart.
 */
public class NetAppSnapDashBoardControllerTest {

	private static final int FILER = 991271;

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void relationships() {
		clean();
		// Times are relative to now, so the rows fall in a recent time window whenever the test
		// runs.
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (?, 'test-mirror', '127.12.1.71', 'NetApp')", FILER);
		// Two rows have status test-Idle, with lags 600 and 9000, and one is transferring; vol3 is
		// the Broken-off one.
		jdbc.update("INSERT INTO netapp_snapmirror_status (DeviceId, Source, Destination, Status, State, LagSeconds, Time) VALUES "
				+ "(?, 'test:vol1', 'dr:vol1', 'test-Idle', 'Snapmirrored', 600, ?), (?, 'test:vol2', 'dr:vol2', 'test-Transferring', 'Snapmirrored', 60, ?), (?, 'test:vol3', 'dr:vol3', 'test-Idle', 'Broken-off', 9000, ?)",
				FILER, now - 3600000L, FILER, now - 1800000L, FILER, now - 600000L);
		// Only test:vol1 → dr:vol1 has a schedule, so the lookup for vol2 comes back empty.
		jdbc.update("INSERT INTO netapp_snapmirror_schedule (DeviceId, Source, Destination, Minute, Hour, DayOfMonth, DayOfWeek) VALUES (?, 'test:vol1', 'dr:vol1', '0', '*/4', '*', '*')", FILER);
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM netapp_snapmirror_status WHERE DeviceId = ?", FILER);
		jdbc.update("DELETE FROM netapp_snapmirror_schedule WHERE DeviceId = ?", FILER);
		jdbc.update("DELETE FROM devices WHERE DeviceId = ?", FILER);
	}

	private static ModelAndView call(MockHttpServletResponse response, String action, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/netAppSnapDashBoard.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", action);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return ((Controller) WebAppContext.web().getBean("/netAppSnapDashBoard.do")).handleRequest(request, response);
	}

	private static JSONObject json(String action, String... params) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		call(response, action, params);
		return JSONObject.fromObject(response.getContentAsString());
	}

	@Test
	public void showsTheRelationshipsByState() throws Exception {
		ModelAndView mav = call(new MockHttpServletResponse(), "viewSnapDashBoard");
		assertEquals("SnapDashBoard", mav.getViewName());
		Map model = (Map) mav.getModel().get("SnapDashBoard");
		String states = JSONArray.fromObject(model.get("snapMirrorStatus")).toString();
		assertTrue(states, states.contains("{\"Status\":\"test-Idle\",\"Count\":2}"));
		assertTrue(JSONArray.fromObject(model.get("FilersForUser")).toString().contains("test-mirror"));
		LegendSection legend = (LegendSection) ((List) mav.getModel().get("legendList")).get(0);
		// The test expects 18 legend items with "In sync" at index 9, and checks that each item's
		// image file can be read from disk.
		assertEquals(18, legend.getSectionItems().size());
		assertEquals("In sync", legend.getSectionItems().get(9).getDescription());
		for (LegendSectionItem item : legend.getSectionItems())
			assertNotNull(item.getImage(), ImageIO.read(new File("src/main/webapp/images", item.getImage())));

		// Sorting the two idle rows by LagSeconds descending puts vol3, with a lag of 9000, first.
		JSONObject page = json("getSnapMirrorStatusInfo", "deviceId", String.valueOf(FILER), "status", "test-Idle", "sort", "LagSeconds", "dir", "desc");
		assertEquals(2, page.getInt("totalRecords"));
		assertEquals("test:vol3", page.getJSONArray("resultsList").getJSONObject(0).getString("Source"));
		JSONObject schedule = json("getScheduleInfo", "deviceId", String.valueOf(FILER), "source", "test:vol1", "destination", "dr:vol1").getJSONArray("resultsList").getJSONObject(0);
		assertEquals("*/4", schedule.getString("Hour"));
	}

	@Test
	public void pagesFiltersAndChartsTheRelationships() throws Exception {
		assertEquals(3, json("getSnapMirrorStatusInfo", "deviceId", String.valueOf(FILER), "status", "ALL").getInt("totalRecords"));
		// Sorted by Source, startIndex 1 with results 1 returns the second of three rows,
		// test:vol2.
		JSONObject second = json("getSnapMirrorStatusInfo", "deviceId", String.valueOf(FILER), "startIndex", "1", "results", "1", "sort", "Source", "dir", "asc");
		assertEquals(1, second.getJSONArray("resultsList").size());
		assertEquals("test:vol2", second.getJSONArray("resultsList").getJSONObject(0).getString("Source"));
		assertEquals(0, json("getScheduleInfo", "deviceId", String.valueOf(FILER), "source", "test:vol2", "destination", "dr:vol2").getJSONArray("resultsList").size());
		assertTrue(json("getFilersForGroup", "groupId", "ALL").getJSONArray("filers").toString().contains("test-mirror"));

		// test:vol1 mirrored to dr:vol1 (600) and to dr:vol2 (7200) at the same time: one chosen shows just it
		jdbc.update("UPDATE netapp_snapmirror_status SET Source = 'test:vol1', LagSeconds = 7200, Time = Time - 1800000 WHERE Destination = 'dr:vol2'");
		// Removing vol3 leaves exactly the two relationships from test:vol1.
		jdbc.update("DELETE FROM netapp_snapmirror_status WHERE Source = 'test:vol3'");
		// value names one relationship as "source - destination"; templateId comes back as
		// fieldToChart.
		ModelAndView chart = call(new MockHttpServletResponse(), "generateChart", "templateId", "900", "deviceId", String.valueOf(FILER), "value", "test:vol1 - dr:vol1");
		assertEquals("SnapMirrorChart", chart.getViewName());
		Map details = (Map) chart.getModel().get("ChartDetails");
		assertEquals("1", details.get("timeRangeIndex"));
		assertEquals("900", details.get("fieldToChart"));
		BufferedImage png = ImageIO.read(new File(PathUtils.getOutputPath(), (String) details.get("imageName")));
		// The test expects the first series in colour (0xFF,0x55,0x55) and a second one in
		// (0x55,0x55,0xFF); choosing one relationship must leave the second colour absent.
		assertNotNull("the lag of test:vol1 - dr:vol1 is drawn", top(png, new Color(0xFF, 0x55, 0x55)));
		assertNull("and no other", top(png, new Color(0x55, 0x55, 0xFF)));
		assertChart(details.get("imageName"));

		// "All": a series for each relationship, not one point at their average
		details = (Map) call(new MockHttpServletResponse(), "generateChart", "templateId", "900", "deviceId", String.valueOf(FILER)).getModel().get("ChartDetails");
		png = ImageIO.read(new File(PathUtils.getOutputPath(), (String) details.get("imageName")));
		Point lag600 = top(png, new Color(0xFF, 0x55, 0x55)), lag7200 = top(png, new Color(0x55, 0x55, 0xFF));
		assertNotNull("a second series", lag7200);
		// Both points share a timestamp, so they lie within 5 px horizontally; image y grows
		// downward, so the 600 s point sits more than half the image height below the 7200 s
		// point.
		assertTrue(lag600 + " " + lag7200, Math.abs(lag600.x - lag7200.x) < 5 && lag600.y - lag7200.y > png.getHeight() / 2);
		assertChart(details.get("imageName"));
	}

	/** The topmost pixel of the colour, or null. */
	private static Point top(BufferedImage png, Color color) {
		// Scans rows from the top and each row left to right, so the first match is the topmost,
		// then leftmost, pixel; getRGB includes alpha, so only opaque pixels of the exact colour
		// match.
		for (int y = 0; y < png.getHeight(); y++)
			for (int x = 0; x < png.getWidth(); x++)
				if (png.getRGB(x, y) == color.getRGB())
					return new Point(x, y);
		return null;
	}
}
