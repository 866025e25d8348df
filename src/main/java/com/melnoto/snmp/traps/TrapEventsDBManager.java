package com.melnoto.snmp.traps;

import com.melnoto.profiler.managers.TrapsManager;
import com.melnoto.spring.SpringApplicationContext;
import com.outbackinc.services.protocol.snmp.SnmpVarBind;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Writes events into trapsinfo: events the server raises itself and the clearing of a device's
 * events.
 */
public class TrapEventsDBManager implements TrapConstants {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** Generic trap type of enterprise specific traps. */
	private static final int ENTERPRISE_SPECIFIC = 6;

	/**
	 * @return the name of the severity (1 critical ... 5 debug)
	 */
	public static String getSeverityString(int severity) {
		switch (severity) {
		case 1: return "Critical";
		case 2: return "Error";
		case 3: return "Warning";
		case 4: return "Information";
		case 5: return "Debug";
		default: return "Unknown";
		}
	}

	/**
	 * Clears all events of the device in the name of the user.
	 */
	public static void clearAllEventsForDevice(int deviceId, String userName) {
		List ids = SpringApplicationContext.createJdbcTemplate().queryForList("SELECT trapEntryId FROM trapsinfo WHERE deviceId = ?",
				Integer.class, deviceId);
		int[] trapEntryIds = new int[ids.size()];
		for (int i = 0; i < trapEntryIds.length; i++)
			trapEntryIds[i] = ((Integer) ids.get(i)).intValue();
		((TrapsManager) SpringApplicationContext.getBean("trapsManager")).clearEvents(trapEntryIds, userName, null);
	}

	/**
	 * Records an enterprise specific trap the server raises itself for the device, as though the
	 * device had sent it, with the definition that snmptraps holds for it. A repeat of an open
	 * event of the device counts up that event instead.
	 *
	 * @param varBinds the SnmpVarBind values of the trap, or null
	 */
	public static void sendFakeTrap(String enterpriseOid, int specificTrapType, Vector varBinds, int deviceId) {
		StringBuilder varBindings = new StringBuilder();
		if (varBinds != null) {
			for (Iterator it = varBinds.iterator(); it.hasNext();) {
				SnmpVarBind vb = (SnmpVarBind) it.next();
				Object value = vb.getValue();
				varBindings.append(vb.getOid()).append(" = ").append(value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value)).append("<br>");
			}
		}
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		long now = System.currentTimeMillis();
		if (jdbcTemplate.update("UPDATE trapsinfo SET counter = counter + 1, lastTimeStamp = ?, varBindings = ? WHERE deviceId = ? "
				+ "AND enterpriseOID = ? AND genTrapType = ? AND spTrapType = ?", now, varBindings.toString(), deviceId, enterpriseOid,
				ENTERPRISE_SPECIFIC, specificTrapType) > 0)
			return;

		List defs = jdbcTemplate.queryForList("SELECT s.trapID, s.trapName, s.severity, s.description, s.detailedDesc, s.suggCorrectiveAction, "
				+ "e.enterpriseName FROM snmptraps s INNER JOIN trapsenterprise e ON e.enterpriseEntryID = s.enterpriseEntryID "
				+ "WHERE e.enterpriseOID = ? AND s.genTrapType = ? AND s.spTrapType = ?", enterpriseOid, ENTERPRISE_SPECIFIC, specificTrapType);
		if (defs.isEmpty()) {
			LOG.error("No trap definition for " + enterpriseOid + " specific type " + specificTrapType + "; event of device " + deviceId + " not recorded");
			return;
		}
		Map def = (Map) defs.get(0);
		int added = jdbcTemplate.update("INSERT INTO trapsinfo (trapID, deviceId, hostName, enterpriseOID, enterpriseName, genTrapType, spTrapType, "
				+ "trapName, severity, description, detailedDesc, suggCorrectiveAction, varBindings, generatingAgentIP, status, counter, "
				+ "firstTimeStamp, lastTimeStamp) SELECT ?, DeviceId, DeviceHostName, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, DeviceIPAddress, 0, 1, ?, ? "
				+ "FROM devices WHERE DeviceId = ?", def.get("trapID"), enterpriseOid, def.get("enterpriseName"), ENTERPRISE_SPECIFIC,
				specificTrapType, def.get("trapName"), def.get("severity"), def.get("description"), def.get("detailedDesc"),
				def.get("suggCorrectiveAction"), varBindings.toString(), now, now, deviceId);
		if (added == 0)
			LOG.error("Device " + deviceId + " not found; trap " + enterpriseOid + "." + specificTrapType + " not recorded");
	}
}
