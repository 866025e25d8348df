/*
 * Drives three agent setup controllers as user 1. It opens an existing parameter for editing,
 * posts a new parameter 980802 with per-agent values, reads the agent map for type 102, posts a
 * section and deletes the parameter. clean runs before and after each test, so the fixed index and
 * section name never clash with earlier runs.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.profiler.web.command.AgentSetupCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The agent setup parameters: adding one for an agent type with its value for that type, a
 * section, the agent type's view and deleting.
 */
public class AgentSetupControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	@After
	public void clean() {
		// The two tables keyed by the parameter are cleared before sp_agent_setup itself.
		for (String table : new String[] { "sp_agent_setup_os", "sp_agent_setup_to_agent_types", "sp_agent_setup" })
			jdbc.update("DELETE FROM " + table + " WHERE asIndex = 980802");
		jdbc.update("DELETE FROM sp_agent_setup_sections WHERE asSection = 'test Section'");
	}

	/**
	 * params are name-value pairs; method selects GET for form views and POST for submits.
	 */
	private ModelAndView call(String bean, String method, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, bean);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return ((Controller) WebAppContext.web().getBean(bean)).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void addsAParameterForAnAgentTypeAndASection() throws Exception {
		// GET with the existing index 201 opens the edit form, whose agent types include 103.
		ModelAndView mav = call("/AgentParam.do", "GET", "asIndex", "201");
		assertEquals("AgentParamMapping", mav.getViewName());
		AgentSetupCommand cmd = (AgentSetupCommand) mav.getModel().get("setupParam");
		assertTrue(cmd.isEdit() && cmd.getSpAgentSetupToAgentTypes().contains(103));

		// multiAgentSelect carries type:value pairs; with agentSelect 102 a single os row results,
		// Linux with 7, since GROUP_CONCAT over several rows would join them with commas.
		mav = call("/AgentParam.do", "POST", "spAgentSetup.asIndex", "980802", "spAgentSetup.asName", "test.mod.Param.interval", "spAgentSetup.asSection",
				"Collection", "spAgentSetup.asValue", "5", "agentSelect", "102", "multiAgentSelect", "102:7", "multiAgentSelect", "103:8");
		assertEquals("AgentSetup", mav.getViewName());
		assertEquals("Collection 5", jdbc.queryForObject("SELECT CONCAT(asSection, ' ', asValue) FROM sp_agent_setup WHERE asIndex = 980802", String.class));
		assertEquals("Linux:7", jdbc.queryForObject("SELECT GROUP_CONCAT(os, ':', asValue) FROM sp_agent_setup_os WHERE asIndex = 980802", String.class));

		mav = call("/AgentSetup.do", "GET", "actionName", "agentMap", "agentSelect", "102");
		assertEquals("AgentMapping", mav.getViewName());
		// Keys are the Integer index; the option value comes back as the string "7".
		assertEquals(Boolean.TRUE, ((Map) mav.getModel().get("agentParamMap")).get(980802));
		assertEquals("7", ((Map) mav.getModel().get("agentOptionValue")).get(980802));

		mav = call("/AgentSection.do", "POST", "spAgentSetupSection.asSection", "test Section", "spAgentSetupSection.asSectionDescription", "Test",
				"spAgentSetupSection.displayOrder", "9");
		// Saving a section redirects to the loadAgentSetup listing.
		assertEquals("redirect:AgentSetup.do?actionName=loadAgentSetup", mav.getViewName());
		assertEquals(9, jdbc.queryForInt("SELECT displayOrder FROM sp_agent_setup_sections WHERE asSection = 'test Section'"));

		// The returned view is ignored; only the os and main rows are checked afterwards.
		call("/AgentSetup.do", "GET", "actionName", "deleteParam", "asIndex", "980802");
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sp_agent_setup_os WHERE asIndex = 980802"));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sp_agent_setup WHERE asIndex = 980802"));
	}
}
