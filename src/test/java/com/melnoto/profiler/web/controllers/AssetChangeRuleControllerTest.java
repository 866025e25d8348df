/*
 * Drives the controller bean mapped to /AssetChangeRule.do with mock servlet requests against the
 * shared database, then checks the rows it writes and the forwards it answers with. A first save
 * must store the rule and one instance row per chosen instance and forward to the rules list. A
 * second save under the same name must forward back to rule creation with a duplicate-name
 * message. An edit request must return the stored rule as its model. Every request carries user 1
 * in its session, and tearDown removes all rows named 'test disk added' after each test.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Asset change rules: saving a new rule, refusing its name twice and opening it for editing.
 */
public class AssetChangeRuleControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	/**
	 * Varargs are read as name/value pairs (even index is the name, the next is its value), so an
	 * odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static MockHttpServletRequest request(String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/AssetChangeRule.do");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		// The controller reads the logged-in user from this session attribute, so every request
		// built here acts as user 1.
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return request;
	}

	private static MockHttpServletResponse run(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		ModelAndView mav = ((Controller) WebAppContext.web().getBean("/AssetChangeRule.do")).handleRequest(request, response);
		// The save and duplicate paths answer with a forward rather than a view, so run() insists
		// on a null ModelAndView; the edit request in the test bypasses run() because it returns a
		// view.
		assertNull(mav);
		return response;
	}

	private static MockHttpServletRequest save() {
		// 'rule_category' carries an id and a name split by '|': the stored row keeps 'Disk' and
		// the edit model shows '101'; the comma list 'C:,D:' yields the two instance rows counted
		// in the test.
		return request("actionName", "saveRule", "rule_state", "create_rule", "ruleName", "test disk added", "ruleSection", "1",
				"rule_category", "101|Disk", "ruleField", "1011|1|Free Space (MB)", "property", "Creation", "actionChoice", "2",
				"ruleChosenInstances", "C:,D:");
	}

	@After
	public void tearDown() {
		// Instances are deleted first because their rule ids are found through sys_rules, which
		// must still hold the rule when this subquery runs.
		jdbc.update("DELETE FROM sys_rules_instances WHERE ruleId IN (SELECT ruleId FROM sys_rules WHERE ruleName = 'test disk added')");
		jdbc.update("DELETE FROM sys_rules_asset WHERE ruleName = 'test disk added'");
		jdbc.update("DELETE FROM sys_rules WHERE ruleName = 'test disk added'");
	}

	@Test
	public void savesARuleThatNotifiesOnCreationAndEditsIt() throws Exception {
		assertEquals("/RulesServlet?state=rules_list", run(save()).getForwardedUrl());
		Map rule = jdbc.queryForMap("SELECT ruleId, ruleCategoryName, fieldType, notify, classId FROM sys_rules_asset WHERE ruleName = 'test disk added'");
		assertEquals("Disk", rule.get("ruleCategoryName"));
		// The 'Creation' property is stored in notify wrapped in '#tt#' markers and lowercased.
		assertEquals("#tt#creation#tt#", rule.get("notify"));
		assertEquals(1, ((Number) rule.get("classId")).intValue());
		int ruleId = ((Number) rule.get("ruleId")).intValue();
		assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM sys_rules_instances WHERE ruleId = ?", ruleId));

		// A fresh request with identical parameters is needed because the duplicate message is
		// read back from that request's attributes.
		MockHttpServletRequest again = save();
		assertEquals("/AssetChangeRule.do?actionName=createNewRule", run(again).getForwardedUrl());
		assertEquals("Rule Name 'test disk added' is already in use!", again.getAttribute("DuplicateException"));

		MockHttpServletRequest edit = request("actionName", "editRule", "ruleId", String.valueOf(ruleId));
		// Run directly rather than through run(), since editing returns the 'AssetChangeRule' view
		// whose model holds the rule map under 'AssetRule'.
		ModelAndView mav = ((Controller) WebAppContext.web().getBean("/AssetChangeRule.do")).handleRequest(edit, new MockHttpServletResponse());
		assertEquals("AssetChangeRule", mav.getViewName());
		Map model = (Map) mav.getModel().get("AssetRule");
		assertEquals("edit_rule", model.get("rule_state"));
		assertEquals("101", model.get("rule_category"));
		assertEquals(2, ((java.util.List) model.get("ruleChosenInstances")).size());
	}
}
