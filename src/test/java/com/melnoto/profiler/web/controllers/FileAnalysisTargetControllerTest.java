/*
 * Seeds a device with one age-category row and two current file-type rows for target E:, then
 * calls /FileAnalysisTarget.do for the console view and for the top file types. It checks the
 * formatted figures in the model, the chart arrays placed on the request, and the JSON list. A
 * second test passes the console's history list and target type to FileSystemHistoryTag, renders
 * it into a mock page, and checks that the tag wrote an image file under the output path. The
 * request helper sets the device id, target name and session user that every action reads.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import net.sf.json.JSONObject;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.tags.FileSystemHistoryTag;
import com.melnoto.utils.PathUtils;

/**
 * The file analysis target console: the target's file age figures and its top file types.
 */
public class FileAnalysisTargetControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * The device id is generated by the insert, so setUp reads it back by host name each time.
	 */
	private int deviceId;

	@Before
	public void setUp() {
		// Clearing first removes rows left by a run that stopped before its tearDown.
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceHostName, HostOS) VALUES ('test-fa-host', 'Windows')");
		deviceId = jdbc.queryForInt("SELECT deviceId FROM devices WHERE DeviceHostName = 'test-fa-host'");
		// accessCount1 + accessCount2 and modCount1 each come to 1,500, and accessCat1 +
		// accessCat2 is 1536, which is 1.5 × 1024; the assertions below expect 1,500 files and
		// 1.50 GB.
		jdbc.update("INSERT INTO ent_file_age_cat_current (deviceId, FileSystemId, targetType, dirCount, accessCount1, accessCount2, accessCat1, accessCat2, modCount1) "
				+ "VALUES (?, 'E:', 0, 12, 1000, 500, 1024, 512, 1500)", deviceId);
		jdbc.update("INSERT INTO ent_user_file_analysis_current (DeviceId, Time, dkFileSystemId, dkFileTypeName, SizeBytes) VALUES (?, 1, 'E:', 'pdf', 2097152), (?, 1, 'E:', 'doc', 1048576)",
				deviceId, deviceId);
	}

	@After
	public void tearDown() {
		// Child rows are matched through the device's host name, because the id is not yet known
		// when setUp calls tearDown. The devices row is deleted last so that these subqueries can
		// still find it.
		jdbc.update("DELETE FROM ent_file_age_cat_current WHERE deviceId IN (SELECT deviceId FROM devices WHERE DeviceHostName = 'test-fa-host')");
		jdbc.update("DELETE FROM ent_user_file_analysis_current WHERE DeviceId IN (SELECT deviceId FROM devices WHERE DeviceHostName = 'test-fa-host')");
		jdbc.update("DELETE FROM ent_user_file_analysis WHERE dkCommonName = 'test' AND DeviceId IN (SELECT deviceId FROM devices WHERE DeviceHostName = 'test-fa-host')");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-fa-host'");
	}

	private MockHttpServletRequest request(String action) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/FileAnalysisTarget.do");
		request.addParameter("actionName", action);
		request.addParameter("DeviceId", String.valueOf(deviceId));
		request.addParameter("targetName", "E:");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return request;
	}

	@Test
	public void showsTheFileAgeFiguresAndTopFileTypesOfATarget() throws Exception {
		Controller controller = (Controller) WebAppContext.web().getBean("/FileAnalysisTarget.do");
		MockHttpServletRequest request = request("viewFileAnalysisTargetConsole");
		ModelAndView mav = controller.handleRequest(request, new MockHttpServletResponse());
		assertEquals("FileAnalysisTarget", mav.getViewName());
		Map model = (Map) mav.getModel().get("FileAnalysisTarget");
		assertEquals("1,500", model.get("totalFileCount"));
		assertEquals("1.50 GB", model.get("totalSize"));
		assertEquals("12", model.get("dirCount"));
		assertEquals("N/A", model.get("lastScanTime"));
		// Six display names are expected, the last being the oldest bucket; the first access count
		// is 1000.0, the accessCount1 value as a double.
		assertEquals(6, ((String[]) request.getAttribute("displayName")).length);
		assertEquals(" > 730 days ", ((String[]) request.getAttribute("displayName"))[5]);
		assertEquals(1000.0, ((List) request.getAttribute("accessCount")).get(0));

		MockHttpServletResponse response = new MockHttpServletResponse();
		// A fresh request with the same device and target, since each action is selected by its
		// actionName parameter.
		controller.handleRequest(request("getTopTenFileTypes"), response);
		JSONObject json = JSONObject.fromObject(response.getContentAsString());
		assertEquals(2, json.getInt("totalRecords"));
		// pdf at 2,097,152 bytes outweighs doc at 1,048,576, so it comes first. doc's expected
		// size of 1.0 shows that sizes are reported in units of 1024 × 1024 bytes.
		assertEquals("pdf", json.getJSONArray("topTenFileTypes").getJSONObject(0).getString("fileType"));
		assertTrue(json.getJSONArray("topTenFileTypes").getJSONObject(1).getDouble("size") == 1.0);
	}

	@Test
	public void drawsTheThirtyDayHistoryOfATarget() throws Exception {
		// The history row is dated one day before now (86,400,000 ms), so the history has a recent
		// point to draw. tearDown removes it by its dkCommonName.
		jdbc.update("INSERT INTO ent_user_file_analysis (DeviceId, Time, dkFileSystemId, dkCommonName, SizeBytes) VALUES (?, ?, 'E:', 'test', 2097152)",
				deviceId, System.currentTimeMillis() - 86400000L);
		MockHttpServletRequest request = request("viewFileAnalysisTargetConsole");
		ModelAndView mav = ((Controller) WebAppContext.web().getBean("/FileAnalysisTarget.do")).handleRequest(request, new MockHttpServletResponse());
		MockHttpServletResponse page = new MockHttpServletResponse();
		FileSystemHistoryTag tag = new FileSystemHistoryTag();
		// The tag writes into this mock page, whose content is then searched for the image path.
		tag.setPageContext(new MockPageContext(WebAppContext.servletContext(), request, page));
		tag.setHistoryDetails((List) ((Map) mav.getModel().get("FileAnalysisTarget")).get("historyDetails"));
		tag.setTargetType((Integer) request.getAttribute("targetType"));
		tag.doStartTag();
		// Captures the file name that follows /output/ up to the closing quote. Deleting that file
		// under the output path proves it was written and also removes it.
		Matcher image = Pattern.compile("/output/([^\"]+)\"").matcher(page.getContentAsString());
		assertTrue(page.getContentAsString(), image.find());
		assertTrue(new File(PathUtils.getOutputPath(), image.group(1)).delete());
	}
}
