/*
 * Runs the agent module status refresh against a local agent object that answers with Control's
 * fixed text, then reads the stored rows back. The device row is inserted with the agent's port,
 * so the refresh connects to that object. A second refresh after the agent has stopped leaves a
 * single NA row that carries the connection error.
 */
package com.melnoto.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.domain.module.AgentStatusMetaData;
import com.melnoto.domain.module.ModuleStatus;
import standins.AgentStandIn;
import com.melnoto.support.WebAppContext;

/**
 * The agent module status refresh stores each module's row with an insert or replace statement
 * built from its fields: text quoted and kept as is, numbers bare.
 */
public class SQLUtilsTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	/** The agent's control module. */
	public static class Control {
		public String retriveAgentStatus() {
			// Modules are separated by | and fields by commas. The "fs" message holds a quote,
			// double quotes and a backslash, and its build time is "na".
			return "core,1.2,Running,na,1700000000000,builder,1|fs,2.0,Failed,can't read \"C:\\temp\",na,builder,2";
		}
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM sys_agent_modstatus WHERE deviceId = 345002");
		jdbc.update("DELETE FROM devices WHERE DeviceId = 345002");
	}

	@Test
	public void storesTheModuleStatusOfAnAgentAndItsAbsence() throws Exception {
		AgentStandIn agent = new AgentStandIn();
		agent.handle("mod.adm.control.Control", new Control());
		// RMAgentport is set to the agent's port, which makes the refresh reach this local agent.
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, DeviceIPAddress, HostOS, RMAgentport) VALUES (345002, 'test-agent', '127.0.0.1', 'Linux', ?)",
				agent.port());
		try {
			// finally stops the agent even if the refresh throws. The second refresh below relies
			// on the agent being stopped.
			AgentStatusMetaData.refreshAgentStatusNow(345002);
		} finally {
			agent.stop();
		}
		// A message other than "na" is added to the status after " - ", and "core" keeps a plain
		// "Running".
		assertEquals("[core 1 1.2 Running, fs 2 2.0 Failed - can't read \"C:\\temp\"]", statuses());
		assertEquals(1700000000000L, jdbc.queryForLong("SELECT buildTime FROM sys_agent_modstatus WHERE deviceId = 345002 AND name = 'core'"));
		// A build time of "na" is stored as 0.
		assertEquals(0L, jdbc.queryForLong("SELECT buildTime FROM sys_agent_modstatus WHERE deviceId = 345002 AND name = 'fs'"));

		// With the agent stopped, the earlier rows are replaced by one NA row.
		AgentStatusMetaData.refreshAgentStatusNow(345002);
		assertEquals("[NA 0 NA Could not connect to the agent! Please make sure that the agent is running]", statuses());
	}

	private String statuses() {
		StringBuilder sb = new StringBuilder("[");
		List<?> modules = AgentStatusMetaData.getModulesStatus(345002);
		for (Object o : modules) {
			ModuleStatus m = (ModuleStatus) o;
			// The buffer starts with "[", so a length above 1 means an entry is already in it and
			// a separator is needed.
			sb.append(sb.length() > 1 ? ", " : "").append(m.getName()).append(' ').append(m.getType()).append(' ').append(m.getVersionId())
					.append(' ').append(m.getStatus());
		}
		return sb.append(']').toString();
	}
}
