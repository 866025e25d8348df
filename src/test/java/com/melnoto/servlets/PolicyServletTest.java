/*
 * Tests PolicyServlet's policy states against a class 9010 that this test creates. The fixture is
 * a default policy with id -9010 and one agent value, an agent type named test OS bound to the
 * class, a device with that HostOS, and a rule of the class. The main test copies the default into
 * a new positive policy, edits its rules and hosts, then deletes it; the second test exports the
 * default policies as an SQL download. run() posts name/value pairs as user 1, asserts no include
 * and the forward target, and keeps the response in a static field.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.Device;
import com.melnoto.domain.Policy;
import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Policies: copying a policy, choosing its rules and hosts, and deleting it.
 */
public class PolicyServletTest {

	/**
	 * Serves as the class id and the agent type id, and, negated, as the default policy id.
	 */
	private static final int CLASS = 9010;
	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private int deviceId;
	private int ruleId;

	@Before
	public void setUp() throws Exception {
		// Clears leftovers of an aborted run before inserting.
		tearDown();
		jdbc.update("INSERT INTO sys_policy_classes (classId, className, rtuId) VALUES (?, 'test agents', 1)", CLASS);
		jdbc.update("INSERT INTO sys_policy (policyId, policyName, classId) VALUES (?, 'test default', ?)", -CLASS, CLASS);
		// paramId 201 with value 15 on the default policy is the setting the copy must carry over.
		jdbc.update("INSERT INTO sp_agent_values (policyId, deviceId, paramId, policyValue) VALUES (?, -1, 201, '15')", -CLASS);
		jdbc.update("INSERT INTO agent_types (AgentTypeId, AgentName, policyClassId) VALUES (?, 'test OS', ?)", CLASS, CLASS);
		jdbc.update("INSERT INTO devices (DeviceHostName, HostOS) VALUES ('test-policy-host', 'test OS')");
		deviceId = jdbc.queryForInt("SELECT deviceId FROM devices WHERE DeviceHostName = 'test-policy-host'");
		Rule rule = new Rule();
		rule.setName("test policy rule");
		rule.setClassId(CLASS);
		// addNewRule returns the id used later to select the rule.
		ruleId = RulesMetaData.addNewRule(rule);
	}

	@After
	public void tearDown() {
		// Rule links and agent values are removed through the class's policies before the policies
		// themselves, then the class, agent type, device and rule.
		jdbc.update("DELETE FROM sys_policy_rules WHERE policyId IN (SELECT policyId FROM sys_policy WHERE classId = ?)", CLASS);
		jdbc.update("DELETE FROM sp_agent_values WHERE policyId IN (SELECT policyId FROM sys_policy WHERE classId = ?)", CLASS);
		jdbc.update("DELETE FROM sys_policy WHERE classId = ?", CLASS);
		jdbc.update("DELETE FROM sys_policy_classes WHERE classId = ?", CLASS);
		jdbc.update("DELETE FROM agent_types WHERE AgentTypeId = ?", CLASS);
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-policy-host'");
		jdbc.update("DELETE FROM sys_rules WHERE ruleName = 'test policy rule'");
	}

	/**
	 * Static so that a test can read the headers and body of the last run after it returns.
	 */
	private static MockHttpServletResponse response;

	private static MockHttpServletRequest run(String forward, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/PolicyServlet");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		PolicyServlet servlet = new PolicyServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertEquals(forward, response.getForwardedUrl());
		return request;
	}

	@Test
	public void copiesAPolicyAndSetsItsRulesAndHosts() throws Exception {
		// The copy is expected to take the next positive id: with a largest positive id of 41 it
		// gets 42, which then appears in the forward to editPolicy.
		int policyId = 1 + jdbc.queryForInt("SELECT COALESCE(MAX(policyId), 0) FROM sys_policy WHERE policyId > 0");
		// Saving under the default's negative id with a new name is expected to create a copy
		// rather than change the default.
		run("/PolicyServlet?state=editPolicy&policyId=" + policyId, "state", "savePolicy", "policyClassId", String.valueOf(CLASS),
				"policyId", String.valueOf(-CLASS), "policyName", "test copy");
		// The copied agent value shows that the default's settings came along.
		assertEquals("15", jdbc.queryForObject("SELECT policyValue FROM sp_agent_values WHERE policyId = ? AND paramId = 201", String.class, policyId));
		String id = String.valueOf(policyId);
		assertEquals("test copy", ((Policy) run("/jsp/PolicyListSections.jsp", "state", "editPolicy", "policyId", id).getAttribute("policy")).getPolicyName());

		// Before any save, the class's rule is offered as available.
		assertTrue(((List) run("/jsp/PolicyChooseRules.jsp", "state", "chooseRules", "policyId", id).getAttribute("availableRules")).contains(RulesMetaData.getRule(ruleId)));
		run("/PolicyServlet?state=editPolicy", "state", "saveRules", "policyId", id, "selectedRules", String.valueOf(ruleId));
		MockHttpServletRequest rules = run("/jsp/PolicyChooseRules.jsp", "state", "chooseRules", "policyId", id);
		assertEquals(1, ((List) rules.getAttribute("selectedRules")).size());
		// With the only rule of the class selected, none remains available.
		assertTrue(((List) rules.getAttribute("availableRules")).isEmpty());

		MockHttpServletRequest hosts = run("/jsp/PolicyChooseHosts.jsp", "state", "chooseHosts", "policyId", id);
		// The device is offered because its HostOS matches the agent type bound to this class.
		assertEquals("test-policy-host", ((Device) ((List) hosts.getAttribute("availableHosts")).get(0)).getHostName());
		run("/PolicyServlet?state=editPolicy", "state", "saveHosts", "policyId", id, "selectedHosts", String.valueOf(deviceId));
		hosts = run("/jsp/PolicyChooseHosts.jsp", "state", "chooseHosts", "policyId", id);
		assertEquals(1, ((List) hosts.getAttribute("selectedHosts")).size());
		assertTrue(((List) hosts.getAttribute("availableHosts")).isEmpty());

		run("/jsp/PolicyList.jsp", "state", "deletePolicy", "policyId", id);
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sys_policy WHERE policyId = ?", policyId));
		// Deleting the policy also removes its rule links.
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sys_policy_rules WHERE policyId = ?", policyId));
	}

	@Test
	public void exportsTheDefaultPoliciesAsTheDownload() throws Exception {
		// A null forward is expected because the export is written as the response body.
		run(null, "state", "exportPolicy");
		assertEquals("attachment;filename=default_policies.sql", response.getHeader("Content-disposition"));
		// The default policy appears as a REPLACE statement with its negative id and its class.
		assertTrue(response.getContentAsString().contains("REPLACE INTO sys_policy (policyId, policyName, classId) VALUES (-9010, 'test default', 9010);"));
	}
}
