/*
 * Creates a LUN group through /GroupsCategory.do and reads it back through /LUNGroup.do, both as
 * one group's console and as the summary of all groups. data seeds device 990955 with two LUN
 * rows: testlun1 at 500 IO/s with 2048 MB capacity and 1024 MB used, and testlun2 at 100 IO/s.
 * clean deletes allocations, groups, LUN rows and then the device, and data also runs it first.
 * The second test deposits an SVG in the session through SvgDepositoryUtils, asks the console for
 * it by svgId and expects a PNG in the output path.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import net.sf.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.Group;
import com.melnoto.domain.StorageLunsGroupMetaData;
import com.melnoto.domain.dto.LUNRankingTopTenViews;
import com.melnoto.presentation.reports.models.EmailableReportModel;
import com.melnoto.profiler.web.support.SvgDepositoryUtils;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * A LUN group made on the group category page, then shown on its console.
 */
public class LUNGroupControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void data() {
		// Clearing first lets a run that follows an aborted one start without leftover rows under
		// these ids.
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990955, 'test-lunarray', 'Generic SAN')");
		jdbc.update("INSERT INTO lun_performance_current (DeviceId, lunName, Time, avgTotalIOPerSec, capacityMB, usedMB) VALUES"
				+ " (990955, 'testlun1', 1, 500, 2048, 1024), (990955, 'testlun2', 1, 100, 1024, 0)");
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM luns_allocation WHERE DeviceId = 990955");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test-lungroup'");
		jdbc.update("DELETE FROM lun_performance_current WHERE DeviceId = 990955");
		jdbc.update("DELETE FROM devices WHERE deviceId = 990955");
	}

	private static ModelAndView handle(String url, String method, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, url);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return ((Controller) WebAppContext.web().getBean(url)).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void showsTheConsoleOfALunGroup() throws Exception {
		// lunId is generated by the database, so it is read back to build the selection value.
		String lunId = String.valueOf(jdbc.queryForInt("SELECT lunId FROM lun_performance_current WHERE DeviceId = 990955 AND lunName = 'testlun1'"));
		// The selection value joins deviceId, lunId and host OS with commas. Only testlun1 is
		// selected, so the group holds one LUN.
		handle("/GroupsCategory.do", "POST", "GroupType", "osRoleGroupTypeLun", "currGroup.groupName", "test-lungroup",
				"selectedFileSystemIdList", "990955," + lunId + ",Generic SAN");
		// The new group is found through the allocation row that the POST wrote for testlun1.
		int groupId = jdbc.queryForInt("SELECT GroupId FROM luns_allocation WHERE DeviceId = 990955 AND LunName = 'testlun1'");
		boolean listed = false;
		for (Object g : StorageLunsGroupMetaData.getStorageLunsGroupsForUser(1))
			listed |= ((Group) g).getGroupId() == groupId;
		assertTrue(listed);

		ModelAndView console = handle("/LUNGroup.do", "GET", "actionName", "loadConsole", "GroupId", String.valueOf(groupId));
		assertEquals("ConsoleLunGroup", console.getViewName());
		List<?> top = (List<?>) console.getModel().get("averageTotalIOPerSecList");
		// Only testlun1 is in the group, so the top list has one entry even though testlun2 sits
		// on the same device.
		assertEquals(1, top.size());
		assertEquals("testlun1", ((LUNRankingTopTenViews) top.get(0)).getElementName());
		assertEquals("500.0", ((LUNRankingTopTenViews) top.get(0)).getValue());
		JSONArray capacity = (JSONArray) console.getModel().get("lunGroupCapacity");
		// The 2048 MB of testlun1 shows as capacityGB 2 (2048 / 1024).
		assertEquals(2, capacity.getJSONObject(0).getInt("capacityGB"));

		// Without GroupId the loadGroupConsole action covers all LUN groups, so its capacity JSON
		// must include the group name.
		ModelAndView summary = handle("/LUNGroup.do", "GET", "actionName", "loadGroupConsole");
		assertEquals("ConsoleLunGroupsSummary", summary.getViewName());
		assertTrue(summary.getModel().get("lunGroupCapacity").toString().contains("test-lungroup"));
	}

	@Test
	public void rendersTheDepositedChartAsTheImageTheCapturedConsoleShows() throws Exception {
		// Builds the same single-LUN group as the first test. This lookup selects testlun1 by name
		// alone, without a DeviceId filter.
		handle("/GroupsCategory.do", "POST", "GroupType", "osRoleGroupTypeLun", "currGroup.groupName", "test-lungroup", "selectedFileSystemIdList",
				"990955," + jdbc.queryForInt("SELECT lunId FROM lun_performance_current WHERE lunName = 'testlun1'") + ",Generic SAN");
		MockHttpServletRequest deposit = new MockHttpServletRequest("POST", "/app/SvgDepository");
		deposit.addParameter("svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"20\" height=\"10\"><rect width=\"20\" height=\"10\"/></svg>");
		// storeSvg leaves the generated id in the svgId request attribute, which is read next.
		SvgDepositoryUtils.storeSvg(deposit);
		String svgId = (String) deposit.getAttribute("svgId");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/LUNGroup.do");
		// The console request is given the same session that the SVG was deposited in.
		request.setSession(deposit.getSession());
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("actionName", "loadConsole");
		request.addParameter("GroupId", String.valueOf(jdbc.queryForInt("SELECT GroupId FROM luns_allocation WHERE DeviceId = 990955")));
		request.addParameter("svgId", svgId);
		// With svgId present the returned ModelAndView is cast to EmailableReportModel, so its
		// replacements can be inspected.
		EmailableReportModel console = (EmailableReportModel) ((Controller) WebAppContext.web().getBean("/LUNGroup.do")).handleRequest(request, new MockHttpServletResponse());
		File png = new File(PathUtils.getOutputPath(), svgId + ".png");
		assertTrue(png.length() > 0);
		// The replacement for the chart placeholder tag must point to the rendered PNG under
		// /output/.
		assertTrue(console.getReplacements().get(console.getHighChartsReplaceTag()).contains("/output/" + svgId + ".png"));
		// Removes the image so the output path does not accumulate files across runs.
		png.delete();
	}
}
