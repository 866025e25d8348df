package com.melnoto.profiler.managers;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.AgentSetupParameter;
import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.device.DeviceEditMetaData;
import com.melnoto.domain.device.DeviceSetupParameter;
import com.melnoto.profiler.domain.DiscoveryNodes;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.utils.DuplicateException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The nodes targeted discoveries found (discovery_nodes, by node type "ARRAY", "SWITCH", "VC" or
 * "ESX") and their turning into devices polled by an agent. A node's attributes are kept as
 * "name=value;...".
 */
public class DiscoveryResultsManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** Agent setup parameters of a storage array's provider connection. */
	private static final int CIM_NAMESPACE_PARAM = 3102;
	private static final int PROVIDER_USER_PARAM = 3103;
	private static final int PROVIDER_PASSWORD_PARAM = 3104;
	private static final int PROVIDER_IP_PARAM = 3105;
	private static final int HTTP_PORT_PARAM = 3106;
	private static final int HTTPS_PORT_PARAM = 3107;
	private static final int ARRAY_IDENTIFIER_PARAM = 3108;

	/** Push type of a device's configuration. */
	private static final int CONFIGURATION_PUSH_TYPE = 102;

	private static final String SELECT = "SELECT nodeId, name, providerIp, agentTypeId, type, configParams, availableInOrion, discoveredTime FROM discovery_nodes";

	private static final RowMapper NODE_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			DiscoveryNodes n = new DiscoveryNodes();
			n.setNodeId(rs.getInt("nodeId"));
			n.setName(rs.getString("name"));
			n.setProviderIp(rs.getString("providerIp"));
			n.setAgentTypeId(rs.getInt("agentTypeId"));
			n.setType(rs.getString("type"));
			n.setConfigParams(rs.getString("configParams"));
			n.setAvailableInOrion(rs.getInt("availableInOrion"));
			n.setDiscoveredTime(rs.getLong("discoveredTime"));
			return n;
		}
	};

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	private long count(String where) {
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM discovery_nodes WHERE " + where, Long.class).longValue();
	}

	/**
	 * @return the numbers of discovered { VMware objects, arrays, switches }
	 */
	public long[] getDevicesCount() {
		return new long[] { count("type IN ('VC', 'ESX')"), count("type = 'ARRAY'"), count("type = 'SWITCH'") };
	}

	/**
	 * @return the discovered nodes of the type (all providers when providerIp is null or empty),
	 *         each a map of the node's columns and its attributes
	 */
	public List getNodes(String nodeType, String providerIp) {
		boolean allProviders = providerIp == null || providerIp.length() == 0;
		List rows = jdbcTemplate.queryForList(SELECT + " WHERE type = ?" + (allProviders ? "" : " AND providerIp = ?") + " ORDER BY name",
				allProviders ? new Object[] { nodeType } : new Object[] { nodeType, providerIp });
		List nodes = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			Map node = createNodeConfigMap((String) row.get("configParams"));
			node.putAll(row);
			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * @param type the kind of device to be polled ("ARRAY", "ESX", "SWITCH"); every agent can poll
	 *            each kind
	 * @return the agents that can poll discovered devices, as options (host name, device id)
	 */
	public List getProxyAgents(String type) {
		List agents = new ArrayList();
		for (Iterator it = DeviceMetaData.getRMAgents().iterator(); it.hasNext();) {
			Device d = (Device) it.next();
			agents.add(new SelectOption(d.getHostName(), d.getDeviceId()));
		}
		return agents;
	}

	/**
	 * @return the node, or null when there is none with this id
	 */
	public DiscoveryNodes getDiscoveryNodeById(String nodeId) {
		List found = jdbcTemplate.query(SELECT + " WHERE nodeId = ?", new Object[] { Integer.valueOf(nodeId.trim()) }, NODE_MAPPER);
		return found.isEmpty() ? null : (DiscoveryNodes) found.get(0);
	}

	public void deleteDiscoveryNode(String nodeId) {
		jdbcTemplate.update("DELETE FROM discovery_nodes WHERE nodeId = ?", Integer.valueOf(nodeId.trim()));
	}

	/**
	 * @return the attributes of "name=value;..." text, in their order
	 */
	public Map createNodeConfigMap(String config) {
		Map map = new LinkedHashMap();
		if (config != null)
			for (String pair : config.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		return map;
	}

	/**
	 * @return the device that already stands for the node (same agent type, and same array
	 *         identifier or same host name), -1 when there is none
	 */
	public int findDeviceIdForDiscoveredNode(DiscoveryNodes node) {
		List ids = jdbcTemplate.queryForList("SELECT d.DeviceId FROM devices d INNER JOIN device_to_agent_types t ON t.DeviceId = d.DeviceId"
				+ " AND t.AgentTypeId = ? WHERE d.Retire <> 1 AND (d.DeviceHostName = ? OR EXISTS (SELECT 1 FROM sp_agent_values v"
				+ " WHERE v.deviceId = d.DeviceId AND v.paramId = ? AND v.deviceValue = ?)) ORDER BY d.DeviceId", Integer.class, node.getAgentTypeId(),
				node.getName(), ARRAY_IDENTIFIER_PARAM, createNodeConfigMap(node.getConfigParams()).get("Identifier"));
		return ids.isEmpty() ? -1 : ((Integer) ids.get(0)).intValue();
	}

	/**
	 * Creates the node's device under the agent, with the provider connection the node was
	 * discovered through, and queues its configuration push.
	 *
	 * @throws DuplicateException when another device holds a value of it that must be unique
	 */
	public void createDevice(DiscoveryNodes node, String parentDeviceId) throws DuplicateException {
		int agentTypeId = node.getAgentTypeId();
		int parentId = Integer.parseInt(parentDeviceId.trim());
		List dsps = DeviceEditMetaData.getDeviceSetupValues(agentTypeId, -1);
		for (Iterator it = dsps.iterator(); it.hasNext();) {
			DeviceSetupParameter dsp = (DeviceSetupParameter) it.next();
			if ("DeviceHostName".equalsIgnoreCase(dsp.getAsName()))
				dsp.setActualValue(node.getName());
			else if ("DeviceIPAddress".equalsIgnoreCase(dsp.getAsName()))
				dsp.setActualValue(node.getProviderIp());
			else if ("parentDeviceId".equalsIgnoreCase(dsp.getAsName()))
				dsp.setActualValue(String.valueOf(parentId));
		}
		int deviceId = DeviceEditMetaData.updateDeviceValues(dsps, agentTypeId, -1);
		jdbcTemplate.update("UPDATE devices SET DeviceHostName = ?, DeviceIPAddress = ?, parentDeviceId = ? WHERE DeviceId = ?", node.getName(),
				node.getProviderIp(), parentId, deviceId);
		DeviceEditMetaData.enableSANByDefaultLicense(deviceId, agentTypeId);

		Map values = new LinkedHashMap();
		values.put(Integer.valueOf(ARRAY_IDENTIFIER_PARAM), createNodeConfigMap(node.getConfigParams()).get("Identifier"));
		values.put(Integer.valueOf(PROVIDER_IP_PARAM), node.getProviderIp());
		List connections = jdbcTemplate.queryForList("SELECT userName, password, params FROM discovery_configurations WHERE ipAddress = ?",
				node.getProviderIp());
		if (!connections.isEmpty()) {
			Map connection = (Map) connections.get(0);
			Map params = createNodeConfigMap((String) connection.get("params"));
			values.put(Integer.valueOf(PROVIDER_USER_PARAM), connection.get("userName"));
			values.put(Integer.valueOf(PROVIDER_PASSWORD_PARAM), connection.get("password"));
			values.put(Integer.valueOf(CIM_NAMESPACE_PARAM), params.get("cimNamespace"));
			values.put(Integer.valueOf(HTTP_PORT_PARAM), params.get("HTTP_PORT"));
			values.put(Integer.valueOf(HTTPS_PORT_PARAM), params.get("HTTPS_PORT"));
		}
		List agentParams = new ArrayList();
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			AgentSetupParameter p = e.getValue() == null ? null : AgentSetupMetaData.getAgentSetupParameterForDevice(deviceId, ((Integer) e.getKey()).intValue());
			if (p != null) {
				p.setDeviceValue(String.valueOf(e.getValue()));
				agentParams.add(p);
			}
		}
		AgentSetupMetaData.updateAgentSetupParametersbyDevice(deviceId, agentParams);
		AgentSetupMetaData.insertPushItem(new AgentPushItem(deviceId, System.currentTimeMillis(), "Configuration", 0L, 0, CONFIGURATION_PUSH_TYPE,
				deviceId, "Configuration"));
		LOG.info("Created device " + deviceId + " for discovered node " + node.getName() + " under agent " + parentId);
	}
}
