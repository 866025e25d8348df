package com.melnoto.domain;

/**
 * An endpoint (target port, by name) of a storage array device.
 */
public class ArrayEndpoint {

	private String arrayId;

	private String arrayName;

	private String endpointName;

	public ArrayEndpoint(String arrayId, String arrayName, String endpointName) {
		this.arrayId = arrayId;
		this.arrayName = arrayName;
		this.endpointName = endpointName;
	}

	/** The device id of the array. */
	public String getArrayId() {
		return arrayId;
	}

	/** The host name of the array. */
	public String getArrayName() {
		return arrayName;
	}

	public String getEndpointName() {
		return endpointName;
	}
}
