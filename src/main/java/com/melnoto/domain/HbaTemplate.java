/*
 * Holds one adapter as HBAMetaData builds it: the device id, collection time, WWN, the adapter's
 * other columns, and its ports. The port list is stored and returned as the same reference, so
 * changes to it show through getPorts.
 */
package com.melnoto.domain;

import java.util.List;

/**
 * A host bus adapter of a device, as last collected, with its ports (HbaPortTemplate).
 */
public class HbaTemplate {

	private int devID;
	private long time;
	private String hba;
	private String man;
	private String mod;
	private List ports;

	public HbaTemplate(int devID, long time, String hba, String man, String mod, List ports) {
		this.devID = devID;
		this.time = time;
		this.hba = hba;
		this.man = man;
		this.mod = mod;
		this.ports = ports;
	}

	public int getDevID() {
		return devID;
	}

	public long getTime() {
		return time;
	}

	public String getHba() {
		return hba;
	}

	public String getMan() {
		return man;
	}

	public String getMod() {
		return mod;
	}

	public List getPorts() {
		return ports;
	}

}
