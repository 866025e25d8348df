/*
 * Tests the controller that assigns NAS shares to hosts. nasWithShares seeds a NAS, a child device
 * under it, a host and four shares, and cleanNas removes every row with ids 990991 to 990993. Both
 * helpers are package-visible so NasSharesControllerTest can reuse the same fixture. The test GETs
 * the CIFS form for the NAS, checks that the host and the NAS appear in the option lists, then
 * POSTs two assignments and checks the rows written and the single push queued for the host. A
 * second POST naming one share shows that shares left out lose their assignment.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;
import org.springframework.web.servlet.view.RedirectView;

import com.melnoto.profiler.web.command.NasSharesAssignmentCommand;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * NAS shares assigned to the hosts that analyse them; a changed assignment is pushed to its host.
 */
public class NasSharesAssignmentControllerTest {

	/**
	 * Static because the static fixture helpers, which are shared with another test class, use it.
	 */
	private static final JdbcTemplate JDBC = WebAppContext.jdbc();

	/** A NAS (990991) with shares tests1, tests2 on itself and tests3 on its child, and a Windows host 990993. */
	static void nasWithShares() {
		cleanNas();
		JDBC.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990991, 'test-nas2', 'NetApp'), (990993, 'test-cifshost', 'Windows')");
		JDBC.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS, parentDeviceId) VALUES (990992, 'test-nas2-child', 'VFiler', 990991)");
		// testn1 is NFS, so a CIFS filter leaves it out; tests3 belongs to the child 990992, so it
		// is reachable only through its parent 990991.
		JDBC.update("INSERT INTO nas_shares (DeviceID, ShareName, ShareType) VALUES (990991, 'tests1', 'CIFS'), (990991, 'tests2', 'CIFS'), (990992, 'tests3', 'CIFS'),"
				+ " (990991, 'testn1', 'NFS')");
	}

	static void cleanNas() {
		// Dependent tables are emptied before devices.
		JDBC.update("DELETE FROM sp_agent_push WHERE deviceId BETWEEN 990991 AND 990993");
		JDBC.update("DELETE FROM sp_agent_pushhistory WHERE deviceId BETWEEN 990991 AND 990993");
		JDBC.update("DELETE FROM remote_shares_assignment WHERE deviceid BETWEEN 990991 AND 990993");
		JDBC.update("DELETE FROM nas_shares WHERE DeviceID BETWEEN 990991 AND 990993");
		JDBC.update("DELETE FROM devices WHERE deviceId BETWEEN 990991 AND 990993");
	}

	@Before
	public void data() {
		nasWithShares();
	}

	@After
	public void clean() {
		cleanNas();
	}

	/**
	 * params are name/value pairs, as in the other tests of this package.
	 */
	private static ModelAndView handle(String method, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/NasSharesAssignment.do");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return ((Controller) WebAppContext.web().getBean("/NasSharesAssignment.do")).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void assignsASharesToAHost() throws Exception {
		ModelAndView form = handle("GET", "shareType", "CIFS", "nasDeviceSelected", "990991");
		assertEquals("NasSharesAssignment", form.getViewName());
		NasSharesAssignmentCommand cmd = (NasSharesAssignmentCommand) form.getModel().get("nasSharesAssignment");
		assertEquals(990991, cmd.getNasDeviceSelected());
		boolean host = false;
		for (Object o : cmd.getAvailableHosts())
			host |= "990993".equals(((SelectOption) o).getValue());
		assertTrue(host);
		boolean nas = false;
		for (Object o : (List<?>) form.getModel().get("allNasDevices"))
			nas |= "test-nas2".equals(((SelectOption) o).getLabel());
		assertTrue(nas);

		// Each selectedSharesList value has the form device|share|host|level, one repeated
		// parameter per share; the last field becomes shareLevel, which is 2 for tests1 below.
		ModelAndView saved = handle("POST", "shareType", "CIFS", "nasDeviceSelected", "990991", "shareTypeSelected", "CIFS", "deviceTypeSelected", "NAS",
				"selectedSharesList", "990991|tests1|990993|2", "selectedSharesList", "990992|tests3|990993|0");
		// The redirect carries the share type, the NAS and the device type back, so the form
		// reloads on the same selection.
		assertEquals("NasSharesAssignment.do?shareType=CIFS&nasDeviceSelected=990991&deviceType=NAS", ((RedirectView) saved.getView()).getUrl());
		assertEquals(2, JDBC.queryForInt("SELECT COUNT(*) FROM remote_shares_assignment WHERE hostid = 990993"));
		assertEquals(2, JDBC.queryForInt("SELECT shareLevel FROM remote_shares_assignment WHERE deviceid = 990991 AND shareName = 'tests1'"));
		assertEquals(1, JDBC.queryForInt("SELECT COUNT(*) FROM sp_agent_push WHERE deviceId = 990993"));

		// the shares not posted again lose their assignment
		handle("POST", "nasDeviceSelected", "990991", "shareTypeSelected", "CIFS", "deviceTypeSelected", "NAS", "selectedSharesList", "990991|tests1|990993|2");
		// Only tests1 is expected to remain, so tests3, which was posted the first time only, has
		// been dropped.
		assertEquals("[tests1]", JDBC.queryForList("SELECT shareName FROM remote_shares_assignment WHERE hostid = 990993", String.class).toString());
	}
}
