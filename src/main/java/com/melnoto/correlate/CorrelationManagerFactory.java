package com.melnoto.correlate;

import com.melnoto.domain.Device;
import com.melnoto.spring.SpringApplicationContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gives the correlation manager of a device and correlation type.
 */
public class CorrelationManagerFactory {

	private static final Log LOG = LogFactory.getLog("profiler");

	public static CorrelationManager getCorrelationManager(Device device, int type) {
		return new DeviceCorrelationManager(device.getDeviceId(), type);
	}

	/**
	 * Links the device to the devices it shares data with: every other device reporting the
	 * same file system (sys_dk_to_device rows of the correlation type) is stored as related
	 * in device_correlation.
	 */
	static class DeviceCorrelationManager implements CorrelationManager {

		private final int deviceId;
		private final int type;

		DeviceCorrelationManager(int deviceId, int type) {
			this.deviceId = deviceId;
			this.type = type;
		}

		public void startCorrelation() {
			int n = SpringApplicationContext.createJdbcTemplate().update("REPLACE INTO device_correlation (deviceId, relatedDeviceId, correlation_type, time)"
					+ " SELECT DISTINCT a.DeviceId, b.DeviceId, ?, ? FROM sys_dk_to_device a INNER JOIN sys_dk_to_device b"
					+ " ON a.dkId = b.dkId AND a.dkTypeId = b.dkTypeId AND b.DeviceId <> a.DeviceId WHERE a.DeviceId = ? AND a.dkTypeId = ?",
					type, System.currentTimeMillis(), deviceId, type);
			LOG.info("Correlated device " + deviceId + " (type " + type + "): " + n + " related devices");
		}
	}
}
