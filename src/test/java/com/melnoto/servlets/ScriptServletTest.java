/*
 * Tests ScriptServlet's schedulerule and editschedulerule states, and how the ScriptList and
 * RulesList controllers treat a script that a rule uses. run posts name, value pairs with user 1
 * in the session, and stores the forward target on the request as forwardedUrl so tests read
 * everything from one object. get looks a controller up in the web application context by its path
 * and calls it directly. Rules are read back through RulesMetaData. tearDown deletes the test
 * script and, for each test rule name, its consequence values, its consequences and the rule.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.rule.Consequence;
import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Scheduling a script as a rule, editing the schedule and refusing a rule name in use.
 */
public class ScriptServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM sys_scripts WHERE scriptName = 'test script'");
		for (String name : new String[] { "test nightly", "test weekly", "test script nightly" }) {
			// Rule ids are generated, so each is resolved from its name. Consequence values are
			// removed through a join on their consequence's rule, then the consequences, then the
			// rule itself.
			int ruleId = RulesMetaData.getRuleIdForRuleName(name);
			jdbc.update("DELETE v FROM sys_consequence_values v INNER JOIN sys_consequences c ON c.consequenceId = v.consequenceId WHERE c.ruleId = ?", ruleId);
			jdbc.update("DELETE FROM sys_consequences WHERE ruleId = ?", ruleId);
			jdbc.update("DELETE FROM sys_rules WHERE ruleId = ?", ruleId);
		}
	}

	/**
	 * params alternates names and values; an odd count throws ArrayIndexOutOfBoundsException at
	 * the last name. The forward URL is copied onto the request because the response is not
	 * returned.
	 */
	private static MockHttpServletRequest run(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ScriptServlet");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		ScriptServlet servlet = new ScriptServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		return request;
	}

	/**
	 * The command is the script parameter of the rule's first consequence. It is the script file
	 * and its parameter joined by a space, so clean.sh and -v give clean.sh -v.
	 */
	private static String command(Rule rule) {
		return (String) ((Consequence) rule.getConsequences().get(0)).getParams().get("script");
	}

	@Test
	public void schedulesAScriptAndEditsTheSchedule() throws Exception {
		// ScriptSchedule, a cron-style string, becomes the rule's recurrence. BpaScheduleBuType
		// names the script file and parameter gives its arguments.
		MockHttpServletRequest request = run("state", "schedulerule", "BpaScheduleName", "test nightly", "ScriptSchedule", "0 2 * * *",
				"BpaScheduleBuType", "clean.sh", "parameter", "-v");
		assertEquals("/RulesServlet?state=rules_list", request.getAttribute("forwardedUrl"));
		Rule rule = RulesMetaData.getRule(RulesMetaData.getRuleIdForRuleName("test nightly"));
		assertEquals(RulesMetaData.SCHEDULED_RULE_TYPE, rule.getType());
		assertEquals("0 2 * * *", rule.getRecurrence());
		assertEquals("clean.sh -v", command(rule));

		// Reusing the name test nightly returns to the form with the duplicate message, and the
		// rule count for that name stays at one.
		request = run("state", "schedulerule", "BpaScheduleName", "test nightly", "ScriptSchedule", "0 3 * * *", "BpaScheduleBuType", "x.sh", "parameter", "");
		assertEquals("/jsp/ScriptSchedule.jsp", request.getAttribute("forwardedUrl"));
		assertEquals("Rule Name 'test nightly' is already in use!", request.getAttribute("duplicate"));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM sys_rules WHERE ruleName = 'test nightly'"));

		// editschedulerule takes both the rule id and its consequence id. The edit renames the
		// rule to test weekly, a name tearDown also deletes.
		int consequenceId = ((Consequence) rule.getConsequences().get(0)).getConsequenceId();
		run("state", "editschedulerule", "ruleId", String.valueOf(rule.getRuleId()), "consequenceid", String.valueOf(consequenceId),
				"BpaScheduleName", "test weekly", "ScriptSchedule", "0 2 * * 0", "BpaScheduleBuType", "clean.sh", "parameter", "-q");
		rule = RulesMetaData.getRule(rule.getRuleId());
		assertEquals("test weekly", rule.getName());
		assertEquals("0 2 * * 0", rule.getRecurrence());
		assertEquals("clean.sh -q", command(rule));
	}

	/**
	 * bean serves as both the request path and the bean name. The controller is invoked directly
	 * with no servlet dispatch, and its returned ModelAndView is discarded.
	 */
	private static MockHttpServletRequest get(String bean, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", bean);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		((Controller) WebAppContext.web().getBean(bean)).handleRequest(request, new MockHttpServletResponse());
		return request;
	}

	/** The script's file name holds a blank; once the rule is deleted, with its consequences, the script can go. */
	@Test
	public void keepsAScriptThatAScheduledRuleRuns() throws Exception {
		jdbc.update("INSERT INTO sys_scripts (scriptName, fileName) VALUES ('test script', 'test clean.sh')");
		int scriptId = jdbc.queryForInt("SELECT scriptId FROM sys_scripts WHERE scriptName = 'test script'");
		// The rule's command uses the same file name as the script row, test clean.sh, with the
		// parameter -v.
		run("state", "schedulerule", "BpaScheduleName", "test script nightly", "ScriptSchedule", "0 2 * * *", "BpaScheduleBuType", "test clean.sh", "parameter", "-v");

		// While the rule exists, deleteScript sets the duplicate message and the script row stays.
		MockHttpServletRequest delete = get("/ScriptList.do", "actionName", "deleteScript", "scriptid", String.valueOf(scriptId));
		assertEquals("Selected script is used in the RULES section ", delete.getAttribute("duplicate"));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM sys_scripts WHERE scriptId = ?", scriptId));

		get("/RulesList.do", "actionName", "deleteRule", "attr_ruleId", String.valueOf(RulesMetaData.getRuleIdForRuleName("test script nightly")), "attr_rulecat", "5");
		// After the rule is deleted through RulesList, deleteScript sets no duplicate message and
		// removes the row.
		assertNull(get("/ScriptList.do", "actionName", "deleteScript", "scriptid", String.valueOf(scriptId)).getAttribute("duplicate"));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sys_scripts WHERE scriptId = ?", scriptId));
	}
}
