/*
 * Builds SNMP variable-binding lists for failed-backup traps and raises a synthetic trap for a
 * known device. getFailedBackupTrapVBs swaps null text arguments for placeholder strings. It then
 * appends six bindings under sibling OIDs: text as ASN.1 OCTET STRING (type 4) and the server type
 * as INTEGER (type 2). sendFakeMACPushFailedTrap checks the device registry before handing off to
 * TrapEventsDBManager, and logs any failure instead of throwing it.
 */
package com.melnoto.snmp.utils;

import com.outbackinc.services.protocol.snmp.SnmpVarBind;
import com.melnoto.domain.Device;
import com.melnoto.domain.metadata.snmp.TrapDeviceSingleton;
import com.melnoto.snmp.traps.TrapConstants;
import com.melnoto.snmp.traps.TrapEventsDBManager;
import com.melnoto.utils.TimeUtils;

import java.math.BigInteger;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TrapUtil implements TrapConstants {
	private static final Log LOG = LogFactory.getLog("profiler");	

	/*
	 * BackupStatus varbind values
	 */
	public static Vector getFailedBackupTrapVBs(String buServerName, int buServerType, String buClientName, String buGroupName, String buTime, String returnCode) {		
        // Every text argument gets a default, so the getBytes calls below never see null.
        if (buServerName == null) {
        	buServerName = "Unknown-Server";
        }

        if (buClientName == null) {
        	buClientName = "Unknown-Client";
        }

        if (buGroupName == null) {
        	buGroupName = "Unknown-Group";
        }

        if (buTime == null) {
        	buTime = "Unknown-time";
        }

        if (returnCode == null) {
        	returnCode = "Unknown-returnCode";
        }
        
		Vector varBindList = new Vector();
		// The bindings keep the order in which they are added here: 71, 72, 73, 74, 75, then 78.
		SnmpVarBind snmpVarBind = new SnmpVarBind("1.3.6.1.4.1.10089.5.71", (byte) 4, new String(buServerName).getBytes());
		varBindList.add(snmpVarBind);
		
		// The int goes through its decimal string into a BigInteger, so -1 becomes the INTEGER
		// value -1.
		snmpVarBind = new SnmpVarBind("1.3.6.1.4.1.10089.5.72", (byte) 2, new BigInteger("" + buServerType));
		varBindList.add(snmpVarBind);
		
		snmpVarBind = new SnmpVarBind("1.3.6.1.4.1.10089.5.73", (byte) 4, new String(buClientName).getBytes());
		varBindList.add(snmpVarBind);
		
		snmpVarBind = new SnmpVarBind("1.3.6.1.4.1.10089.5.74", (byte) 4, new String(buGroupName).getBytes());
		varBindList.add(snmpVarBind);
		
		// A time that is not a number (e.g. the "Unknown-time" default) is sent as is
		String endTime;
		try {
			endTime = TimeUtils.convertToDateTime(Long.parseLong(buTime), true);
		} catch (NumberFormatException e) {
			endTime = buTime;
		}
		snmpVarBind = new SnmpVarBind("1.3.6.1.4.1.10089.5.75", (byte) 4, endTime.getBytes());
		varBindList.add(snmpVarBind);

		snmpVarBind = new SnmpVarBind("1.3.6.1.4.1.10089.5.78", (byte) 4, new String(returnCode).getBytes());
		varBindList.add(snmpVarBind);

		return varBindList;
	}

    /**
     * Sends nothing when the device id is unknown to TrapDeviceSingleton.
     */
    public static void sendFakeMACPushFailedTrap(int deviceId) {
    	final Device d = TrapDeviceSingleton.getInstance().getDevice(deviceId);
    	try {
    		if(d != null) {
	    		// Raises specific trap 19 under the enterprise OID and passes null in place of a
	    		// binding list.
	    		TrapEventsDBManager.sendFakeTrap("1.3.6.1.4.1.10089.5", 19, null, deviceId);
    		}
    	}catch(Exception e) {
    		// Exceptions are only logged, so callers never learn whether the trap was sent.
    		LOG.error(e.getMessage(), e);
    	}
    }
}
