package com.melnoto.profiler.managers;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.module.Module;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The modules of sys_modules and their push to the agents (push type 100 of sp_agent_push). The
 * agents can be picked by device group ("Groups") or by agent policy.
 */
public class ModulePushManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** Push type of a module. */
	private static final int MODULE_PUSH_TYPE = 100;

	private static final String GROUPS = "Groups";

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * @return all modules (Module), by display name
	 */
	public List getAllModules() {
		return jdbcTemplate.query("SELECT moduleId, name, displayName, type, version, filePath FROM sys_modules ORDER BY displayName", new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new Module(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getString(5), rs.getString(6));
			}
		});
	}

	/**
	 * Adds the selected module ids to moduleList.
	 *
	 * @return moduleList
	 */
	public List getSelModulesList(String[] moduleIds, List moduleList) {
		if (moduleIds != null)
			for (int i = 0; i < moduleIds.length; i++)
				moduleList.add(moduleIds[i]);
		return moduleList;
	}

	/**
	 * Removes the module and its pushes that have not been done yet.
	 */
	public void deleteModule(int moduleId) {
		jdbcTemplate.update("DELETE FROM sp_agent_push WHERE type = ? AND id = ?", MODULE_PUSH_TYPE, moduleId);
		jdbcTemplate.update("DELETE FROM sys_modules WHERE moduleId = ?", moduleId);
	}

	/**
	 * @return the names to filter the agents by: the device group names for "Groups", else the
	 *         policy names
	 */
	public List loadFilterList(String grpDevicesBy) {
		if (GROUPS.equalsIgnoreCase(grpDevicesBy))
			return jdbcTemplate.queryForList("SELECT groupName FROM groups ORDER BY groupName", String.class);
		return jdbcTemplate.queryForList("SELECT policyName FROM sys_policy ORDER BY policyName", String.class);
	}

	/**
	 * @return all agents (Device) that modules can be pushed to
	 */
	public List getRmAgents() {
		return DeviceMetaData.getRMAgents();
	}

	/**
	 * @return the agents in the device group of this name ("Groups") or on the policy of this name;
	 *         every agent for the filter "All" (the push form's default)
	 */
	public List getDevGrpPolicies(String grpDevicesBy, String filter) {
		if (filter == null || filter.trim().equalsIgnoreCase("All"))
			return getRmAgents();
		List ids = GROUPS.equalsIgnoreCase(grpDevicesBy)
				? jdbcTemplate.queryForList("SELECT dg.DeviceId FROM devicetogroups dg INNER JOIN groups g ON g.groupId = dg.GroupId WHERE g.groupName = ?",
						Integer.class, filter)
				: jdbcTemplate.queryForList("SELECT v.deviceId FROM sp_agent_values v INNER JOIN sys_policy p ON p.policyId = v.policyId WHERE p.policyName = ?",
						Integer.class, filter);
		List agents = new ArrayList();
		for (Iterator it = getRmAgents().iterator(); it.hasNext();) {
			Device d = (Device) it.next();
			if (ids.contains(Integer.valueOf(d.getDeviceId())))
				agents.add(d);
		}
		return agents;
	}

	/**
	 * Queues a push of each selected module to each selected agent that is among allAgents.
	 *
	 * @param agentIds ids of the selected agents
	 * @param moduleIds ids of the selected modules
	 * @param allAgents the agents (Device) that may be pushed to
	 * @param allModules the modules (Module)
	 * @param pushName the name of the push, its description in the push list
	 */
	public void pushAgentList(List agentIds, List moduleIds, List allAgents, List allModules, String pushName) {
		long now = System.currentTimeMillis();
		for (Iterator a = allAgents.iterator(); a.hasNext();) {
			Device agent = (Device) a.next();
			if (!agentIds.contains(String.valueOf(agent.getDeviceId())) && !agentIds.contains(Integer.valueOf(agent.getDeviceId())))
				continue;
			for (Iterator m = allModules.iterator(); m.hasNext();) {
				Module module = (Module) m.next();
				if (moduleIds.contains(String.valueOf(module.getId())) || moduleIds.contains(Integer.valueOf(module.getId())))
					insertPushItem(new AgentPushItem(agent.getDeviceId(), now, module.getDisplayName(), 0L, 0, MODULE_PUSH_TYPE, module.getId(), pushName));
			}
		}
		LOG.info("Push " + pushName + ": " + moduleIds.size() + " modules queued for " + agentIds.size() + " selected agents");
	}

	/**
	 * Queues the push item.
	 */
	public void insertPushItem(AgentPushItem api) {
		AgentSetupMetaData.insertPushItem(api);
	}
}
