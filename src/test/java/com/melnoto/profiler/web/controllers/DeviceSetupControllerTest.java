/*
 * Tests device setup parameters through three controllers called directly with request parameters
 * and, except in the import test, user 1 in the session. The first test is one chain: it adds
 * parameter 980801, maps it to agent type 980899 with four options, exports, then deletes. Each
 * step reads rows the previous one wrote. The import test uploads the same SQL file to four
 * actions and counts rows to see whether it ran. clean removes all rows keyed by 980801 or 980899
 * before and after each test.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.profiler.domain.SpDeviceSetup;
import com.melnoto.profiler.web.command.DeviceSetupCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.support.WebAppContext;

/**
 * The device setup parameters: adding one, mapping it to an agent type with its options,
 * exporting, importing (root administrators only) and deleting.
 */
public class DeviceSetupControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	@After
	public void clean() {
		// The options and agent mapping rows are deleted before the parameter row itself.
		for (String table : new String[] { "sp_device_setup_agent_options", "sp_device_setup_to_agent_types", "sp_device_setup" })
			jdbc.update("DELETE FROM " + table + " WHERE dsIndex = 980801");
		// Both tests create agent type 980899, so its mappings and the type row are cleared too.
		jdbc.update("DELETE FROM sp_device_setup_to_agent_types WHERE agentTypeId = 980899");
		jdbc.update("DELETE FROM agent_types WHERE AgentTypeId = 980899");
	}

	/**
	 * Uses a fresh response for callers that only need the returned ModelAndView.
	 */
	private ModelAndView call(String bean, String method, String... params) throws Exception {
		return call(bean, method, new MockHttpServletResponse(), params);
	}

	private ModelAndView call(String bean, String method, MockHttpServletResponse response, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, bean);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return ((Controller) WebAppContext.web().getBean(bean)).handleRequest(request, response);
	}

	@Test
	public void addsAParameterAndMapsItToAnAgentType() throws Exception {
		// A GET with dsIndex 105 loads that existing parameter, SNMPPort, into the mapping form.
		ModelAndView mav = call("/DeviceParam.do", "GET", "dsIndex", "105");
		assertEquals("DeviceParamMapping", mav.getViewName());
		assertEquals("SNMPPort", ((DeviceSetupCommand) mav.getModel().get("setupParam")).getSpDeviceSetup().getDsName());
		assertTrue(((Map) mav.getModel().get("deviceSetupStaticOption")).containsKey("inputTypes"));

		// The POST binds nested spDeviceSetup fields; dsLevel is sent blank.
		mav = call("/DeviceParam.do", "POST", "spDeviceSetup.dsIndex", "980801", "spDeviceSetup.dsName", "testParam", "spDeviceSetup.dsDisplayName",
				"Test param", "spDeviceSetup.dsSectionName", "test", "spDeviceSetup.dsInputType", "text", "spDeviceSetup.dsDataType", "String",
				"spDeviceSetup.dsAllowNull", "1", "spDeviceSetup.dsExposed", "yes", "spDeviceSetup.dsEncrypted", "0", "spDeviceSetup.dsLevel", "",
				"spDeviceSetup.dsValueType", "0");
		assertEquals("redirect:DeviceSetup.do?actionName=loadDeviceSetup", mav.getViewName());
		// The expected "testParam test" shows that the section name "test" is stored in
		// dsSectionIndex.
		assertEquals("testParam test", jdbc.queryForObject("SELECT CONCAT(dsName, ' ', dsSectionIndex) FROM sp_device_setup WHERE dsIndex = 980801", String.class));
		boolean listed = false;
		for (Object p : (List) call("/DeviceSetup.do", "GET", "actionName", "loadDeviceSetup").getModel().get("paramList"))
			listed |= ((SpDeviceSetup) p).getDsIndex() == 980801;
		assertTrue(listed);

		jdbc.update("INSERT INTO agent_types (AgentTypeId, AgentName) VALUES (980899, 'test Agent')");
		// Each option value is sent as "dsIndex:value", tying it to parameter 980801.
		mav = call("/DeviceSetup.do", "POST", "actionName", "saveAgentMapping", "agentSelect", "980899", "paramSelect", "980801", "alias",
				"980801:Test alias", "optionSelect", "980801:7", "duplicateSelect", "980801:1", "correlationSelect", "980801:1");
		assertEquals("AgentMapping", mav.getViewName());
		assertEquals(Boolean.TRUE, ((Map) mav.getModel().get("agentParamMap")).get(980801));
		assertEquals("7", ((Map) mav.getModel().get("agentDefaultValue")).get(980801));
		// Option types 1 to 4 hold, in order, the option 7, the alias, the duplicate flag and the
		// correlation flag.
		assertEquals("1:7 2:Test alias 3:1 4:1", jdbc.queryForObject("SELECT GROUP_CONCAT(optionType, ':', value ORDER BY optionType SEPARATOR ' ')"
				+ " FROM sp_device_setup_agent_options WHERE agentTypeId = 980899", String.class));

		MockHttpServletResponse response = new MockHttpServletResponse();
		// The export writes SQL statements into the response body, which is why a response is
		// passed in.
		call("/DeviceSetup.do", "GET", response, "actionName", "exportSetup");
		assertTrue(response.getContentAsString().contains("INSERT INTO sp_device_setup_to_agent_types (agentTypeId, dsIndex) VALUES (980899, 980801);"));

		call("/DeviceSetup.do", "GET", "actionName", "deleteParam", "dsIndex", "980801");
		// Deleting the parameter also removes its agent option rows.
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sp_device_setup_agent_options WHERE dsIndex = 980801"));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sp_device_setup WHERE dsIndex = 980801"));
	}

	@Test
	public void onlyARootAdministratorImportsSqlFiles() throws Exception {
		// Each pair names a controller bean and the action that reads the uploaded SQL file.
		String[][] imports = { { "/DeviceSetup.do", "importSetup" }, { "/AgentSetup.do", "importSetup" }, { "/TabMenuEditor.do", "loadTabMenu" },
				{ "/OsRole.do", "loadOsRoles" } };
		User user = SecurityMetaData.getUser(1);
		// isAdmin 5 runs first and nothing may be imported; with 1 every import must leave exactly
		// one row.
		for (int isAdmin : new int[] { 5, 1 })
			for (String[] action : imports) {
				MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
				request.addParameter("actionName", action[1]);
				request.addFile(new MockMultipartFile("file", "setup.sql", "text/plain",
						"DELETE FROM agent_types WHERE AgentTypeId = 980899\nINSERT INTO agent_types (AgentTypeId, AgentName) VALUES (980899, 'test Agent')".getBytes()));
				user.setIsAdmin(isAdmin);
				request.getSession().setAttribute("sessionCurrentUser", user);
				((Controller) WebAppContext.web().getBean(action[0])).handleRequest(request, new MockHttpServletResponse());
				// The bean name is the assertion message, so a failure shows which controller
				// broke the rule.
				assertEquals(action[0], isAdmin == 1 ? 1 : 0, jdbc.queryForInt("SELECT COUNT(*) FROM agent_types WHERE AgentTypeId = 980899"));
			}
	}
}
