/*
 * Adds a rule of type 1 through RulesMetaData, plus a file_rules row for it, then drives
 * /RulesList.do as user 1. Listing type 1 shows the rule, listing type 2 does not, and deleting
 * the rule removes it from both tables. listed() scans the rules model for a given rule id.
 * Cleanup deletes by the rule's name.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The rules list: the rules of a type, and deleting a rule with the data of its type.
 */
public class RulesListControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	private static ModelAndView run(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/RulesList.do");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return ((Controller) WebAppContext.web().getBean("/RulesList.do")).handleRequest(request, new MockHttpServletResponse());
	}

	/**
	 * Each row is a map whose ruleId is a Number, so intValue compares Integer and Long ids alike.
	 */
	private static boolean listed(ModelAndView mav, int ruleId) {
		for (Object row : (List) mav.getModel().get("rules"))
			if (((Number) ((Map) row).get("ruleId")).intValue() == ruleId)
				return true;
		return false;
	}

	@After
	public void tearDown() {
		// Deletes by name because the id is known only inside the test. The file_rules row goes
		// first.
		jdbc.update("DELETE FROM file_rules WHERE ruleName = 'test listed'");
		jdbc.update("DELETE FROM sys_rules WHERE ruleName = 'test listed'");
	}

	@Test
	public void listsTheRulesOfATypeAndDeletesOne() throws Exception {
		Rule rule = new Rule();
		rule.setName("test listed");
		rule.setType(1);
		// addNewRule returns the new id, which links the file_rules row below.
		int ruleId = RulesMetaData.addNewRule(rule);
		jdbc.update("INSERT INTO file_rules (ruleId, ruleName) VALUES (?, 'test listed')", ruleId);

		ModelAndView mav = run("actionName", "listRules", "ruleTypeId", "1");
		assertEquals("RulesList", mav.getViewName());
		// assertEquals compares objects here, so the model value must be an Integer equal to 1; a
		// Long would fail.
		assertEquals(1, mav.getModel().get("selectedTypeId"));
		assertTrue(listed(mav, ruleId));
		// The model offers six rule types.
		assertEquals(6, ((List) mav.getModel().get("types")).size());
		// Type 2 lists rules of another type, so the type 1 rule must be absent.
		assertTrue(!listed(run("actionName", "listRules", "ruleTypeId", "2"), ruleId));

		// deleteRule takes attr_ruleId and attr_rulecat and returns the refreshed list, which
		// already lacks the rule. Category 1 matches the rule's type, and the assertions below
		// expect its file_rules row to go too.
		assertTrue(!listed(run("actionName", "deleteRule", "attr_ruleId", String.valueOf(ruleId), "attr_rulecat", "1"), ruleId));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM file_rules WHERE ruleId = ?", ruleId));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sys_rules WHERE ruleId = ?", ruleId));
	}
}
