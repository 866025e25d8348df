package com.melnoto.maintenance.correlation;

/**
 * A correlation job (row of correlation_list): a device whose data of a correlation type
 * changed at a time.
 */
public class Correlatable {

	private long time;
	private int deviceId;
	private int type;

	public Correlatable(long time, int deviceId, int type) {
		this.time = time;
		this.deviceId = deviceId;
		this.type = type;
	}

	public long getTime() { return time; }
	public int getDeviceId() { return deviceId; }
	public int getType() { return type; }

	/** @return the key of the correlation_list row: device, type and time */
	public String getUID() {
		return deviceId + ":" + type + ":" + time;
	}
}
