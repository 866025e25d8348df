/*
 * Read-only snapshot of one device's environment readings. The constructor takes all ten values in
 * a fixed positional order, and the getters return them unchanged, with no conversion or checks.
 */
package com.melnoto.domain;

/**
 * Latest environment status row of a XioTech Magnitude (xiomag_env_status).
 */
public class XioTechStatusTemplate {

	private int deviceId;
	/**
	 * The value is kept as passed; this class neither interprets nor converts it.
	 */
	private long time;
	private String upsAcInput;
	private String battery;
	private String mainDcPowerSupply;
	/**
	 * Whole degrees held as int. No value is reserved here to mark a missing reading.
	 */
	private int processorTempDegC;
	private int cacheTempDegC;
	private int isaTempDegC;
	private int rearTempDegC;
	private int extCabinetTempDegC;

	/**
	 * Argument order matters. The five int temperatures follow the three string states and share
	 * one type, so swapping two of them still compiles but assigns readings to the wrong sensors.
	 */
	public XioTechStatusTemplate(int deviceId, long time, String upsAcInput, String battery, String mainDcPowerSupply,
			int processorTempDegC, int cacheTempDegC, int isaTempDegC, int rearTempDegC, int extCabinetTempDegC) {
		this.deviceId = deviceId;
		this.time = time;
		this.upsAcInput = upsAcInput;
		this.battery = battery;
		this.mainDcPowerSupply = mainDcPowerSupply;
		this.processorTempDegC = processorTempDegC;
		this.cacheTempDegC = cacheTempDegC;
		this.isaTempDegC = isaTempDegC;
		this.rearTempDegC = rearTempDegC;
		this.extCabinetTempDegC = extCabinetTempDegC;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public long getTime() {
		return time;
	}

	public String getUpsAcInput() {
		return upsAcInput;
	}

	public String getBattery() {
		return battery;
	}

	public String getMainDcPowerSupply() {
		return mainDcPowerSupply;
	}

	public int getProcessorTempDegC() {
		return processorTempDegC;
	}

	public int getCacheTempDegC() {
		return cacheTempDegC;
	}

	public int getIsaTempDegC() {
		return isaTempDegC;
	}

	public int getRearTempDegC() {
		return rearTempDegC;
	}

	public int getExtCabinetTempDegC() {
		return extCabinetTempDegC;
	}
}
