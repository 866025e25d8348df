package com.melnoto.domain;

/**
 * The initiator groups of one type (FCP, iSCSI) of a NetApp filer: how many, their initiators
 * and the LUNs mapped to them.
 */
public class NetAppIGroupTypeInfoTemplate {

	private int deviceId;
	private String iGroupType;
	private int iGroupCount;
	private int initiatorCount;
	private int lunCount;

	public NetAppIGroupTypeInfoTemplate(int deviceId, String iGroupType, int iGroupCount, int initiatorCount, int lunCount) {
		this.deviceId = deviceId;
		this.iGroupType = iGroupType;
		this.iGroupCount = iGroupCount;
		this.initiatorCount = initiatorCount;
		this.lunCount = lunCount;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getIGroupType() {
		return iGroupType;
	}

	public int getIGroupCount() {
		return iGroupCount;
	}

	public int getInitiatorCount() {
		return initiatorCount;
	}

	public int getLunCount() {
		return lunCount;
	}
}
