/*
 * Drives the port allocation servlet through one list request and one save request against the
 * shared test database. The GET forwards to the allocation JSP with the group and its switch units
 * as request attributes. The POST with state "save" stores the one port named in a hidden field
 * and forwards back to the group editor. PortAllocationControllerTest creates the switch and group
 * rows, and clean() removes them after each test.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.Group;
import com.melnoto.profiler.web.controllers.PortAllocationControllerTest;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The servlet version of the port allocation page: lists the switch ports and saves allocations.
 */
public class PortAllocationServletTest {

	@After
	public void clean() {
		// Runs after the test, pass or fail, so rows left by a failed assertion do not collide
		// with the next run's fixed switch and group.
		PortAllocationControllerTest.cleanSwitchAndGroup();
	}

	@Test
	public void listsAndSavesPorts() throws Exception {
		int groupId = PortAllocationControllerTest.switchAndGroup();
		PortAllocationServlet servlet = new PortAllocationServlet();
		// The servlet is initialised with the shared servlet context before service() is called,
		// as a container would do.
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/PortAllocationServlet");
		// Both requests carry user 1 in the session under sessionCurrentUser, the key every
		// servlet test here uses for the logged-in user.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("GroupId", String.valueOf(groupId));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// A null included URL together with a forwarded URL shows the servlet forwarded to the JSP
		// rather than including it.
		assertNull(response.getIncludedUrl());
		assertEquals("/jsp/PortAllocation.jsp", response.getForwardedUrl());
		assertEquals("test-ports", ((Group) request.getAttribute("Group")).getGroupName());
		// cus is only checked through its string form, which must mention the test-unit created by
		// switchAndGroup().
		assertEquals(true, request.getAttribute("cus").toString().contains("test-unit"));

		MockHttpServletRequest save = new MockHttpServletRequest("POST", "/PortAllocationServlet");
		save.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		save.addParameter("GroupId", String.valueOf(groupId));
		save.addParameter("state", "save");
		// The hidden value joins four parts with underscores: 990951, cu1, 2 and the group id, the
		// same order saveFCPortAllocation takes in the summary test.
		save.addParameter("hiddenport1", "990951_cu1_2_" + groupId);
		response = new MockHttpServletResponse();
		servlet.service(save, response);
		assertEquals("/DeviceGroupList.do?actionName=editGroup&GroupId=" + groupId, response.getForwardedUrl());
		List<Integer> ports = WebAppContext.jdbc().queryForList("SELECT connUnitPortIndex FROM fc_port_allocation WHERE groupId = ?", Integer.class, groupId);
		// Exactly one allocation row must exist for the group, and it holds port index 2 taken
		// from the third part of the hidden value.
		assertEquals("[2]", ports.toString());
	}
}
