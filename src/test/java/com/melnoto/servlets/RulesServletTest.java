/*
 * Drives RulesServlet by its state parameter through four pages: the type choice for a new rule,
 * saving a threshold rule, the editor for each rule type and refreshing the threshold form. Each
 * request runs on a fresh servlet with user 1 in the session, and run() returns the response so
 * tests check the forwarded URL. Threshold rules named "test cpu" are removed after each test,
 * their threshold rows before the rule rows.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.threshold.ThresholdRuleMetaData;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The rules pages of the servlet: choosing the type of a new rule and saving a threshold rule.
 */
public class RulesServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	/**
	 * Initialises a new servlet, logs in user 1 through the session and asserts the servlet
	 * forwarded rather than included.
	 */
	private MockHttpServletResponse run(MockHttpServletRequest request) throws Exception {
		RulesServlet servlet = new RulesServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		return response;
	}

	/**
	 * Builds the POST of a new threshold rule: ruleId -1, section 1, category 100, field 1000,
	 * operator ">", value 90, action 2 and duration 300.
	 */
	private static MockHttpServletRequest threshold(String name) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/RulesServlet");
		String[] params = { "state", "save_rule", "ruleId", "-1", "ruleName", name, "ruleSection", "1", "rule_category", "100",
				"ruleField", "1000", "ruleOperator", ">", "ruleValue", "90", "actionChoice", "2", "duration", "300" };
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return request;
	}

	@After
	public void tearDown() {
		// Threshold rows refer to the rule by ruleId, so they are deleted before the sys_rules
		// row.
		jdbc.update("DELETE FROM sys_rules_threshold WHERE ruleName = 'test cpu'");
		jdbc.update("DELETE FROM sys_rules WHERE ruleName = 'test cpu'");
	}

	@Test
	public void offersTheRuleTypesOfANewRule() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/RulesServlet");
		request.addParameter("state", "rules_new");
		assertEquals("/jsp/RulesSelectCategory.jsp", run(request).getForwardedUrl());
		List types = (List) request.getAttribute("attr_catList");
		// Six rule types are offered, the third of them the threshold rule, and a new Rule object
		// is placed in the session for the wizard.
		assertEquals(6, types.size());
		assertEquals("Threshold Rule", ((Map) types.get(2)).get("typeName"));
		assertTrue(request.getSession().getAttribute("rule") instanceof Rule);
	}

	@Test
	public void savesAThresholdRuleAndRefusesItsNameTwice() throws Exception {
		assertEquals("/RulesServlet?state=rules_list", run(threshold("test cpu")).getForwardedUrl());
		// Joins the rule to its threshold row to check both tables were written by the one save.
		Map rule = jdbc.queryForMap("SELECT r.typeId, r.classId, t.operator, t.value, t.duration, t.ruleFieldId FROM sys_rules r "
				+ "INNER JOIN sys_rules_threshold t ON t.ruleId = r.ruleId WHERE r.ruleName = 'test cpu'");
		assertEquals(ThresholdRuleMetaData.THRESHOLD_RULE_TYPE, ((Number) rule.get("typeId")).intValue());
		assertEquals(1, ((Number) rule.get("classId")).intValue());
		assertEquals(">", rule.get("operator"));
		// The value is stored and read back as the string "90", not as a number.
		assertEquals("90", rule.get("value"));
		assertEquals(300L, ((Number) rule.get("duration")).longValue());

		MockHttpServletRequest again = threshold("test cpu");
		// The same name again goes back to the threshold form with a DuplicateException message,
		// and the rule count stays at 1.
		assertEquals("/RulesServlet?state=refreshThreshold", run(again).getForwardedUrl());
		assertEquals("Rule Name 'test cpu' is already in use!", again.getAttribute("DuplicateException"));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM sys_rules WHERE ruleName = 'test cpu'"));
	}

	@Test
	public void opensEachRuleTypeInItsEditor() throws Exception {
		// Each pair maps attr_rulecat to the editor URL expected for rule 987654. Category 3, the
		// threshold rule, is the only one whose URL carries no ruleId, and categories 1 and 4 also
		// pass regExp=^A.
		String[][] expected = { { "1", "/FileRulesServlet?rule_state=edit_rule&regExp=^A&ruleId=987654" },
				{ "2", "/WindowsEventLogsServlet?state=edit_rule&ruleId=987654" }, { "4", "/DirectoryAnalysisRuleServlet?rule_state=edit_rule&regExp=^A&ruleId=987654" },
				{ "3", "/ThresholdRule.do?actionName=editTabMenu" }, { "6", "/AssetChangeRule.do?actionName=editRule&ruleId=987654" } };
		for (String[] e : expected) {
			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/RulesServlet");
			request.addParameter("state", "rules_edit");
			request.addParameter("attr_ruleId", "987654");
			request.addParameter("attr_rulecat", e[0]);
			assertEquals(e[1], run(request).getForwardedUrl());
		}
	}

	@Test
	public void refreshesTheThresholdFormWithTheCategoriesOfTheSection() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/RulesServlet");
		request.addParameter("state", "refreshThreshold");
		request.addParameter("ruleSection", "1");
		request.addParameter("rule_category", "101");
		// The refreshed form echoes the sent fields and names ruleField 1010, though the request
		// sent none.
		assertTrue(run(request).getForwardedUrl().startsWith("/jsp/RulesAddThreshold.jsp?ruleId=-1&ruleName=&ruleSection=1&rule_category=101&ruleField=1010"));
		// Section 1 with category 101 yields two categories and two fields for the form's lists.
		assertEquals(2, ((List) request.getAttribute("ruleCategories")).size());
		assertEquals(2, ((List) request.getAttribute("ruleFields")).size());
	}
}
