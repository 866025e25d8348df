/*
 * Builds a fibre channel switch with one connection unit of two ports, plus a port group, then
 * drives /PortAllocation.do as user 1. A GET shows the group and its units, and POSTs assign ports
 * to the group or clear them. switchAndGroup and cleanSwitchAndGroup are public and static, so
 * other tests can reuse the same fixture. The @Before step stores the group id, and every request
 * sends it as GroupId.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.profiler.web.command.PortAllocationCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The ports of a fibre channel switch allocated to a port group.
 */
public class PortAllocationControllerTest {

	/**
	 * Taken once when the class loads, because the static fixture helpers use it.
	 */
	private static final JdbcTemplate JDBC = WebAppContext.jdbc();

	/** A switch (990951) with a unit of two ports and the port group test-ports; returns the group id. */
	public static int switchAndGroup() {
		// Clears rows from any earlier run first, so the inserts do not clash and the lookup by
		// group name finds a single row.
		cleanSwitchAndGroup();
		JDBC.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990951, 'test-fcswitch', 'FibreChannel')");
		JDBC.update("INSERT INTO fc_connunit (deviceID, connUnitId, connUnitName) VALUES (990951, 'cu1', 'test-unit')");
		JDBC.update("INSERT INTO fc_connunit_port (deviceID, connUnitId, connUnitPortIndex, connUnitPortName) VALUES (990951, 'cu1', 1, 'p1'), (990951, 'cu1', 2, 'p2')");
		JDBC.update("INSERT INTO groups (groupName) VALUES ('test-ports')");
		// The insert leaves groupId to the database, so the id is read back by the group name.
		return JDBC.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test-ports'");
	}

	public static void cleanSwitchAndGroup() {
		// Deletes in the reverse of insert order: allocations first, then ports, units, the
		// device, and the group last.
		JDBC.update("DELETE FROM fc_port_allocation WHERE deviceID = 990951");
		JDBC.update("DELETE FROM fc_connunit_port WHERE deviceID = 990951");
		JDBC.update("DELETE FROM fc_connunit WHERE deviceID = 990951");
		JDBC.update("DELETE FROM devices WHERE deviceId = 990951");
		JDBC.update("DELETE FROM groups WHERE groupName = 'test-ports'");
	}

	private int groupId;

	@Before
	public void data() {
		groupId = switchAndGroup();
	}

	@After
	public void clean() {
		cleanSwitchAndGroup();
	}

	private ModelAndView handle(String method, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/PortAllocation.do");
		// Each request carries user 1 in the session under sessionCurrentUser.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("GroupId", String.valueOf(groupId));
		// params holds name/value pairs in turn. An odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return ((Controller) WebAppContext.web().getBean("/PortAllocation.do")).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void allocatesPortsToTheGroup() throws Exception {
		ModelAndView form = handle("GET");
		assertEquals("PortAllocation", form.getViewName());
		PortAllocationCommand cmd = (PortAllocationCommand) form.getModel().get("portAllocation");
		assertEquals("test-ports", cmd.getGroup().getGroupName());
		Map<?, ?> unit = null;
		// Finds the unit by name among the units the command lists. If no unit matches, unit stays
		// null and the size check below throws NullPointerException.
		for (Object cu : cmd.getCus())
			if ("test-unit".equals(((Map<?, ?>) cu).get("name")))
				unit = (Map<?, ?>) cu;
		assertEquals(2, ((List<?>) unit.get("ports")).size());

		// Each hidden port value reads device_unit_portIndex_groupId. "990951_cu1_1_" + groupId
		// puts port 1 in the group, while the trailing 0 of "990951_cu1_2_0" leaves port 2 without
		// an allocation row, as the next assertions check.
		ModelAndView saved = handle("POST", "hiddenport1", "990951_cu1_1_" + groupId, "hiddenport2", "990951_cu1_2_0");
		// A save redirects to the group's edit page on DeviceGroupList.do, carrying the same group
		// id.
		assertEquals("DeviceGroupList.do?actionName=editGroup&GroupId=" + groupId, ((RedirectView) saved.getView()).getUrl());
		assertEquals(groupId, JDBC.queryForInt("SELECT groupId FROM fc_port_allocation WHERE deviceID = 990951 AND connUnitPortIndex = 1"));
		assertEquals(0, JDBC.queryForInt("SELECT COUNT(*) FROM fc_port_allocation WHERE deviceID = 990951 AND connUnitPortIndex = 2"));

		// Posting port 1 with group 0 takes it back out, which leaves no allocation row at all for
		// the switch.
		handle("POST", "hiddenport1", "990951_cu1_1_0");
		assertEquals(0, JDBC.queryForInt("SELECT COUNT(*) FROM fc_port_allocation WHERE deviceID = 990951"));
	}
}
