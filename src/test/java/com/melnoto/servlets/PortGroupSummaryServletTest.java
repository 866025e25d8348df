/*
 * Checks the port group summary servlet in its two modes. Without a GroupId it lists every group
 * that has allocated ports. With a GroupId it shows that group's control units and their ports.
 * The test allocates port 2 of unit cu1 to a fresh group and then reads the request attributes the
 * servlet leaves for the JSP. The time range chosen on the page is carried into the forwarded URL.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.FibreChannelMetaData;
import com.melnoto.domain.Group;
import com.melnoto.profiler.web.controllers.PortAllocationControllerTest;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The port groups summary: groups holding allocated ports, and the ports of one group.
 */
public class PortGroupSummaryServletTest {

	@After
	public void clean() {
		PortAllocationControllerTest.cleanSwitchAndGroup();
	}

	/**
	 * Builds a GET with user 1 in the session; a null groupId asks for the list of all groups.
	 */
	private static MockHttpServletRequest request(String groupId) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/PortGroupSummaryServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		if (groupId != null)
			request.addParameter("GroupId", groupId);
		return request;
	}

	@Test
	public void showsThePortsOfAGroup() throws Exception {
		int groupId = PortAllocationControllerTest.switchAndGroup();
		// Allocates port 2 directly through the domain layer, so the group appears in the summary
		// without going through the allocation servlet.
		FibreChannelMetaData.saveFCPortAllocation(990951, "cu1", 2, groupId);
		PortGroupSummaryServlet servlet = new PortGroupSummaryServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));

		MockHttpServletRequest all = request(null);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(all, response);
		assertNull(response.getIncludedUrl());
		assertTrue(response.getForwardedUrl().startsWith("/jsp/PortGroupSummary.jsp?start="));
		// With no time parameter, the forwarded URL carries start and end values and ends with
		// time=Today.
		assertTrue(response.getForwardedUrl().endsWith("&time=Today"));
		boolean listed = false;
		// The shared database may hold other groups, so the loop only checks that the test group
		// is among them.
		for (Object g : (List<?>) all.getAttribute("groups"))
			listed |= ((Group) g).getGroupId() == groupId;
		assertTrue(listed);

		MockHttpServletRequest one = request(String.valueOf(groupId));
		// "Custom-1-2" is split into its parts: the URL must end with start=1, end=2 and
		// time=Custom.
		one.addParameter("time", "Custom-1-2");
		response = new MockHttpServletResponse();
		servlet.service(one, response);
		assertTrue(response.getForwardedUrl().endsWith("?start=1&end=2&time=Custom"));
		List<?> cus = (List<?>) one.getAttribute("cus");
		assertEquals(1, cus.size());
		// cus is a list of maps, each with a "ports" list of maps; here there is one unit holding
		// one port, index 2.
		List<?> ports = (List<?>) ((Map<?, ?>) cus.get(0)).get("ports");
		assertEquals(1, ports.size());
		assertEquals(2, ((Map<?, ?>) ports.get(0)).get("portIndex"));
	}
}
