/*
 * Loads and saves the share selection for device 990981 through /LocalSharesAssignment.do. data
 * runs clean and then seeds share C$ (level 0, not selected) and D$ (level 2, selected). clean
 * deletes push rows, push history, shares and then the device. The GET splits the shares into
 * available and selected lists. The POST sends each list as name|level entries, after which the
 * rows are checked and one push of type 107 is expected for the device.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;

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
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.localpaths.LocalPathAssignment;
import com.melnoto.profiler.web.command.LocalSharesAssignmentCommand;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Choosing which local shares of a host its agent analyses, and to what depth; the choice is
 * pushed to the agent.
 */
public class LocalSharesAssignmentControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void data() {
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990981, 'test-fileserver', 'Windows')");
		// Each \\\\ in the Java literal becomes \\ in the SQL text.
		jdbc.update("INSERT INTO ent_fa_local_paths_assignment (deviceID, name, basePath, level, selected) VALUES (990981, 'C$', 'C:\\\\', 0, 0),"
				+ " (990981, 'D$', 'D:\\\\', 2, 1)");
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM sp_agent_push WHERE deviceId = 990981");
		jdbc.update("DELETE FROM sp_agent_pushhistory WHERE deviceId = 990981");
		jdbc.update("DELETE FROM ent_fa_local_paths_assignment WHERE deviceID = 990981");
		jdbc.update("DELETE FROM devices WHERE deviceId = 990981");
	}

	private static ModelAndView handle(String method, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/LocalSharesAssignment.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return ((Controller) WebAppContext.web().getBean("/LocalSharesAssignment.do")).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void selectsSharesForAnalysis() throws Exception {
		ModelAndView form = handle("GET", "selectedHostDeviceID", "990981");
		assertEquals("LocalSharesAssignment", form.getViewName());
		LocalSharesAssignmentCommand cmd = (LocalSharesAssignmentCommand) form.getModel().get("localSharesAssignment");
		// C$ has selected 0 and D$ has selected 1, so each lands in its own list.
		assertEquals("C$", ((LocalPathAssignment) cmd.getAvailableShares().get(0)).getName());
		assertEquals("D$", ((LocalPathAssignment) cmd.getSelectedShares().get(0)).getName());

		// The POST swaps the two shares: D$ is sent as available at level 2, and C$ as selected at
		// level 3.
		ModelAndView saved = handle("POST", "selectedHostDeviceId", "990981", "availableSharesList", "D$|2", "selectedSharesList", "C$|3");
		// After saving, the controller redirects back to the form for the same device.
		assertEquals("LocalSharesAssignment.do?selectedHostDeviceID=990981", ((RedirectView) saved.getView()).getUrl());
		List<Map<String, Object>> rows = jdbc.queryForList("SELECT name, level, selected FROM ent_fa_local_paths_assignment WHERE deviceID = 990981 ORDER BY name");
		// Rows are ordered by name, so index 0 is C$, now at level 3 and selected, and index 1 is
		// D$, no longer selected.
		assertEquals(3, ((Number) rows.get(0).get("level")).intValue());
		assertEquals(Boolean.TRUE, rows.get(0).get("selected"));
		assertEquals(Boolean.FALSE, rows.get(1).get("selected"));
		// Saving queues exactly one push of type 107 for the device.
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM sp_agent_push WHERE deviceId = 990981 AND type = 107"));
	}
}
