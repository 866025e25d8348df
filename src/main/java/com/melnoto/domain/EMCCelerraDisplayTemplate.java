/*
 * Holds display values for one Celerra entry, built through whichever of three constructors fits
 * what the caller knows: usage figures with template and field ids, a device tied to a physical
 * host and that host's device id, or just a device id and name. Only usedKB and the active flag
 * can change after construction. Fields a constructor does not take stay at 0 or null, and
 * isActive starts true under every constructor.
 */
package com.melnoto.domain;

/**
 * A file system, data mover or virtual data mover of an EMC Celerra as shown on its console.
 */
public class EMCCelerraDisplayTemplate {

	private int deviceId;
	private float percentUsed;
	private String hostName;
	private int templateId;
	private int fieldId;
	private double totalMb;
	/**
	 * Kept in KB, unlike totalMb in MB; no constructor sets it, only setUsedKB.
	 */
	private double usedKB;
	private String physicalHostName;
	private int phyDeviceId;
	private boolean isActive = true;

	public EMCCelerraDisplayTemplate() {
	}

	public EMCCelerraDisplayTemplate(int deviceId, float percentUsed, String hostName, int templateId, int fieldId, double totalMb) {
		this.deviceId = deviceId;
		this.percentUsed = percentUsed;
		this.hostName = hostName;
		this.templateId = templateId;
		this.fieldId = fieldId;
		this.totalMb = totalMb;
	}

	public EMCCelerraDisplayTemplate(int deviceId, String hostName, String physicalHostName, int phyDeviceId) {
		this.deviceId = deviceId;
		this.hostName = hostName;
		this.physicalHostName = physicalHostName;
		this.phyDeviceId = phyDeviceId;
	}

	public EMCCelerraDisplayTemplate(int deviceId, String hostName) {
		this.deviceId = deviceId;
		this.hostName = hostName;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public float getPercentUsed() {
		return percentUsed;
	}

	public String getHostName() {
		return hostName;
	}

	public int getTemplateId() {
		return templateId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public double getTotalMb() {
		return totalMb;
	}

	public double getUsedKB() {
		return usedKB;
	}

	public void setUsedKB(double usedKB) {
		this.usedKB = usedKB;
	}

	public String getPhysicalHostName() {
		return physicalHostName;
	}

	public int getPhyDeviceId() {
		return phyDeviceId;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}
}
