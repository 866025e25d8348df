/*
 * Drives the /VMGroup.do controller for a group of two virtual machines, one at 95% CPU and one at
 * 5%. data() seeds them with fixed device ids and clean() removes them. handle() always adds the
 * group id, keeps the last response in a field so JSON actions can be read afterwards, and returns
 * the model. The tests cover the console and panel actions, a group with no members, and the
 * 30-entry trend together with the chart tag that draws it.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.LabelChartTemplate;
import com.melnoto.domain.dto.VMGroupInfo;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.tags.VMWareTrendingChartTag;

/**
 * The console of a group of virtual machines: distributions, heat maps and the machines by load.
 */
public class VMGroupControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Generated id of test-vmgroup, read back after its insert.
	 */
	private int groupId;

	@Before
	public void data() {
		// Clears rows from an interrupted run before the fixed ids are inserted again.
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990985, 'test-busyvm', 'VMware VM'), (990986, 'test-idlevm', 'VMware VM')");
		jdbc.update("INSERT INTO vmware_virtual_machines (deviceId, guestOs, numCpu, memoryMB, cpuUsagePercent, memUsagePercent, overallStatus) VALUES"
				+ " (990985, 'Linux', 2, 2048, 95, 50, 'green'), (990986, 'Linux', 1, 1024, 5, 10, 'green')");
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test-vmgroup')");
		groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test-vmgroup'");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (990985, ?), (990986, ?)", groupId, groupId);
	}

	@After
	public void clean() {
		// Relationship and group link rows go before the groups, machines and devices they refer
		// to.
		jdbc.update("DELETE FROM vmware_relationships WHERE toId IN (990985, 990986)");
		jdbc.update("DELETE FROM devicetogroups WHERE DeviceId IN (990985, 990986)");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test-vmgroup'");
		jdbc.update("DELETE FROM vmware_virtual_machines WHERE deviceId IN (990985, 990986)");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (990985, 990986)");
	}

	/**
	 * Replaced by each handle() call, so after several calls it holds only the last response.
	 */
	private MockHttpServletResponse response;

	private ModelAndView handle(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/VMGroup.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("GroupId", String.valueOf(groupId));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		response = new MockHttpServletResponse();
		return ((Controller) WebAppContext.web().getBean("/VMGroup.do")).handleRequest(request, response);
	}

	@Test
	public void showsTheGroupConsole() throws Exception {
		ModelAndView console = handle("actionName", "loadConsole");
		assertEquals("ConsoleVMGroup", console.getViewName());
		LabelChartTemplate os = (LabelChartTemplate) console.getModel().get("os");
		assertTrue(os.getSeries().length > 0);

		handle("actionName", "loadGroupPanel");
		assertEquals(2, JSONObject.fromObject(response.getContentAsString()).getInt("totalRecords"));
		// With type cpu and level red only test-busyvm, at 95%, is counted; test-idlevm, at 5%, is
		// left out.
		handle("actionName", "loadHeatMapPanel", "type", "cpu", "level", "red");
		JSONObject red = JSONObject.fromObject(response.getContentAsString());
		assertEquals(1, red.getInt("totalRecords"));
		assertEquals("test-busyvm", red.getJSONArray("resultListHeatMapVM").getJSONObject(0).getString("hostName"));

		ModelAndView main = handle("actionName", "loadGroupConsole");
		assertEquals("ConsoleVMGroupMain", main.getViewName());
		boolean listed = false;
		for (Object g : (List<?>) main.getModel().get("vmGroup"))
			listed |= ((VMGroupInfo) g).getGroupId() == groupId;
		assertTrue(listed);
	}

	@Test
	public void anEmptyGroupsDistributionShowsNoShares() throws Exception {
		// Emptying the group leaves nothing to share out, and the first share comes back as 0%
		// rather than failing on the empty total.
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId = ?", groupId);
		handle("actionName", "loadVMDistSummaryPanel", "type", "cpu");
		JSONObject dist = JSONObject.fromObject(response.getContentAsString());
		assertEquals("0%", dist.getJSONArray("resultListDistSummaryVM").getJSONObject(0).getString("percentage"));
	}

	@Test
	public void drawsTheRunningAndNotRunningMachinesOfTheLastDays() throws Exception {
		jdbc.update("UPDATE vmware_virtual_machines SET overallStatus = 'gray' WHERE deviceId = 990986");
		// Both machines get a relationship with a Time: 990985 five days ago and the gray 990986
		// one second ago. clean() deletes these rows by toId.
		jdbc.update("INSERT INTO vmware_relationships (fromId, toId, type, Time) VALUES (990987, 990985, 4, ?), (990987, 990986, 4, ?)",
				System.currentTimeMillis() - 5 * 86400000L, System.currentTimeMillis() - 1000);
		long[][] trend = (long[][]) handle("actionName", "loadConsole").getModel().get("vmTrend");
		// One entry per day; the last, index 29, counts one in each column, and the day before
		// counts one in the first column only.
		assertEquals(30, trend.length);
		assertEquals(1, trend[29][0]);
		assertEquals(1, trend[29][1]);
		assertEquals(1, trend[28][0]);
		assertEquals(0, trend[28][1]);
		VMWareTrendingChartTag tag = new VMWareTrendingChartTag();
		MockHttpServletResponse page = new MockHttpServletResponse();
		// The tag writes to the response of this mock page context, so its output is read from
		// page.
		tag.setPageContext(new MockPageContext(WebAppContext.servletContext(), new MockHttpServletRequest(), page));
		tag.setChartObj(trend);
		tag.doStartTag();
		// Only the chart path in the written markup is checked.
		assertTrue(page.getContentAsString().contains("/output/vmrunningchart_"));
	}
}
