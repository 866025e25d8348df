/*
 * Runs a module push end to end against a local agent. setUp starts an agent that answers / and
 * /upload and dispatches upgrade calls to a Control instance. It also seeds a module row pointing
 * at a temporary jar and a device row pointing at the agent's port. The test GETs the push form,
 * POSTs a push for that module and device, then finds the queued job through PushListDigestor and
 * hands it to a push worker. It then polls Control.upgrades until an upgrade call arrives. clean()
 * runs before and after each test, so rows left by an aborted run cannot collide with the fixed
 * ids.
 */
package com.melnoto.profiler.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.maintenance.push.PushListDigestor;
import com.melnoto.maintenance.push.PushWorkerFactory;
import com.melnoto.maintenance.push.Pushable;
import com.melnoto.profiler.web.command.ModulePushCommand;
import com.melnoto.security.SecurityMetaData;
import standins.AgentStandIn;
import com.melnoto.support.WebAppContext;

/**
 * Pushing a module to an agent: the push form queues it, the push list hands the agent's job to a
 * push worker, which uploads the module file to the agent and asks the agent to upgrade.
 */
public class ModulePushControllerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private AgentStandIn agent;
	private File moduleFile;

	/** The agent's control module. */
	public static class Control {
		/**
		 * Static so that the Control instance registered with the agent and the test method see
		 * the same list; the test clears it before assigning the job because it outlives each test
		 * instance.
		 */
		public static final List<Vector> upgrades = new ArrayList<Vector>();

		/**
		 * The test expects the first element of files to start with the jar's name, the module
		 * type 2 and the module id, both taken from the sys_modules row seeded in setUp.
		 */
		public Boolean Upgrade(Vector files, String time) {
			upgrades.add(files);
			return Boolean.TRUE;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Deletes first so that rows left by a run that died before tearDown do not break the
		// inserts below.
		clean();
		agent = new AgentStandIn();
		agent.page("/", "agent");
		agent.page("/upload", "stored");
		// Upgrade calls that the agent receives under this name reach Control.Upgrade.
		agent.handle("mod.adm.control.Control", new Control());
		moduleFile = File.createTempFile("testmodule", ".jar");
		FileUtils.writeStringToFile(moduleFile, "test module");
		jdbc.update("INSERT INTO sys_modules (moduleId, name, displayName, type, version, filePath) VALUES (980803, 'testModule', 'test Module', 2, '1.1', ?)",
				moduleFile.getAbsolutePath());
		// RMAgentport is the agent's own port, so the push worker connects to the local agent;
		// DeviceId is generated and read back by host name in the test.
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, RMAgentport, Retire) VALUES ('test-push-agent', '127.0.0.1', 'Linux', ?, 0)",
				agent.port());
	}

	@After
	public void tearDown() {
		agent.stop();
		moduleFile.delete();
		clean();
	}

	private void clean() {
		jdbc.update("DELETE FROM sp_agent_push WHERE id = 980803");
		jdbc.update("DELETE FROM sp_agent_pushhistory WHERE id = 980803");
		jdbc.update("DELETE FROM sys_modules WHERE moduleId = 980803");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-push-agent'");
	}

	/**
	 * params alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException; user
	 * 1 is put in the session as the controller's current user.
	 */
	private ModelAndView call(String method, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/ModulePush.do");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return ((Controller) WebAppContext.web().getBean("/ModulePush.do")).handleRequest(request, new MockHttpServletResponse());
	}

	@Test
	public void pushesAModuleToAnAgent() throws Exception {
		int deviceId = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-push-agent'");
		ModelAndView mav = call("GET");
		assertEquals("ModulePush", mav.getViewName());
		ModulePushCommand form = (ModulePushCommand) mav.getModel().get("modulePush");
		assertEquals("All", form.getFilter());

		mav = call("POST", "pushName", "test push", "agentSetupSelModules", "980803", "agentSetupSelAgents", String.valueOf(deviceId), "grpDevicesBy",
				"Groups", "filter", "All");
		assertEquals("redirect:ModuleList.do?actionName=showMainPage", mav.getViewName());
		// The test expects the push row to join the module's displayName with the posted pushName,
		// giving "test Module test push".
		assertEquals("test Module test push", jdbc.queryForObject("SELECT CONCAT(asName, ' ', description) FROM sp_agent_push WHERE deviceId = ? AND type = 100"
				+ " AND id = 980803", String.class, deviceId));

		Control.upgrades.clear();
		Pushable job = null;
		// If several pushables share the device the last one wins; if none match, job stays null.
		for (Object p : PushListDigestor.getPushables())
			if (((Pushable) p).getHostDeviceId() == deviceId)
				job = (Pushable) p;
		PushWorkerFactory.getInstance().assignPushWorker(job);
		// Waits at most 100 polls of 100 ms, about 10 seconds, and stops as soon as an upgrade is
		// recorded.
		for (int i = 0; i < 100 && Control.upgrades.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(1, Control.upgrades.size());
		assertTrue(((String) Control.upgrades.get(0).get(0)).startsWith(moduleFile.getName() + " 2 980803 "));
		assertTrue(agent.requests.toString().contains("POST /upload"));
		// A finished push is expected to remove its sp_agent_push row.
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM sp_agent_push WHERE id = 980803"));
	}
}
