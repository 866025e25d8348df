/*
 * Saves a file rule through FileRulesServlet and checks how the posted fields are parsed into a
 * FileRuleInfo. One MockHttpSession is shared by every call, so the Rule placed there and the user
 * carry from create_rule to save_rule. tearDown finds the rule id by name and deletes from the
 * file-rule tables, then consequence and condition values, then their parents, then the rule
 * itself.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.domain.rule.file.FileRuleInfo;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * File rules: saving a rule that selects large old files of some types and reopening it.
 */
public class FileRulesServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Shared by all run calls, so state the servlet keeps in the session survives between
	 * requests.
	 */
	private final MockHttpSession session = new MockHttpSession();

	@After
	public void tearDown() {
		int ruleId = RulesMetaData.getRuleIdForRuleName("test old media");
		// Each file-rule table is keyed by ruleId and cleared the same way.
		for (String table : new String[] { "file_rules", "file_rules_types", "file_rules_owners", "ent_rules_fileactions" })
			jdbc.update("DELETE FROM " + table + " WHERE ruleId = ?", ruleId);
		jdbc.update("DELETE v FROM sys_consequence_values v INNER JOIN sys_consequences c ON c.consequenceId = v.consequenceId WHERE c.ruleId = ?", ruleId);
		jdbc.update("DELETE FROM sys_consequences WHERE ruleId = ?", ruleId);
		// Condition values are reached through their conditions and criteria, so they go before
		// either parent is deleted.
		jdbc.update("DELETE v FROM sys_condition_values v INNER JOIN sys_conditions c ON c.conditionId = v.conditionId "
				+ "INNER JOIN sys_criteria r ON r.criterionId = c.criterionId WHERE r.ruleId = ?", ruleId);
		jdbc.update("DELETE c FROM sys_conditions c INNER JOIN sys_criteria r ON r.criterionId = c.criterionId WHERE r.ruleId = ?", ruleId);
		jdbc.update("DELETE FROM sys_criteria WHERE ruleId = ?", ruleId);
		jdbc.update("DELETE FROM sys_rules WHERE ruleId = ?", ruleId);
	}

	private MockHttpServletRequest run(String forward, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/FileRulesServlet");
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		// The user is reset on every call, after the params and before the servlet runs.
		session.setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		FileRulesServlet servlet = new FileRulesServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertEquals(forward, response.getForwardedUrl());
		return request;
	}

	@Test
	public void savesARuleAndReopensIt() throws Exception {
		// A fresh Rule must be in the session before create_rule.
		session.setAttribute("rule", new Rule());
		MockHttpServletRequest request = run("/jsp/FileRules.jsp?showActions=false", "rule_state", "create_rule");
		assertTrue(request.getAttribute("availFileTypes") instanceof List);

		// selFileTypes is sent twice, giving two file types. Size uses ">=" with only a first
		// value, and access uses "between" 90 and 365.
		request = run("/jsp/FileRules.jsp?showActions=false", "rule_state", "save_rule", "rule_internal_state", "create_rule",
				"ruleName", "test old media", "fileCount", "100", "limitType", "Top", "operatorSize", ">=", "sizeValueFirst", "5",
				"memSizeUnit", "MB", "operatorAccessed", "between", "accessedValueFirst", "90", "accessedValueSecond", "365",
				"operatorModified", "None", "operatorCreated", "None", "filePathRegex", ".*", "selFileTypes", "mp3",
				"selFileTypes", "avi", "actionChoice", "3", "alldone", "false");
		FileRuleInfo rule = (FileRuleInfo) request.getAttribute("fileRule");
		assertEquals("test old media", rule.getRuleName());
		// 5 MB is stored as 5 × 1024 × 1024 = 5242880 bytes. With ">=" and no second value the
		// maximum is Long.MAX_VALUE.
		assertEquals(5L * 1024 * 1024, rule.getMinSize());
		assertEquals(Long.MAX_VALUE, rule.getMaxSize());
		assertEquals(90, rule.getMinAccess());
		assertEquals(365, rule.getMaxAccess());
		assertEquals(2, rule.getFileTypes().size());
		assertEquals("3", request.getAttribute("actionChoice"));
		// The saved rule is read back from RulesMetaData by its new id, and its stored type is 1.
		assertEquals(1, RulesMetaData.getRule(rule.getRuleId()).getType());
	}
}
