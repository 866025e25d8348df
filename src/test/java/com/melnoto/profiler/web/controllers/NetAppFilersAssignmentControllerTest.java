/*
 * Tests assigning filers listed by a management server to proxy agents. The fixture links two
 * filers to server 990965: 990966 at top level and 990967 under proxy 990968. The test views the
 * assignment page, saves one filer to the proxy and leaves the other unassigned, then checks the
 * device rows, the agent type row and a queued push. It also checks the plain-text lookup of a
 * filer's server and the view chosen for agent type 405. A second test opens the page with no
 * server selected.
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
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.domain.Device;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The filers an Operations Manager reports, assigned to the proxy agents that collect them.
 */
public class NetAppFilersAssignmentControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void data() {
		clean();
		// 990966 starts without a parent; 990967 starts under the proxy 990968, which the save
		// moves it away from.
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990965, 'test-dfm', 'NetApp Operations Manager'),"
				+ " (990966, 'test-filer1', 'NetApp'), (990968, 'test-naproxy', 'Windows')");
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS, parentDeviceId) VALUES (990967, 'test-filer2', 'NetApp', 990968)");
		jdbc.update("INSERT INTO netapp_dfm_filers (dfmDeviceId, DeviceId) VALUES (990965, 990966), (990965, 990967)");
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM sp_agent_push WHERE deviceId BETWEEN 990965 AND 990968");
		jdbc.update("DELETE FROM sp_agent_pushhistory WHERE deviceId BETWEEN 990965 AND 990968");
		// Dependent rows are deleted before devices.
		jdbc.update("DELETE FROM device_to_agent_types WHERE DeviceId BETWEEN 990965 AND 990968");
		jdbc.update("DELETE FROM netapp_dfm_filers WHERE dfmDeviceId = 990965");
		jdbc.update("DELETE FROM devices WHERE deviceId BETWEEN 990965 AND 990968");
	}

	/**
	 * Kept as a field so the text that getDFMDevice writes can be read after handle returns.
	 */
	private MockHttpServletResponse response;

	private ModelAndView handle(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/NetAppFilersAssignment.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		response = new MockHttpServletResponse();
		return ((Controller) WebAppContext.web().getBean("/NetAppFilersAssignment.do")).handleRequest(request, response);
	}

	@Test
	public void assignsFilersToProxyAgents() throws Exception {
		ModelAndView page = handle("actionName", "viewNetAppFilerAssignment", "filerAgentTypeID", "401", "selectedDFMDeviceID", "990965");
		assertEquals("NetAppFilerAssignment", page.getViewName());
		Map<?, ?> model = (Map<?, ?>) page.getModel().get("FilerAssignement");
		assertEquals(2, ((List<?>) model.get("availablNetApps")).size());
		assertTrue(model.get("availableHosts").toString().length() > 2);
		// hostNames is indexed by device id, so slot 990968 holds the proxy's name.
		assertEquals("test-naproxy", ((String[]) model.get("hostNames"))[990968]);

		// selectedNetApps pairs a filer with its proxy as filer|proxy; availableNetApps lists
		// filers to leave unassigned, which the test expects to end with parent 0 and Active 0.
		ModelAndView saved = handle("actionName", "saveFilerAssignments", "filerAgentTypeID", "401", "selectedDFMDeviceID", "990965",
				"selectedNetApps", "990966|990968", "availableNetApps", "990967");
		assertEquals("true", ((Map<?, ?>) saved.getModel().get("SaveFilerAssignement")).get("success"));
		assertEquals(990968, jdbc.queryForInt("SELECT parentDeviceId FROM devices WHERE deviceId = 990966"));
		assertEquals(401, jdbc.queryForInt("SELECT AgentTypeId FROM device_to_agent_types WHERE DeviceId = 990966"));
		assertEquals(0, jdbc.queryForInt("SELECT parentDeviceId FROM devices WHERE deviceId = 990967"));
		assertEquals(0, jdbc.queryForInt("SELECT Active FROM devices WHERE deviceId = 990967"));
		assertTrue(jdbc.queryForInt("SELECT COUNT(*) FROM sp_agent_push WHERE deviceId = 990968") > 0);

		// getDFMDevice writes the server's host name straight to the response body.
		handle("actionName", "getDFMDevice", "netAppDeviceId", "990966");
		assertEquals("test-dfm", response.getContentAsString());
		// Agent type 405 selects a different view name than 401.
		assertEquals("IBMNSeriesFilerAssignment", handle("actionName", "viewNetAppFilerAssignment", "filerAgentTypeID", "405").getViewName());
	}

	@Test
	public void carriesTheShownServerWhenOpenedWithoutOne() throws Exception {
		// With no selectedDFMDeviceID, SelectedDevice is expected to be the id of the first entry
		// in DFMServers, as a String.
		Map<?, ?> model = (Map<?, ?>) handle("actionName", "viewNetAppFilerAssignment", "filerAgentTypeID", "401").getModel().get("FilerAssignement");
		Device shown = (Device) ((List<?>) model.get("DFMServers")).get(0);
		assertEquals(String.valueOf(shown.getDeviceId()), model.get("SelectedDevice"));
	}
}
