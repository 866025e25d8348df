/*
 * Runs AgentSetupServlet in-process on mock requests: get initialises a new servlet on the shared
 * servlet context, adds the name/value parameter pairs, sets user 1 as sessionCurrentUser and
 * returns the response. One test checks the section list and the SMI-S section's parameters. The
 * other seeds a policy class and policy, saves one parameter value and reads it back from
 * sp_agent_values, then deletes the rows of the three tables in a finally block.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.AgentSetupParameter;
import com.melnoto.domain.AgentSetupSection;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The agent settings by section: the list of sections, the parameters of one, and saving a
 * policy's values.
 */
public class AgentSetupServletTest {

	/**
	 * params alternate name and value, so an odd count reads past the end of the array and throws.
	 */
	private MockHttpServletResponse get(MockHttpServletRequest request, String... params) throws Exception {
		AgentSetupServlet servlet = new AgentSetupServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void listsTheSectionsAndShowsTheParametersOfOne() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/AgentSetupServlet");
		MockHttpServletResponse response = get(request);
		// With no state parameter the servlet forwards to the section list.
		assertEquals("/jsp/PolicyListSections.jsp", response.getForwardedUrl());
		List<String> sections = new ArrayList<String>();
		for (Object s : (List) request.getAttribute("agentSetupSectionList"))
			sections.add(((AgentSetupSection) s).getName());
		// Collection must be present and listed before SMI-S; if SMI-S is missing its index is -1
		// and the check fails.
		assertTrue(sections.indexOf("Collection") >= 0 && sections.indexOf("Collection") < sections.indexOf("SMI-S"));
		assertNull(request.getAttribute("policy"));

		// A fresh request, since the first one already carries attributes.
		request = new MockHttpServletRequest("GET", "/app/AgentSetupServlet");
		response = get(request, "state", "editConfig", "agentSetupSection", "SMI-S");
		// Editing a section includes the page rather than forwarding to it.
		assertEquals("/jsp/PolicyEditSection.jsp", response.getIncludedUrl());
		assertEquals("SMI-S provider", ((AgentSetupSection) request.getAttribute("agentSetupSection")).getDescription());
		List params = (List) request.getAttribute("agentSetupList");
		// The SMI-S parameters start with the one whose AsIndex is 3105, and each of the seven
		// gets a display row.
		assertEquals(3105, ((AgentSetupParameter) params.get(0)).getAsIndex());
		assertEquals(7, params.size());
		assertEquals(7, ((List) request.getAttribute("agentSetupDisplayRowCount")).size());
	}

	@Test
	public void savingTheSettingsStoresThemForThePolicy() throws Exception {
		JdbcTemplate jdbc = WebAppContext.jdbc();
		jdbc.update("INSERT INTO sys_policy_classes (classId, className, rtuId) VALUES (992701, 'test setup agents', 1)");
		jdbc.update("INSERT INTO sys_policy (policyId, policyName, classId) VALUES (992701, 'test setup policy', 992701)");
		try {
			get(new MockHttpServletRequest("POST", "/app/AgentSetupServlet"), "state", "saveConfig", "policyId", "992701", "param_201", "15");
			// Saving param_201 as 15 must store 15 as both the policy value and the device value
			// of parameter 201.
			assertEquals("15 15", jdbc.queryForObject("SELECT CONCAT(policyValue, ' ', deviceValue) FROM sp_agent_values WHERE policyId = 992701 AND paramId = 201",
					String.class));
		} finally {
			jdbc.update("DELETE FROM sp_agent_values WHERE policyId = 992701");
			jdbc.update("DELETE FROM sys_policy WHERE policyId = 992701");
			jdbc.update("DELETE FROM sys_policy_classes WHERE classId = 992701");
		}
	}
}
