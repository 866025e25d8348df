package com.melnoto.domain.metadata.snmp;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the devices traps are sent for, read once from the database.
 */
public class TrapDeviceSingleton {

	private static final TrapDeviceSingleton INSTANCE = new TrapDeviceSingleton();

	private final Map devices = new HashMap();

	public static TrapDeviceSingleton getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the device, or null when there is none with this id
	 */
	public synchronized Device getDevice(int deviceId) {
		Integer key = Integer.valueOf(deviceId);
		if (!devices.containsKey(key)) {
			Device d = DeviceMetaData.getDevice(deviceId);
			if (d == null)
				return null;
			devices.put(key, d);
		}
		return (Device) devices.get(key);
	}
}
