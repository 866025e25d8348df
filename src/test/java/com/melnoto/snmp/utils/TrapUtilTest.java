/*
 * Inserts a device, raises the push-failed event for it twice through TrapUtil, and reads the one
 * trapsinfo row back. It then checks the varbinds TrapUtil builds for a failed backup. tearDown
 * removes the trap and device rows by the test host name.
 */
package com.melnoto.snmp.utils;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;
import com.outbackinc.services.protocol.snmp.SnmpVarBind;

/**
 * The traps the server raises itself: the failed push event of a device and the varbinds of a
 * failed backup.
 */
public class TrapUtilTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM trapsinfo WHERE hostName = 'test-push-host'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-push-host'");
	}

	@Test
	public void recordsAFailedPushOnceAndCountsItsRepeats() {
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress) VALUES ('test-push-host', '127.0.0.30')");
		// The insert gives no deviceId, so the id is read back by host name.
		int deviceId = jdbc.queryForInt("SELECT deviceId FROM devices WHERE DeviceHostName = 'test-push-host'");
		TrapUtil.sendFakeMACPushFailedTrap(deviceId);
		TrapUtil.sendFakeMACPushFailedTrap(deviceId);
		// queryForMap throws unless exactly one row matches, so the two calls above must have
		// produced a single row. Its counter of 2 counts both calls.
		Map event = jdbc.queryForMap("SELECT trapName, severity, counter, generatingAgentIP FROM trapsinfo WHERE deviceId = ?", deviceId);
		assertEquals("agentPushFailed", event.get("trapName"));
		assertEquals(2, ((Number) event.get("severity")).intValue());
		assertEquals(2, ((Number) event.get("counter")).intValue());
		// The agent IP recorded for the event is the device's address.
		assertEquals("127.0.0.30", event.get("generatingAgentIP"));

		// With a null first argument, the first of the six varbinds holds "Unknown-Server". The
		// fifth holds the "x" argument and the sixth carries the OID checked below.
		Vector vbs = TrapUtil.getFailedBackupTrapVBs(null, 3, "client1", null, "x", "96");
		assertEquals(6, vbs.size());
		assertEquals("Unknown-Server", new String((byte[]) ((SnmpVarBind) vbs.get(0)).getValue()));
		assertEquals("x", new String((byte[]) ((SnmpVarBind) vbs.get(4)).getValue()));
		assertEquals("1.3.6.1.4.1.10089.5.78", ((SnmpVarBind) vbs.get(5)).getOid());
	}
}
