/*
 * Drives the controller bean mapped to /ThresholdRule.do through one round trip against the shared
 * database. It asks for an empty form, posts a new rule named 'test disk' and reads back the
 * stored rule and instance rows. It then reopens the rule for editing and asks whether the name is
 * taken. Every request is built by request() and handed to run(), and tearDown removes every row
 * tied to that rule name so the next run starts from the same state.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.profiler.domain.SysRulesThreshold;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The threshold rule editor: a new rule's form, saving it, editing it and the name check.
 */
public class ThresholdRuleEditorControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	/**
	 * Reads params as name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
	 * the last name. A repeated name, such as selectedFields below, adds a second value rather
	 * than replacing the first. Each request carries user 1 in the session.
	 */
	private static MockHttpServletRequest request(String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ThresholdRule.do");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return request;
	}

	private static ModelAndView run(MockHttpServletRequest request, MockHttpServletResponse response) throws Exception {
		// Looks up the controller bean on every call; the bean's name is the URL it is mapped to.
		return ((Controller) WebAppContext.web().getBean("/ThresholdRule.do")).handleRequest(request, response);
	}

	@After
	public void tearDown() {
		// Instance rows go first because they are found through sys_rules by name; once that row
		// is deleted the subquery would match nothing.
		jdbc.update("DELETE FROM sys_rules_instances WHERE ruleId IN (SELECT ruleId FROM sys_rules WHERE ruleName = 'test disk')");
		jdbc.update("DELETE FROM sys_rules_threshold WHERE ruleName = 'test disk'");
		jdbc.update("DELETE FROM sys_rules WHERE ruleName = 'test disk'");
	}

	@Test
	public void savesANewRuleAndOpensItForEditing() throws Exception {
		ModelAndView form = run(request("actionName", "editTabMenu"), new MockHttpServletResponse());
		assertEquals("ThresholdEdit", form.getViewName());
		assertEquals("create_rule", form.getModel().get("rule_state"));
		// The counts of 2 categories and 1 field come from the database contents the form reads,
		// not from rows this test inserts.
		assertEquals(2, ((List) form.getModel().get("categoryList")).size());
		assertEquals(1, ((List) form.getModel().get("fieldList")).size());

		// ruleId -1 marks a new rule. selectedFields is sent twice, '/var' and empty, and
		// queryForObject below demands exactly one instance row, so the empty value must not be
		// stored.
		ModelAndView saved = run(request("actionName", "saveRule", "ruleId", "-1", "ruleName", "test disk", "sectionSelect", "1",
				"categorySelect", "101", "fieldsForCategory", "1010", "operator", ">", "ruleValue", "95", "actionType", "2",
				"actionParam", "3", "duration", "900", "selectedFields", "/var", "selectedFields", ""), new MockHttpServletResponse());
		assertEquals("redirect:/RulesList.do?actionName=listRules", saved.getViewName());
		int ruleId = jdbc.queryForInt("SELECT ruleId FROM sys_rules_threshold WHERE ruleName = 'test disk'");
		assertEquals("/var", jdbc.queryForObject("SELECT instance FROM sys_rules_instances WHERE ruleId = ?", String.class, ruleId));

		// The edit form is reached through attr_ruleId, not ruleId.
		ModelAndView edit = run(request("actionName", "editTabMenu", "attr_ruleId", String.valueOf(ruleId)), new MockHttpServletResponse());
		assertEquals("edit_rule", edit.getModel().get("rule_state"));
		SysRulesThreshold rule = (SysRulesThreshold) edit.getModel().get("thresholdRule");
		assertEquals(101, rule.getRuleCategoryId().intValue());
		assertEquals(900L, rule.getDuration().longValue());
		assertEquals("/var", ((List) edit.getModel().get("selectedInstanceList")).get(0));

		MockHttpServletResponse response = new MockHttpServletResponse();
		// checkDuplicateName writes JSON straight to the response, so the test reads the body
		// rather than a model.
		run(request("actionName", "checkDuplicateName", "ruleName", "test disk"), response);
		assertEquals("{\"duplicate\":true}", response.getContentAsString());
	}
}
