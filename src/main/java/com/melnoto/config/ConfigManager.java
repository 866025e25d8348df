package com.melnoto.config;

import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.AgentSetupParameter;
import com.melnoto.domain.Device;
import com.melnoto.domain.PolicyMetaData;
import com.melnoto.domain.rule.Condition;
import com.melnoto.domain.rule.Consequence;
import com.melnoto.domain.rule.Criterion;
import com.melnoto.domain.rule.Rule;
import com.melnoto.spring.SpringApplicationContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the lists pushed to an agent. Each entry is "module,item,action,arg,...": the agent
 * module that handles it, the item kind (the push type less 100: 2 configuration, 3 rules,
 * 4 shares, 5 deleted device, 7 local paths) and the action; the arguments are URL encoded
 * (UTF-8), a parameter map as "name=value&amp;...". Shares, local paths and rules replace the
 * agent's current set; "mod.sys.fa.FileAnalysis,4,DeleteShare" alone clears its shares.
 */
public class ConfigManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static String enc(Object value) {
		try {
			return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String entry(String module, int item, String action, Object... args) {
		StringBuilder sb = new StringBuilder(module).append(',').append(item).append(',').append(action);
		for (Object arg : args)
			sb.append(',').append(enc(arg));
		return sb.toString();
	}

	private static String params(Map params) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append(sb.length() == 0 ? "" : "&").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
		}
		return sb.toString();
	}

	/**
	 * The device's agent setup values: SetOption,deviceId,name,value.
	 */
	public Vector getConfigPushListForDevice(Device device) {
		Vector list = new Vector();
		for (AgentSetupParameter p : AgentSetupMetaData.getAgentParametersListForDevice(device.getDeviceId(), "All"))
			list.add(entry("mod.adm.control.Control", 2, "SetOption", device.getDeviceId(), p.getAsName(), p.getAsValue()));
		return list;
	}

	/**
	 * Tells the agent to stop monitoring the (deleted or reassigned) device: DeleteDevice,deviceId,address.
	 */
	public List getDeletePushListForDevice(Device device) {
		Vector list = new Vector();
		list.add(entry("mod.adm.control.Control", 5, "DeleteDevice", device.getDeviceId(), device.getDeviceIPAdress()));
		return list;
	}

	/**
	 * The NAS shares assigned to the host for analysis (AddShare,shareName,sharePath,NAS
	 * address,level) and the hosts whose shares it discovers (DiscoverShares,deviceId,name,address).
	 */
	public Vector getRemoteSharesPushList(Device device) {
		Vector list = new Vector();
		for (Map<String, Object> row : SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT r.shareName, MIN(s.SharePath) sharePath, d.DeviceIPAddress, r.shareLevel FROM remote_shares_assignment r"
						+ " INNER JOIN devices d ON d.DeviceId = r.deviceid LEFT JOIN nas_shares s ON s.DeviceID = r.deviceid AND s.ShareName = r.shareName"
						+ " WHERE r.hostid = ? AND d.Retire <> 1 GROUP BY r.deviceid, r.shareName, d.DeviceIPAddress, r.shareLevel ORDER BY r.deviceid, r.shareName",
				device.getDeviceId()))
			list.add(entry("mod.sys.fa.FileAnalysis", 4, "AddShare", row.get("shareName"), row.get("sharePath"), row.get("DeviceIPAddress"),
					row.get("shareLevel")));
		for (Map<String, Object> row : SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT fkDeviceId, hostName, ipAddress FROM host_shares_discovery_assignment WHERE fkDeviceId_Proxy = ? ORDER BY hostName",
				device.getDeviceId()))
			list.add(entry("mod.sys.fa.FileAnalysis", 4, "DiscoverShares", row.get("fkDeviceId"), row.get("hostName"), row.get("ipAddress")));
		return list;
	}

	/**
	 * The host's local paths selected for analysis: AddLocalPath,name,level.
	 */
	public Vector getLocalPathsPushListForDevice(Device device) {
		Vector list = new Vector();
		for (Map<String, Object> row : SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT name, level FROM ent_fa_local_paths_assignment WHERE deviceID = ? AND selected = 1 ORDER BY name", device.getDeviceId()))
			list.add(entry("mod.sys.fa.FileAnalysis", 7, "AddLocalPath", row.get("name"), row.get("level")));
		return list;
	}

	/**
	 * The file action directory patterns the host's policy assigns to its volumes:
	 * AddFileAction,volume,directoryPattern,volumeType,share address. Null when it has none.
	 */
	public List getFileActionAssignmentListForDevice(Device device) {
		Vector list = new Vector();
		for (Map<String, Object> row : SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT f.name, f.directoryPattern, f.volumeType, f.shareIp FROM sys_policy_fileactions f"
						+ " WHERE f.deviceId = ? AND f.policyId IN (SELECT v.policyId FROM sp_agent_values v WHERE v.deviceId = ?) ORDER BY f.volumeType, f.name",
				device.getDeviceId(), device.getDeviceId()))
			list.add(entry("mod.sys.fa.FileAnalysis", 2, "AddFileAction", row.get("name"), row.get("directoryPattern"), row.get("volumeType"),
					row.get("shareIp")));
		return list.isEmpty() ? null : list;
	}

	/**
	 * Clears the device's rules (a device on no policy): ClearRules,deviceId.
	 */
	public Vector getRulePushListForDevice(Device device) {
		Vector list = new Vector();
		list.add(entry("mod.adm.rules.Rules", 3, "ClearRules", device.getDeviceId()));
		return list;
	}

	/**
	 * Replaces the device's rules with those of the policy: ClearRules, then per rule
	 * SetRule,deviceId,ruleId,name,type,recurrence with AddCondition,deviceId,ruleId,criterion
	 * number,params and AddConsequence,deviceId,ruleId,params. realPath (the web application's
	 * directory) is not needed: the rules carry their parameters.
	 */
	public Vector getRulePushListForDevice(int policyId, Device device, String realPath) {
		Vector list = getRulePushListForDevice(device);
		int deviceId = device.getDeviceId();
		for (Iterator it = PolicyMetaData.getRulesForPolicy(policyId).iterator(); it.hasNext();) {
			Rule rule = (Rule) it.next();
			list.add(entry("mod.adm.rules.Rules", 3, "SetRule", deviceId, rule.getRuleId(), rule.getName(), rule.getType(), rule.getRecurrence()));
			int n = 0;
			for (Iterator c = rule.getCriteria().iterator(); c.hasNext(); n++)
				for (Iterator k = ((Criterion) c.next()).getConditions().iterator(); k.hasNext();)
					list.add(entry("mod.adm.rules.Rules", 3, "AddCondition", deviceId, rule.getRuleId(), n, params(((Condition) k.next()).getParams())));
			for (Iterator c = rule.getConsequences().iterator(); c.hasNext();)
				list.add(entry("mod.adm.rules.Rules", 3, "AddConsequence", deviceId, rule.getRuleId(), params(((Consequence) c.next()).getParams())));
		}
		return list;
	}

	public void handlePushSuccess(Device hostDevice) {
		LOG.info("Configuration of agent " + hostDevice.getDeviceIPAdress() + " (" + hostDevice.getDeviceId() + ") is up to date");
	}

	public void handlePushFailure(Device hostDevice, Exception cause) {
		LOG.warn("Configuration push to agent " + hostDevice.getDeviceIPAdress() + " (" + hostDevice.getDeviceId() + ") failed"
				+ (cause == null ? "" : ": " + cause.getMessage()));
	}
}
