/*
 * Runs DirectoryAnalysisRuleServlet with mock requests that share one MockHttpSession, so the Rule
 * placed in the session carries from the create step into the save. The test opens a new rule,
 * saves it with a full set of limits, and reads the stored rule back through RulesMetaData. It
 * then saves the same name again and expects the duplicate-name message. tearDown finds the rule
 * id by name and deletes its rows, children before parents.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.domain.rule.directory.DirectoryAnalysisRuleInfo;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Directory analysis rules: saving a new rule with its delete action, reopening it, and refusing
 * its name twice.
 */
public class DirectoryAnalysisRuleServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * One session per test instance; run attaches it to every request, and the test puts a fresh
	 * Rule in it before each create.
	 */
	private final MockHttpSession session = new MockHttpSession();

	@After
	public void tearDown() {
		int ruleId = RulesMetaData.getRuleIdForRuleName("test big dirs");
		jdbc.update("DELETE FROM directory_rules WHERE ruleId = ?", ruleId);
		// MySQL multi-table DELETE: the values are removed through a join on their consequences,
		// so they must go before sys_consequences.
		jdbc.update("DELETE v FROM sys_consequence_values v INNER JOIN sys_consequences c ON c.consequenceId = v.consequenceId WHERE c.ruleId = ?", ruleId);
		jdbc.update("DELETE FROM sys_consequences WHERE ruleId = ?", ruleId);
		// Condition values are reached through conditions and criteria, so the order is values,
		// then conditions, then criteria, then the rule.
		jdbc.update("DELETE v FROM sys_condition_values v INNER JOIN sys_conditions c ON c.conditionId = v.conditionId "
				+ "INNER JOIN sys_criteria r ON r.criterionId = c.criterionId WHERE r.ruleId = ?", ruleId);
		jdbc.update("DELETE c FROM sys_conditions c INNER JOIN sys_criteria r ON r.criterionId = c.criterionId WHERE r.ruleId = ?", ruleId);
		jdbc.update("DELETE FROM sys_criteria WHERE ruleId = ?", ruleId);
		jdbc.update("DELETE FROM sys_rules WHERE ruleId = ?", ruleId);
	}

	private MockHttpServletRequest run(String forward, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/DirectoryAnalysisRuleServlet");
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		session.setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		DirectoryAnalysisRuleServlet servlet = new DirectoryAnalysisRuleServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// Any included page would mean the servlet failed, so each call must only forward, and
		// only to the expected URL.
		assertNull(response.getIncludedUrl());
		assertEquals(forward, response.getForwardedUrl());
		return request;
	}

	@Test
	public void savesARuleAndReopensIt() throws Exception {
		session.setAttribute("rule", new Rule());
		assertEquals(".*", run("/jsp/DirectoryAnalysisRule.jsp?showActions=false", "rule_state", "create_rule").getAttribute("pattern"));

		String[] save = { "rule_state", "save_rule", "rule_internal_state", "create_rule", "ruleName", "test big dirs", "limitType", "Top",
				"limitSize", "10", "fileCount", "N", "MinFileCount", "1000", "MinFileSize", "500", "MinFileCountCurDir", "N",
				"MinFileSizeCurDir", "0", "MinDaysAgeCreated", "30", "MinDaysAgeModified", "60", "MinDaysAgeCreatedCurDir", "0",
				"MinDaysAgeModifiedCurDir", "0", "MinPercentage", "5", "MinPercentageCurDir", "0", "pattern", ".*tmp.*",
				"schedule", "0 1 * * *", "actionChoice", "3", "alldone", "false" };
		MockHttpServletRequest request = run("/jsp/DirectoryAnalysisRule.jsp?showActions=false", save);
		DirectoryAnalysisRuleInfo info = (DirectoryAnalysisRuleInfo) request.getAttribute("directory_rules");
		assertEquals("test big dirs", info.getRuleName());
		// The form sends fileCount "N" and MinFileCount "1000". The saved info reports a file
		// count of 1000 and a directory count of -1.
		assertEquals(-1, info.getDirCount());
		assertEquals(1000, info.getFileCount());
		assertEquals(".*tmp.*", info.getPattern());
		assertEquals("3", request.getAttribute("actionChoice"));
		assertEquals("0 1 * * *", request.getAttribute("schedule"));
		// The servlet returns the new rule's id as a string attribute, which is parsed to load the
		// stored rule.
		Rule rule = RulesMetaData.getRule(Integer.parseInt((String) request.getAttribute("ruleId")));
		assertEquals(4, rule.getType());
		assertTrue(rule.getCriteria().size() > 0);

		// A fresh Rule makes the second save a new rule with the same name, which must be refused.
		session.setAttribute("rule", new Rule());
		request = run("/jsp/DirectoryAnalysisRule.jsp?showActions=false", save);
		assertEquals("Rule Name 'test big dirs' is already in use!", request.getAttribute("DuplicateException"));
	}
}
